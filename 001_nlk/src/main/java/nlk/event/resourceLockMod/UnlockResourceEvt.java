package nlk.event.resourceLockMod;

import core.base.Module;
import core.event.ModuleEvt;

import nlk.base.ObjectId;

/** Gives back the lock this client holds on a resource of a place. */
public class UnlockResourceEvt extends ModuleEvt {

  public UnlockResourceEvt() {
    super(null);
  }

  /** The last argument is not needed by the places here. */
  public UnlockResourceEvt(Module src, ObjectId serverId, ObjectId projectId, ObjectId resourceId, Object unused) {
    super(src);
    _serverId = serverId;
    _projectId = projectId;
    _resourceId = resourceId;
  }

  public ObjectId _serverId, _projectId, _resourceId;
}
