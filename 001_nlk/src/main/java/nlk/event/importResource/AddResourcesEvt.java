package nlk.event.importResource;

import core.base.CoreWnd;
import core.event.ModuleEvt;

import java.util.Vector;

import nlk.base.ObjectId;

/**
 * Asks the import module to add resources into the folder _serverId/_folderId: _folderEntries
 * (FolderEntry objects) are offered in the add dialog over _coreWnd, titled _title, with a
 * resource chooser when _showResourceChooser. In _resourceLinkMode links are made instead of
 * copies; _bBackgroundCapable offers the "use as background" button.
 */
public class AddResourcesEvt extends ModuleEvt {

  public AddResourcesEvt() {
    super(null);
  }

  public ObjectId _serverId, _folderId;
  public Vector _folderEntries;
  public boolean _resourceLinkMode, _showResourceChooser, _editMode, _bBackgroundCapable;
  public CoreWnd _coreWnd;
  public String _title;
}
