package nlk.event.folderBrowser;

import core.event.ModuleEvt;

import nlk.base.ObjectId;

/**
 * The selected node: _resourceId is the folder or resource, _folderId the folder holding it (null
 * for the root folder of a place) and _isFolder tells which. All are null when nothing is selected.
 */
public class GetSelectedViewNodeRepEvt extends ModuleEvt {

  public GetSelectedViewNodeRepEvt() {
    super(null);
  }

  public ObjectId _serverId, _folderId, _resourceId;
  public boolean _isFolder;
}
