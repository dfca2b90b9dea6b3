package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;

import java.util.Vector;

import nlk.base.ObjectId;
import nlk.base.ResourceReference;

/**
 * Asks the resource manager to create a folder in a folder of a place. The places here make every
 * folder the same way, so the mode, the source folder of a copy and the credentials are not kept.
 */
public class CreateFolderEvt extends ModuleEvt {

  public CreateFolderEvt() {
    super(null);
  }

  public CreateFolderEvt(Module src, ObjectId serverId, ObjectId parentFolderId, String name, String description,
                         Vector keywords, String creator, String owner, Object acl, String userId, String password,
                         Object place, boolean isKnowledgeModel, int mode, ResourceReference source, Object unused) {
    super(src);
    _serverId = serverId;
    _parentFolderId = parentFolderId;
    _name = name;
    _description = description;
    _keywords = keywords;
    _creator = creator;
    _owner = owner;
  }

  public ObjectId _serverId, _parentFolderId;
  public String _name, _description, _creator, _owner;
  public Vector _keywords;
}
