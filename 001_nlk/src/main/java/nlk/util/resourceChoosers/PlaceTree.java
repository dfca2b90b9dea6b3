package nlk.util.resourceChoosers;

import core.util.I18N;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreePath;

import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.exception.resio.ResioXcp;
import nlk.resourceManager.ResourceManagerMod;
import nlk.util.FolderFetcher;
import nlk.util.ServerList;

/**
 * The places as a tree: each place (its root folder) with its folders and resources, read when a
 * folder is first opened. Each node's user object is a ViewEntry.
 */
public class PlaceTree extends JTree {

  /** Shows every resource, or only images (IMAGES). */
  public static final int ALL = 0, IMAGES = 4;

  public PlaceTree(FolderFetcher ff, int mode) {
    super(new DefaultTreeModel(new DefaultMutableTreeNode(), true));
    _ff = ff;
    _mode = mode;
    setRootVisible(false);
    setShowsRootHandles(true);
    addTreeWillExpandListener(new TreeWillExpandListener() {
      public void treeWillExpand(TreeExpansionEvent e) throws ExpandVetoException {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.getPath().getLastPathComponent();
        load(node, false);
        if (node != root() && !isLoaded(node))
          throw new ExpandVetoException(e, "folder contents not read");
      }

      public void treeWillCollapse(TreeExpansionEvent e) {
      }
    });
  }

  /**
   * Shows the local place first, then the other places of the place list that answer pings
   * ("up"), by name; a place already shown stays as it is until a ping finds it "down".
   */
  public void showPlaces() throws ResioXcp {
    if (root().getChildCount() == 0)
      addPlace(_ff.getLocalInfo(), _i18n.getString("localPlace"));
    ResourceManagerMod rm = ResourceManagerMod.getResourceManager();
    Vector places = ServerList.getServerList().getPlacesList(), kept = new Vector();
    for (int i = 0; i < places.size(); i++) {
      ServerInfo si = (ServerInfo) places.elementAt(i);
      ObjectId serverId = new ObjectId(si.getServerId());
      if (rm.isLocal(serverId) || "down".equals(si.getStatus()) || !"up".equals(si.getStatus()) && place(serverId) == null)
        continue;
      kept.addElement(si.getServerId());
      try {
        if (place(serverId) == null)
          addPlace(rm.getRootFolderInfo(serverId), si.getServerName());
      }
      catch (ResioXcp e) {
        System.err.println("PlaceTree: " + serverId + ": " + e.getMessage());
      }
    }
    for (int i = root().getChildCount() - 1; i > 0; i--)
      if (!kept.contains(placeServerId((DefaultMutableTreeNode) root().getChildAt(i))))
        model().removeNodeFromParent((DefaultMutableTreeNode) root().getChildAt(i));
  }

  private DefaultMutableTreeNode place(ObjectId serverId) {
    for (int i = 0; i < root().getChildCount(); i++)
      if (placeServerId((DefaultMutableTreeNode) root().getChildAt(i)).equals(serverId.toString()))
        return (DefaultMutableTreeNode) root().getChildAt(i);
    return null;
  }

  private static String placeServerId(DefaultMutableTreeNode place) {
    return ((ViewEntry) place.getUserObject()).getResourceInfo().getCachedServerId().toString();
  }

  /** Adds a place, shown as label, after those already shown. */
  private void addPlace(ResourceInfo rootInfo, String label) {
    DefaultMutableTreeNode node = node(new ViewEntry(rootInfo) {
      public String toString() {
        return _label;
      }
      private final String _label = label;
    });
    model().insertNodeInto(node, root(), root().getChildCount());
  }

  public ViewEntry getEntry(TreePath path) {
    return (path == null) ? null : (ViewEntry) ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
  }

  /** The entries of the selected nodes. */
  public Vector getSelectedEntries() {
    Vector entries = new Vector();
    TreePath[] paths = getSelectionPaths();
    for (int i = 0; paths != null && i < paths.length; i++)
      entries.addElement(getEntry(paths[i]));
    return entries;
  }

  /** Reads a folder's contents again, when they were shown. */
  public void reload(ObjectId serverId, ObjectId folderId) {
    DefaultMutableTreeNode node = find(serverId, folderId);
    if (node != null && isLoaded(node)) {
      boolean expanded = isExpanded(new TreePath(node.getPath()));
      load(node, true);
      if (expanded)
        expandPath(new TreePath(node.getPath()));
    }
  }

  /** Opens the folders down to a folder of a place and selects it. */
  public void showFolder(ObjectId serverId, ObjectId folderId) throws ResioXcp {
    Vector ids = new Vector();
    for (ResourceInfo ri = _ff.getResourceInfo(serverId, null, folderId, "guest", "guest", null); ;
         ri = _ff.getResourceInfo(serverId, null, ri.getCachedProjectId(), "guest", "guest", null)) {
      ids.insertElementAt(ri.getResourceId(), 0);
      if (ri.getCachedProjectId() == null)
        break;
    }
    DefaultMutableTreeNode node = root();
    for (int i = 0; node != null && i < ids.size(); i++) {
      load(node, false);
      node = child(node, serverId, (ObjectId) ids.elementAt(i));
    }
    if (node != null) {
      TreePath path = new TreePath(node.getPath());
      expandPath(path);
      setSelectionPath(path);
      scrollPathToVisible(path);
    }
  }

  /** The shown node of a folder or resource, or null. */
  private DefaultMutableTreeNode find(ObjectId serverId, ObjectId id) {
    for (Enumeration e = root().breadthFirstEnumeration(); e.hasMoreElements(); ) {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
      if (node.getUserObject() != null && matches(node, serverId, id))
        return node;
    }
    return null;
  }

  private DefaultMutableTreeNode child(DefaultMutableTreeNode parent, ObjectId serverId, ObjectId id) {
    for (int i = 0; i < parent.getChildCount(); i++)
      if (((DefaultMutableTreeNode) parent.getChildAt(i)).getUserObject() != null
          && matches((DefaultMutableTreeNode) parent.getChildAt(i), serverId, id))
        return (DefaultMutableTreeNode) parent.getChildAt(i);
    return null;
  }

  private static boolean matches(DefaultMutableTreeNode node, ObjectId serverId, ObjectId id) {
    ResourceInfo ri = ((ViewEntry) node.getUserObject()).getResourceInfo();
    return ri.getResourceId().equals(id) && String.valueOf(ri.getCachedServerId()).equals(String.valueOf(serverId));
  }

  /** Reads the contents of a folder's node, unless they were read already and not again. */
  private void load(DefaultMutableTreeNode node, boolean again) {
    if (node == root() || !((ViewEntry) node.getUserObject()).isDir())
      return;
    if (isLoaded(node) && !again)
      return;
    ResourceInfo folder = ((ViewEntry) node.getUserObject()).getResourceInfo();
    node.removeAllChildren();
    try {
      Vector toc = _ff.getFolderTOC(folder.getCachedServerId(), folder.getResourceId(), "guest", "guest", null);
      for (int i = 0; i < toc.size(); i++) {
        ResourceInfo ri = (ResourceInfo) toc.elementAt(i);
        ViewEntry entry = new ViewEntry(ri);
        if (entry.isDir() || _mode != IMAGES || ri.getResourceMIMETypeRef().getMajorType().equals("image"))
          node.add(node(entry));
      }
    }
    catch (ResioXcp e) {
      e.printStackTrace();
      node.add(new DefaultMutableTreeNode(null));
    }
    model().nodeStructureChanged(node);
  }

  /** False while a folder's node holds only the empty child it gets until its contents are read. */
  private static boolean isLoaded(DefaultMutableTreeNode node) {
    return node.getChildCount() != 1 || ((DefaultMutableTreeNode) node.getFirstChild()).getUserObject() != null;
  }

  /** A node; a folder's node gets an empty child until its contents are read. */
  private static DefaultMutableTreeNode node(ViewEntry entry) {
    DefaultMutableTreeNode node = new DefaultMutableTreeNode(entry, entry.isDir());
    if (entry.isDir())
      node.add(new DefaultMutableTreeNode(null));
    return node;
  }

  private DefaultTreeModel model() {
    return (DefaultTreeModel) getModel();
  }

  private DefaultMutableTreeNode root() {
    return (DefaultMutableTreeNode) getModel().getRoot();
  }

  static final I18N _i18n = new I18N("nlk.util.resourceChoosers.encodings.ResourceChoosers");

  private final FolderFetcher _ff;
  private final int _mode;
}
