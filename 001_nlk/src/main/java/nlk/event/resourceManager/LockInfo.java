package nlk.event.resourceManager;

import java.io.Serializable;

import nlk.base.ObjectId;
import nlk.base.ResourceInfo;

/** Who holds the lock on a resource, as a refused GetResourceLockEvt reports it. */
public class LockInfo implements Serializable {

  private static final long serialVersionUID = 5204710312487730891L;

  public LockInfo(ResourceInfo resourceInfo, ObjectId clientId, boolean restricted) {
    _resourceInfo = resourceInfo;
    _clientId = clientId;
    _restricted = restricted;
  }

  public ResourceInfo getResourceInfo() {
    return _resourceInfo;
  }

  /** The holder of the lock (a client id or a service id), or null when the place does not say. */
  public ObjectId getClientId() {
    return _clientId;
  }

  /** True when the holder may not be asked to share the resource. */
  public boolean isRestricted() {
    return _restricted;
  }

  private final ResourceInfo _resourceInfo;
  private final ObjectId _clientId;
  private final boolean _restricted;
}
