/*
 * Produces localized, user-facing error text for a ResioXcp by looking up a key named after its
 * code in the nlk.exception.resio.encodings.ResioXcpHelper bundle. Only some codes have their own
 * key. For GENERIC_EXCEPTION the code walks the cause chain looking for certificate or connection
 * failures. Any other code prints its stack trace and gets the shared "unhandled" text.
 */
package nlk.exception.resio;

import core.util.I18N;

import edu.uwf.io.CommException;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.security.cert.CertificateException;

import nlk.placeManager.gui.PKIConfigPanel;

public class ResioXcpHelper
{
  public static String getErrorMsg(ResioXcp xcp)
	{
		// The bundle is created on the first call and cached in the static field for later calls.
		if(_i18N == null)
		{
			_i18N = new I18N("nlk.exception.resio.encodings.ResioXcpHelper");
		}

		String retval = "";
		int code = xcp.getCode();

		switch(code)
		{
			case ResioXcp.PROJECT_IDX_NOT_FOUND:
				retval = _i18N.getString("PROJECT_IDX_NOT_FOUND");
				break;
			case ResioXcp.FOLDER_ID_NOT_FOUND:
				retval = _i18N.getString("FOLDER_ID_NOT_FOUND");
				break;
			case ResioXcp.COMM_FAILURE:
				retval = _i18N.getString("COMM_FAILURE");
				break;
			case ResioXcp.SERVER_NOT_FOUND:
				retval = _i18N.getString("SERVER_NOT_FOUND");
				break;
			case ResioXcp.FOLDER_EXISTS:
				retval = _i18N.getString("FOLDER_EXISTS");
				break;
			case ResioXcp.FILE_DOES_NOT_EXIST:
				retval = _i18N.getString("FILE_DOES_NOT_EXIST");
				break;
			case ResioXcp.READ_RESOURCE_FAILED:
				retval = _i18N.getString("READ_RESOURCE_FAILED");
				break;
			case ResioXcp.RESOURCE_ID_NOT_FOUND:
				retval = _i18N.getString("RESOURCE_ID_NOT_FOUND");
				break;
			case ResioXcp.COULD_NOT_OPEN_FILE:
				retval = _i18N.getString("COULD_NOT_OPEN_FILE");
				break;
			case ResioXcp.COPY_FAILED:
				retval = _i18N.getString("COPY_FAILED");
				break;
			case ResioXcp.RESOURCE_ALREADY_LOCKED:
				retval = _i18N.getString("RESOURCE_ALREADY_LOCKED");
				break;
			case ResioXcp.NO_SUCH_FUNCTION:
				retval = _i18N.getString("NO_SUCH_FUNCTION");
				break;
			case ResioXcp.RESOURCE_WRITE_IN_PROGRESS:
				retval = _i18N.getString("RESOURCE_WRITE_IN_PROGRESS");
				break;
			case ResioXcp.NO_VALID_ACCOUNT:
				retval = _i18N.getString("NO_VALID_ACCOUNT");
				break;
			case ResioXcp.GENERIC_EXCEPTION:
                Throwable ex = xcp;

                // walk the cause chain looking for a certificate or connection problem
                while(ex != null)
                {
                  // The walk starts at xcp itself and stops at the first link that matches, so a
                  // deeper cause is examined only when no outer link matches. A null getCause()
                  // ends the loop.
                  if(ex instanceof CertificateException)
                  {
                    String certExceptionMsg = PKIConfigPanel.getReasonForCertException((CertificateException)ex);
                    // The reason text from PKIConfigPanel becomes the single argument of the
                    // certPathValidatorException message.
                    return _i18N.getString("certPathValidatorException", new String[]{certExceptionMsg});
                  }
                  else if(ex instanceof CommException
                          || ex instanceof SocketException
                          || ex instanceof SocketTimeoutException)
                  {
                    // SocketTimeoutException is listed separately because it extends
                    // InterruptedIOException, not SocketException.
                    return _i18N.getString("socketException");
                  }
                  else
                  {
                    ex = ex.getCause();
                  }
                }
                
                // Reached when no link in the chain matched; it gives the same text as the default
                // case but prints no stack trace.
                retval = _i18N.getString("unhandled");
                
                break;

			default:
				xcp.printStackTrace();
				retval = _i18N.getString("unhandled");
		}

		return retval;
	}

	/**
	 * Public and static, so one bundle is shared by all callers and can be replaced from outside;
	 * null means it has not been loaded yet.
	 */
	public static I18N _i18N = null;
}
