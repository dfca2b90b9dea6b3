package nlk.resio;

import java.io.Serializable;

import nlk.base.ObjectId;

/**
 * Proof that its holder locked a resource of a place for writing. The lock is given back with
 * the same token.
 */
public class LockToken implements Serializable {

  private static final long serialVersionUID = -4019355207416306512L;

  public LockToken(ObjectId serverId, ObjectId resourceId, ObjectId holderId) {
    _serverId = serverId;
    _resourceId = resourceId;
    _holderId = holderId;
  }

  public ObjectId getServerId() {
    return _serverId;
  }

  public ObjectId getResourceId() {
    return _resourceId;
  }

  /** Who holds the lock (a client id or a service id). */
  public ObjectId getHolderId() {
    return _holderId;
  }

  public boolean equals(Object o) {
    return o instanceof LockToken && ((LockToken) o)._tokenId.equals(_tokenId);
  }

  public int hashCode() {
    return _tokenId.hashCode();
  }

  private final ObjectId _serverId;
  private final ObjectId _resourceId;
  private final ObjectId _holderId;
  private final ObjectId _tokenId = new ObjectId();
}
