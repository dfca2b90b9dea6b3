package nlk.event.importResource;

import core.base.CoreWnd;
import core.event.ModuleEvt;

import nlk.base.ObjectId;

/**
 * Asks the import module to show the URL dialog, filled with _title, _url and _description, over
 * _coreWnd and to save the web address into the folder _serverId/_folderId.
 */
public class AddURLEvt extends ModuleEvt {

  public AddURLEvt() {
    super(null);
  }

  public String _title, _url, _description;
  public CoreWnd _coreWnd;
  public ObjectId _serverId, _folderId;
}
