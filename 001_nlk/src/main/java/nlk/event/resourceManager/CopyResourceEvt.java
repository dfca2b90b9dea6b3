package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;

import nlk.base.ObjectId;
import nlk.base.ResourceInfo;

/**
 * Asks the resource manager to copy a resource of a place into a folder of the same or another
 * place, under the name and id of _targetInfo. With _overwrite a resource of the same name is
 * replaced; otherwise the answer is a DUPLICATE_RESOURCE_NAME ResioXcp.
 */
public class CopyResourceEvt extends ModuleEvt {

  public CopyResourceEvt() {
    super(null);
  }

  /** The credentials, the in-situ flag and the last three arguments are not needed here. */
  public CopyResourceEvt(Module src, ObjectId srcServerId, ObjectId srcProjectId, ObjectId srcResourceId,
                         String srcUserId, String srcPassword, ObjectId dstServerId, ObjectId dstFolderId,
                         ResourceInfo targetInfo, String dstUserId, String dstPassword, boolean overwrite,
                         boolean insitu, Object unused1, Object unused2, Object unused3) {
    super(src);
    _srcServerId = srcServerId;
    _srcProjectId = srcProjectId;
    _srcResourceId = srcResourceId;
    _dstServerId = dstServerId;
    _dstFolderId = dstFolderId;
    _targetInfo = targetInfo;
    _overwrite = overwrite;
  }

  public ObjectId _srcServerId, _srcProjectId, _srcResourceId, _dstServerId, _dstFolderId;
  public ResourceInfo _targetInfo;
  public boolean _overwrite;
}
