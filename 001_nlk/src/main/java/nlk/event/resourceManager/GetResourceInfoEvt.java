package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;

import nlk.base.ObjectId;

/** Asks the resource manager for the ResourceInfo of a folder or resource of a place. */
public class GetResourceInfoEvt extends ModuleEvt {

  public GetResourceInfoEvt() {
    super(null);
  }

  /** The user, password and place are not needed by the places here. */
  public GetResourceInfoEvt(Module src, ObjectId serverId, ObjectId projectId, ObjectId resourceId,
                            String userId, String password, Object place) {
    super(src);
    _serverId = serverId;
    _projectId = projectId;
    _resourceId = resourceId;
  }

  public ObjectId _serverId, _projectId, _resourceId;
}
