/*
 * Creates the place list manager from the application settings and registers it with ServerList.
 * The manager is started once initialization completes and stopped at final cleanup. The module
 * also adds an Add Place item to the Views window, which opens a dialog that adds a place to the
 * same manager.
 */
package nlk.placeManager;

import core.base.Core;
import core.base.MenuItemParams;
import core.event.MenuItemChosenEvt;
import core.util.I18N;

import java.awt.Frame;

import nlk.placeManager.gui.PrivatePlaceDialog;
import nlk.serverManager.ServerListManager;
import nlk.util.ServerList;

/**
 * The client's places: keeps the place list (ServerListManager, reachable through ServerList)
 * running while the program runs, and adds File/Add Place... to the Views window.
 */
public class PlaceManagerMod implements core.base.Module {

  public void initialize(Core core) throws Exception {
    _core = core;
  }

  public String getName() {
    return "Place Manager Module";
  }

  public String getVersion() {
    return "1.0";
  }

  public String getDescription() {
    return "Keeps the list of places and adds places by address";
  }

  public void registerDSTypes() throws Exception {
  }

  public void registerPopupTypes() throws Exception {
  }

  public void addMenus() throws Exception {
    _core.addWndMenuItem(this, "FolderBrowserWnd", "File/Add Place...",
                         new MenuItemParams(_i18n.getString("addPlace"), 6600));
  }

  public void addEvtHandlers() throws Exception {
    _core.registerForWndMenuItemEvt(this, "FolderBrowserWnd", "File/Add Place...", new MenuItemChosenEvt(), this,
                                    "handleAddPlace", 17);
  }

  public void addDSInstances() throws Exception {
  }

  public void getFromCore() throws Exception {
    // initCompleted, finalCleanup and handleAddPlace all use _slm, so they depend on this call
    // having run first.
    _slm = new ServerListManager(_core.getAppSettings());
    ServerList.getServerList().setServerListManager(_slm);
  }

  public void initCompleted() {
    _slm.start();
  }

  public boolean okToTerminate() {
    return true;
  }

  public void preliminaryCleanup() throws Exception {
  }

  public void finalCleanup() {
    _slm.stop();
  }

  public String getAuthorAddress() {
    return "";
  }

  public void handleAddPlace(MenuItemChosenEvt evt) {
    // The dialog gets a null owner when the menu's container is not a Frame.
    Frame owner = evt.menuContainer instanceof Frame ? (Frame) evt.menuContainer : null;
    // The dialog is modal, so this call returns only once the dialog is closed.
    new PrivatePlaceDialog(owner, _slm).setVisible(true);
  }

  private Core _core;
  private ServerListManager _slm;
  private static final I18N _i18n = new I18N("nlk.placeManager.encodings.PrivatePlacePanel");
}
