package nlk.resio;

import java.io.Serializable;

import nlk.base.ObjectId;

/**
 * Names one write of a resource to a place, from its opening to its closing; the parts written
 * under it are gathered by the place until the write is closed.
 */
public class WriteToken implements Serializable {

  private static final long serialVersionUID = 1726371049512938570L;

  public ObjectId getTokenId() {
    return _tokenId;
  }

  public boolean equals(Object o) {
    return o instanceof WriteToken && ((WriteToken) o)._tokenId.equals(_tokenId);
  }

  public int hashCode() {
    return _tokenId.hashCode();
  }

  private final ObjectId _tokenId = new ObjectId();
}
