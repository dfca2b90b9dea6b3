/*
 * Registers a Tools/Search... item in the folder browser window and opens a new Search window each
 * time it is chosen. The core given to initialize is kept for later calls and for the static
 * getCore. addMenus and addEvtHandlers use that core, so initialize must run before them.
 */
package nlk.indexer;

import core.base.Core;
import core.base.MenuItemParams;
import core.event.MenuItemChosenEvt;

import nlk.indexer.search.Search;

/**
 * The search module: Tools/Search... of the Views window opens a search window over this
 * computer's place, the other places and the index servers.
 */
public class SearchMod implements core.base.Module {

  /**
   * Each new module replaces the static instance that getCore and getModule return.
   */
  public SearchMod() {
    _searchMod = this;
  }

  /**
   * Null until a module exists and initialize has run; FindIndexServers then falls back to no
   * settings.
   */
  public static Core getCore() {
    return _searchMod == null ? null : _searchMod._core;
  }

  public static core.base.Module getModule() {
    return _searchMod;
  }

  public void initialize(Core core) throws Exception {
    _core = core;
  }

  public String getName() {
    return "Search Module";
  }

  public String getVersion() {
    return "1.0";
  }

  public String getDescription() {
    return "Searches the places and the index servers";
  }

  public void registerDSTypes() throws Exception {
  }

  public void registerPopupTypes() throws Exception {
  }

  /**
   * The label comes from IndexerMod's texts, which creates that module on first use.
   */
  public void addMenus() throws Exception {
    _core.addWndMenuItem(this, "FolderBrowserWnd", "Tools/Search...",
                         new MenuItemParams(IndexerMod.getIndexerMod()._i18n.getString("search"), 100));
  }

  /**
   * The handler is given by its method name, so handleSearch must keep that name and its
   * parameter.
   */
  public void addEvtHandlers() throws Exception {
    _core.registerForWndMenuItemEvt(this, "FolderBrowserWnd", "Tools/Search...", new MenuItemChosenEvt(), this,
                                    "handleSearch", 17);
  }

  public void addDSInstances() throws Exception {
  }

  public void getFromCore() throws Exception {
  }

  public void initCompleted() {
  }

  public boolean okToTerminate() {
    return true;
  }

  public void preliminaryCleanup() throws Exception {
  }

  public void finalCleanup() {
  }

  public String getAuthorAddress() {
    return "";
  }

  public void handleSearch(MenuItemChosenEvt evt) {
    new Search().setVisible(true);
  }

  private Core _core;
  private static SearchMod _searchMod;
}
