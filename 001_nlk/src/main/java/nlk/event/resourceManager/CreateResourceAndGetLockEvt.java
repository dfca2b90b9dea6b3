package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;

import nlk.base.ObjectId;
import nlk.base.Resource;
import nlk.base.ResourceInfo;

/**
 * Asks the resource manager to save a new resource (such as a new map) into a folder of a place
 * and to lock it for this client; the answer is a CreateResourceAndGetLockRepEvt.
 */
public class CreateResourceAndGetLockEvt extends ModuleEvt {

  public CreateResourceAndGetLockEvt() {
    super(null);
  }

  public CreateResourceAndGetLockEvt(Module src, ObjectId serverId, ObjectId folderId, ResourceInfo resourceInfo,
                                     Resource resource) {
    super(src);
    _serverId = serverId;
    _folderId = folderId;
    _resourceInfo = resourceInfo;
    _resource = resource;
  }

  public ObjectId _serverId, _folderId;
  public ResourceInfo _resourceInfo;
  public Resource _resource;
}
