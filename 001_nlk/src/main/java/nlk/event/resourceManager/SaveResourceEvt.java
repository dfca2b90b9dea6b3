package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;

import nlk.base.ObjectId;
import nlk.base.ResourceInfo;

/**
 * Asks the resource manager to save a resource into a folder of a place: _data is a Resource
 * (such as an AliasResource or a map), stored as an object, or a URL whose content is stored.
 * With _overwrite a resource of the same name is replaced; otherwise the answer is a
 * DUPLICATE_RESOURCE_NAME ResioXcp whose information is the id of the resource of that name.
 */
public class SaveResourceEvt extends ModuleEvt {

  public SaveResourceEvt() {
    super(null);
  }

  /** The credentials and the fifth and ninth arguments are not needed by the places here. */
  public SaveResourceEvt(Module src, ObjectId serverId, ObjectId folderId, ResourceInfo resourceInfo, Object unused1,
                         String userId, String password, Object data, Object unused2, boolean overwrite) {
    super(src);
    _serverId = serverId;
    _folderId = folderId;
    _resourceInfo = resourceInfo;
    _data = data;
    _overwrite = overwrite;
  }

  public ObjectId _serverId, _folderId;
  public ResourceInfo _resourceInfo;
  public Object _data;
  public boolean _overwrite;
}
