package nlk.synCollab.common;

import static org.junit.Assert.*;

import nlk.base.ExtHashtable;
import nlk.base.ObjectId;
import nlk.exception.SerByteArrayDeserializationXcp;
import nlk.synCollab.messages.CollaborationResponseFromServiceMessage;
import nlk.synCollab.messages.Message;

import org.junit.Test;

public class ExtSerByteArrayTest {

  @Test
  public void messageRoundTripsThroughItsEnvelope() throws Exception {
    ObjectId map = new ObjectId(), partner = new ObjectId();
    ExtHashtable members = new ExtHashtable();
    members.put(partner, new ClientSessionInfo(partner, "Ann"));
    Message sent = new CollaborationResponseFromServiceMessage(map, partner, "collaboration_accepted", members);
    sent.setEstimateBandwidth(42);

    ExtSerByteArray envelope = new ExtSerByteArray(sent);
    CollaborationResponseFromServiceMessage got = (CollaborationResponseFromServiceMessage) envelope.getDeserializedObject();
    assertNotSame(sent, got);
    assertEquals(map, got.getCmapResId());
    assertEquals(partner, got.getClientId());
    assertEquals("collaboration_accepted", got.getCollaborationResponse());
    assertEquals("Ann", ((ClientSessionInfo) got.getSessionClients().get(partner)).getClientName());
    assertTrue(got.isEstimatingBandwidth());
    assertEquals(42, got.getServiceDepartureTime());
    // each call rebuilds a new object
    assertNotSame(got, envelope.getDeserializedObject());
  }

  @Test(expected = SerByteArrayDeserializationXcp.class)
  public void bytesThatGiveNoObjectAreReported() throws Exception {
    new ExtSerByteArray(new Unreadable()).getDeserializedObject();
  }

  /** Written, but refuses to be read back. */
  static class Unreadable implements java.io.Serializable {
    private void readObject(java.io.ObjectInputStream in) throws java.io.IOException {
      throw new java.io.InvalidObjectException("refused");
    }
  }
}
