/*
 * Checks the strings of the protocol version handshake. It covers the request text with and
 * without a request id, which answers count as compatible, and how the version number and the
 * comma-separated capabilities are read from the colon-separated fields of an answer.
 */
package nlk.synCollab.utils;

import static org.junit.Assert.*;

import java.util.Hashtable;

import nlk.base.ObjectId;

import org.junit.Test;

public class CollaborationUtilsTest {

  @Test
  public void versionHandshakeStrings() {
    ObjectId request = new ObjectId("R1");
    assertEquals("CollaborationProtocolVersion:1.0", CollaborationUtils.getVersionMessage());
    // The request id is appended as one more colon-separated field.
    assertEquals("CollaborationProtocolVersion:1.0:R1", CollaborationUtils.getVersionMessage(request));

    // the bare answer is what a client that already has a connection reports
    assertTrue(CollaborationUtils.isCompatible("CollaborationProtocolVersionCompatible"));
    assertTrue(CollaborationUtils.isCompatible("CollaborationProtocolVersionCompatible:1.0:audio"));
    // Only the exact word counts, alone or followed by a colon. A longer word such as the X
    // variant fails, and null gives false rather than an exception.
    for (String refused : new String[] {"failed", "ClientVersionIncompatible", "ClientVersionNewer", "ClientVersionOlder",
                                        "CollaborationProtocolVersionCompatibleX", null})
      assertFalse(refused, CollaborationUtils.isCompatible(refused));

    assertEquals(0.9, CollaborationUtils.getVersionNumberFromResponse("CollaborationProtocolVersionCompatible:0.9:audio,video"), 0);
    // An answer without a version field reads as 1.0.
    assertEquals(1.0, CollaborationUtils.getVersionNumberFromResponse("CollaborationProtocolVersionCompatible"), 0);
    // ClientCommunicationHandler looks capabilities up among the values
    Hashtable caps = CollaborationUtils.getCollaborativeCapabilitiesFromMessage("CollaborationProtocolVersionCompatible:1.0:audio,video");
    assertTrue(caps.contains("audio") && caps.contains("video") && caps.size() == 2);
    // With no third field, the capability table is empty.
    assertTrue(CollaborationUtils.getCollaborativeCapabilitiesFromMessage("CollaborationProtocolVersionCompatible:1.0").isEmpty());
  }
}
