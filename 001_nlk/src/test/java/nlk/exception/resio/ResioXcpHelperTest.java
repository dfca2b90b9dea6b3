/*
 * Checks the user-facing texts that ResioXcpHelper gives for ResioXcp errors, against the
 * exception's own shorter getErrorMsg. Errors made by convertToResio from other exceptions carry
 * GENERIC_EXCEPTION, and the helper explains them by their cause. A CommException is recognised
 * even when wrapped in a RuntimeException, a certificate failure gets its reason, and anything
 * else gets the general text.
 */
package nlk.exception.resio;

import static org.junit.Assert.*;

import edu.uwf.io.CommException;

import java.net.SocketException;
import java.security.cert.CertificateExpiredException;

import org.junit.Test;

public class ResioXcpHelperTest {

  @Test
  public void refusedAndFailedRequestsGetTheirMessages() {
    assertEquals("The resource is being edited by someone else.",
                 ResioXcpHelper.getErrorMsg(new ResioXcp(ResioXcp.RESOURCE_ALREADY_LOCKED, "id")));
    assertEquals("You have no valid account for this folder.",
                 ResioXcpHelper.getErrorMsg(new ResioXcp(ResioXcp.ACCESS_DENIED, null, new nlk.base.ObjectId("f"), "read")));
    // The exception's own message differs from the helper's text, trailing space included.
    assertEquals("Resource already locked ", new ResioXcp(ResioXcp.RESOURCE_ALREADY_LOCKED, "id").getErrorMsg());
  }

  @Test
  public void genericFailuresAreExplainedByTheirCause() {
    ResioXcp comm = ResioXcp.convertToResio(new RuntimeException(new CommException("down", new SocketException())));
    assertEquals(ResioXcp.GENERIC_EXCEPTION, comm.getCode());
    assertEquals("The connection to the place failed.", ResioXcpHelper.getErrorMsg(comm));
    ResioXcp cert = ResioXcp.convertToResio(new CertificateExpiredException());
    assertEquals("The place's certificate was refused: the certificate has expired", ResioXcpHelper.getErrorMsg(cert));
    assertEquals("An unexpected error occurred.", ResioXcpHelper.getErrorMsg(ResioXcp.convertToResio(new Exception())));
    // A code with no text of its own, such as IO_FAILED, also falls back to the general message.
    assertEquals("An unexpected error occurred.", ResioXcpHelper.getErrorMsg(new ResioXcp(ResioXcp.IO_FAILED, "x")));
  }
}
