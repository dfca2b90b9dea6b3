package nlk.folderBrowser;

import core.base.Core;
import core.base.CoreWnd;
import core.base.MenuItemParams;
import core.base.Module;
import core.event.MenuItemChosenEvt;
import core.event.ModuleEvt;
import core.event.PopupOpeningEvt;
import core.util.CoreOptionPane;
import core.util.CoreProgressDialog;
import core.util.I18N;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

import nlk.acl.gui.ACLDialog;
import nlk.base.BaseStorableObject;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.event.folderBrowser.FixAndCopyResourcesEvt;
import nlk.event.folderBrowser.FixAndCopyResourcesRepEvt;
import nlk.event.folderBrowser.GetSelectedViewNodeEvt;
import nlk.event.folderBrowser.GetSelectedViewNodeRepEvt;
import nlk.event.folderBrowser.ViewNodeDeselectedEvt;
import nlk.event.folderBrowser.ViewNodeSelectedEvt;
import nlk.event.resourceManager.CopyResourceRepEvt;
import nlk.event.resourceManager.CreateFolderRepEvt;
import nlk.event.resourceManager.CreateResourceAndGetLockRepEvt;
import nlk.event.resourceManager.SaveResourceRepEvt;
import nlk.exception.resio.ResioXcp;
import nlk.exception.resio.ResioXcpHelper;
import nlk.resourceManager.ResourceManagerMod;
import nlk.resourceViewerFactory.ResourceViewerFactoryMod;
import nlk.util.CopyUtils;
import nlk.util.FolderFetcher;
import nlk.util.ServerList;
import nlk.util.resourceChoosers.PlaceTree;
import nlk.util.resourceChoosers.ViewEntry;

/**
 * The Views window ("FolderBrowserWnd"): the places, the local one first, with their folders
 * and resources as a tree. Selecting a node posts ViewNodeSelectedEvt (ViewNodeDeselectedEvt when
 * nothing is left selected); a double-click opens a resource in its viewer. The module answers
 * GetSelectedViewNodeEvt and FixAndCopyResourcesEvt, and shows what the resource manager adds to
 * a folder. Edit/Permissions... (Permissions... in the right-click menu) edits the permissions of
 * the selected folder.
 */
public class FolderBrowserMod implements Module {

  public void initialize(Core core) throws Exception {
    _core = core;
    _ff = new FolderFetcher(core, this);
  }

  public String getName() {
    return "Folder Browser Module";
  }

  public String getVersion() {
    return "1.0";
  }

  public String getDescription() {
    return "Shows the places, their folders and resources in the Views window";
  }

  public void registerDSTypes() throws Exception {
  }

  public void registerPopupTypes() throws Exception {
  }

  public void addMenus() throws Exception {
    _core.addWndMenuItem(this, "FolderBrowserWnd", PERMISSIONS_MENU, new MenuItemParams(_i18n.getString("permissions"), 7000));
    _core.addPopupMenuItem(this, "FolderBrowserWndPopup", PERMISSIONS_POPUP, new MenuItemParams(_i18n.getString("permissions"), 7000));
    _core.registerForWndMenuItemEnableVoting(this, "FolderBrowserWnd", PERMISSIONS_MENU, false);
    _core.registerForPopupMenuItemEnableVoting(this, "FolderBrowserWndPopup", PERMISSIONS_POPUP, false);
  }

  public void addEvtHandlers() throws Exception {
    _core.registerForModuleEvt(this, new GetSelectedViewNodeEvt(), this, "handleGetSelectedViewNode", 17);
    _core.registerForModuleEvt(this, new FixAndCopyResourcesEvt(), this, "handleFixAndCopyResources", 17);
    _core.registerForModuleEvt(this, new CreateFolderRepEvt(), this, "handleResourceAdded", 5);
    _core.registerForModuleEvt(this, new SaveResourceRepEvt(), this, "handleResourceAdded", 5);
    _core.registerForModuleEvt(this, new CopyResourceRepEvt(), this, "handleResourceAdded", 5);
    _core.registerForModuleEvt(this, new CreateResourceAndGetLockRepEvt(), this, "handleResourceAdded", 5);
    _core.registerForPopupEvt(this, "FolderBrowserWndPopup", new PopupOpeningEvt(), this, "handlePopupOpening", 17);
    _core.registerForWndMenuItemEvt(this, "FolderBrowserWnd", PERMISSIONS_MENU, new MenuItemChosenEvt(), this,
                                    "handlePermissions", 17);
    _core.registerForPopupMenuItemEvt(this, "FolderBrowserWndPopup", PERMISSIONS_POPUP, new MenuItemChosenEvt(), this,
                                      "handlePermissions", 17);
  }

  /** Opens the Views window with the local place selected. */
  public void addDSInstances() throws Exception {
    _wnd = new CoreWnd(_core, "FolderBrowserWnd");
    _wnd.setTitle(_i18n.getString("title"));
    _tree = new PlaceTree(_ff, PlaceTree.ALL);
    _tree.showPlaces();
    _tree.addTreeSelectionListener(new TreeSelectionListener() {
      public void valueChanged(TreeSelectionEvent e) {
        selectionChanged();
      }
    });
    _tree.addMouseListener(new MouseAdapter() {
      public void mousePressed(MouseEvent e) {
        TreePath path = _tree.getPathForLocation(e.getX(), e.getY());
        if (path != null && e.getClickCount() == 2 && !e.isPopupTrigger() && !_tree.getEntry(path).isDir())
          open(_tree.getEntry(path).getResourceInfo());
      }
    });
    _wnd.getContentPane().add(new JScrollPane(_tree));
    _wnd.setSize(420, 560);
    _wnd.openWindow();
    _tree.setSelectionRow(0);
  }

  public void getFromCore() throws Exception {
  }

  /** Shows the other places of the place list too, and follows its changes. */
  public void initCompleted() {
    ServerList.getServerList().getServerListManager().addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent e) {
        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            showPlaces();
          }
        });
      }
    });
    showPlaces();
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

  private void showPlaces() {
    try {
      _tree.showPlaces();
    }
    catch (ResioXcp e) {
      e.printStackTrace();
    }
  }

  private void selectionChanged() {
    _wnd.setMenuItemEnableVote(this, PERMISSIONS_MENU, selectedFolder() != null);
    ModuleEvt evt;
    if (_tree.getSelectionPath() == null) {
      ViewNodeDeselectedEvt deselected = new ViewNodeDeselectedEvt();
      deselected._folderBrowserWnd = _wnd;
      evt = deselected;
    }
    else {
      ViewNodeSelectedEvt selected = new ViewNodeSelectedEvt();
      selected._folderBrowserWnd = _wnd;
      evt = selected;
    }
    try {
      _core.postModuleEvt(evt);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  /** Opens a resource in the viewer for its type, on a thread of its own. */
  private void open(final ResourceInfo ri) {
    new Thread("open " + ri.getResourceName()) {
      public void run() {
        CoreProgressDialog progress = new CoreProgressDialog(_i18n.getString("openingTitle"), ri.getResourceName(), "",
                                                             1, _wnd, true);
        progress.showDialog(1, false);
        try {
          ResourceViewerFactoryMod.getResourceViewerFactory().showResourceInWindow(
            _ff.getResourceReader(ri.getCachedServerId(), ri.getCachedProjectId(), ri.getResourceId()),
            ri.getResourceName(), true, progress, null);
        }
        catch (Exception e) {
          e.printStackTrace();
          CoreOptionPane.showMessage(_wnd, _i18n.getString("openErrorTitle"), ri.getResourceName() + ": " + e, 0);
        }
        finally {
          progress.dispose();
        }
      }
    }.start();
  }

  /**
   * The selected node: a folder (a place's root folder has no _folderId) or a resource with the
   * folder holding it.
   */
  public void handleGetSelectedViewNode(GetSelectedViewNodeEvt evt) {
    GetSelectedViewNodeRepEvt rep = new GetSelectedViewNodeRepEvt();
    ViewEntry entry = _tree.getEntry(_tree.getSelectionPath());
    if (entry != null) {
      rep._serverId = entry.getResourceInfo().getCachedServerId();
      rep._folderId = entry.getResourceInfo().getCachedProjectId();
      rep._resourceId = entry.getResourceInfo().getResourceId();
      rep._isFolder = entry.isDir();
    }
    evt.reply(rep);
  }

  /**
   * Copies the maps and shortcuts that adding resources from places left for the end: each goes
   * to the copy of its folder when that folder was copied too (evt._idMap), else to the folder
   * added to, under a new id that the stored object takes as well. The new ids are entered in
   * evt._idMap. The places here keep the names of copied folders, so evt._foldersToFix needs no
   * change.
   */
  public void handleFixAndCopyResources(FixAndCopyResourcesEvt evt) {
    FixAndCopyResourcesRepEvt rep = new FixAndCopyResourcesRepEvt();
    rep._destRIs = new Vector();
    Hashtable[] tables = {evt._cmapsToCopy, evt._shortcutsToCopy};
    ResourceManagerMod rm = ResourceManagerMod.getResourceManager();
    for (int t = 0; t < tables.length; t++)
      for (Enumeration e = (tables[t] == null) ? null : tables[t].keys(); e != null && e.hasMoreElements(); ) {
        ResourceInfo src = (ResourceInfo) e.nextElement();
        ObjectId folderId = (ObjectId) evt._idMap.get(src.getCachedProjectId());
        ResourceInfo target = CopyUtils.cloneResourceInfoForCopy(src);
        try {
          BaseStorableObject resource = (BaseStorableObject) rm.readResource(src.getCachedServerId(),
                                                                             src.getResourceId());
          resource.setIdToNewId(target.getResourceId());
          ResourceInfo copy = rm.saveResource(evt._dstServerId, (folderId == null) ? evt._dstFolderId : folderId,
                                              target, resource, false);
          evt._idMap.put(src.getResourceId(), copy.getResourceId());
          rep._destRIs.addElement(copy);
        }
        catch (ResioXcp x) {
          x.printStackTrace();
          CoreOptionPane.showMessage(_wnd, _i18n.getString("title"),
                                     src.getResourceName() + ": " + ResioXcpHelper.getErrorMsg(x), 0);
        }
      }
    evt.reply(rep);
  }

  /** A right-click selects the node under the mouse before the other modules look at the popup. */
  public void handlePopupOpening(PopupOpeningEvt evt) {
    Point p = _tree.getMousePosition();
    TreePath path = (p == null) ? null : _tree.getPathForLocation(p.x, p.y);
    if (path != null)
      _tree.setSelectionPath(path);
    evt._corePopup.setMenuItemEnableVote(this, PERMISSIONS_POPUP, selectedFolder() != null);
  }

  /** The selected folder (or place), else null. */
  private ResourceInfo selectedFolder() {
    ViewEntry entry = _tree.getEntry(_tree.getSelectionPath());
    return (entry != null && entry.isDir()) ? entry.getResourceInfo() : null;
  }

  /** Edits the permissions of the selected folder, for its administrator. */
  public void handlePermissions(MenuItemChosenEvt evt) {
    ResourceInfo folder = selectedFolder();
    try {
      if (folder != null)
        ACLDialog.editFolderPermissions(_wnd, _ff, folder.getCachedServerId(), folder.getResourceId());
    }
    catch (ResioXcp e) {
      CoreOptionPane.showMessage(_wnd, _i18n.getString("permissions"), ResioXcpHelper.getErrorMsg(e), 0);
    }
  }

  /** Shows a folder or resource the resource manager added, in its folder. */
  public void handleResourceAdded(ModuleEvt evt) {
    final ResourceInfo ri = (evt instanceof SaveResourceRepEvt) ? ((SaveResourceRepEvt) evt)._resourceInfo
                          : (evt instanceof CopyResourceRepEvt) ? ((CopyResourceRepEvt) evt)._resourceInfo
                          : (evt instanceof CreateResourceAndGetLockRepEvt) ? ((CreateResourceAndGetLockRepEvt) evt)._resourceInfo
                          : ((CreateFolderRepEvt) evt)._resourceInfo;
    if (ri != null && _tree != null)
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          _tree.reload(ri.getCachedServerId(), ri.getCachedProjectId());
        }
      });
  }

  private static final String PERMISSIONS_MENU = "Edit/Permissions...", PERMISSIONS_POPUP = "Permissions...";
  private static final I18N _i18n = new I18N("nlk.folderBrowser.encodings.FolderBrowserMod");

  private Core _core;
  private FolderFetcher _ff;
  private CoreWnd _wnd;
  private PlaceTree _tree;
}
