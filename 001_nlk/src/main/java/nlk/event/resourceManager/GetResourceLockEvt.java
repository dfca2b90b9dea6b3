package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;

import nlk.base.ObjectId;

/** Asks the resource manager to lock a resource of a place for this client, e.g. to edit a map. */
public class GetResourceLockEvt extends ModuleEvt {

  public GetResourceLockEvt() {
    super(null);
  }

  public GetResourceLockEvt(Module src, ObjectId serverId, ObjectId projectId, ObjectId resourceId) {
    super(src);
    _serverId = serverId;
    _projectId = projectId;
    _resourceId = resourceId;
  }

  public ObjectId _serverId, _projectId, _resourceId;
}
