/*
 * Serializes an object whose readObject always throws, and expects getDeserializedObject to report
 * that failure as SerByteArrayDeserializationXcp instead of returning anything.
 */
package nlk.synCollab.common;

import nlk.exception.SerByteArrayDeserializationXcp;

import org.junit.Test;

public class ExtSerByteArrayTest {

  @Test(expected = SerByteArrayDeserializationXcp.class)
  public void bytesThatGiveNoObjectAreReported() throws Exception {
    new ExtSerByteArray(new Unreadable()).getDeserializedObject();
  }

  /** Written, but refuses to be read back. */
  static class Unreadable implements java.io.Serializable {
    /**
     * Writing uses default serialization, and only reading back throws.
     */
    private void readObject(java.io.ObjectInputStream in) throws java.io.IOException {
      throw new java.io.InvalidObjectException("refused");
    }
  }
}
