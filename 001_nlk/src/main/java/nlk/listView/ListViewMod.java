/*
 * Adds a List Views item to map windows and keeps one list-views dialog for each map component,
 * opened from the menu. That dialog shows the map as an outline, a proposition table and a node
 * table. handleMapChanged routes each map change to the dialog of the event's component.
 * Proposition events update the outline and the proposition table, and entity events update the
 * outline and the node table for each node they touch. Closing a map window disposes its dialog.
 */
package nlk.listView;

import core.base.Core;
import core.base.CoreDialog;
import core.base.MenuItemParams;
import core.event.MenuItemChosenEvt;
import core.event.WndClosedEvt;
import core.util.I18N;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.table.TableColumnModel;

import nlk.base.ConceptMap;
import nlk.base.GraphicalNode;
import nlk.base.Node;
import nlk.base.Proposition;
import nlk.cmap.CMapWnd;
import nlk.event.cmap.CMapEntityAddedEvt;
import nlk.event.cmap.CMapEntityDeletedEvt;
import nlk.event.cmap.CMapEntityTextModifiedEvt;
import nlk.event.cmap.CMapEvt;
import nlk.event.cmap.CMapPropositionDeletedEvt;
import nlk.event.cmap.CMapPropositionEvt;
import nlk.listView.gui.NodeTable;
import nlk.listView.gui.OutlinePanel;
import nlk.listView.gui.PropositionPanel;
import nlk.mapHistory.MapHistory;
import nlk.util.CMapComponent;

/**
 * The list views of a map: View/List Views in a map window opens a window beside it with the
 * outline tree, the proposition table ("concept | linking phrase | concept") and the node table
 * (label, incoming and outgoing connections). The views follow the map's changes.
 */
public class ListViewMod implements core.base.Module {

  public void initialize(Core core) throws Exception {
    _core = core;
  }

  public String getName() {
    return "List View Module";
  }

  public String getVersion() {
    return "1.0";
  }

  public String getDescription() {
    return "Shows a map as an outline, a proposition table and a node table";
  }

  public void registerDSTypes() throws Exception {
  }

  public void registerPopupTypes() throws Exception {
  }

  public void addMenus() throws Exception {
    _core.addWndMenuItem(this, "CMapWnd", LIST_VIEWS_MENU, new MenuItemParams(_i18n.getString("ListViews"), 100));
  }

  public void addEvtHandlers() throws Exception {
    _core.registerForWndMenuItemEvt(this, "CMapWnd", LIST_VIEWS_MENU, new MenuItemChosenEvt(), this,
                                    "handleListViews", 17);
    _core.registerForWndEvt(this, "CMapWnd", new WndClosedEvt(), this, "handleWndClosed", 5);
    _core.registerForModuleEvt(this, new CMapEntityAddedEvt(), this, "handleMapChanged", 5);
    _core.registerForModuleEvt(this, new CMapEntityDeletedEvt(), this, "handleMapChanged", 5);
    _core.registerForModuleEvt(this, new CMapEntityTextModifiedEvt(), this, "handleMapChanged", 5);
    _core.registerForModuleEvt(this, new CMapPropositionEvt(), this, "handleMapChanged", 5);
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

  /** Opens (or brings to front) the list views of the window's map. */
  public void handleListViews(MenuItemChosenEvt evt) {
    CMapWnd wnd = (CMapWnd) evt.menuContainer;
    // Dialogs are keyed by the component in focus, not by the window, so choosing the item again
    // reuses the same dialog.
    ListViews views = (ListViews) _views.get(wnd.getCMapComponentInFocus());
    if (views == null)
      _views.put(wnd.getCMapComponentInFocus(), views = new ListViews(wnd));
    views.setVisible(true);
    views.toFront();
  }

  public void handleWndClosed(WndClosedEvt evt) {
    // Removes by the closed window's focused component, the same key handleListViews stored under.
    ListViews views = (ListViews) _views.remove(((CMapWnd) evt._coreWnd).getCMapComponentInFocus());
    if (views != null)
      views.dispose();
  }

  /** Passes a change of a map on to its list views. */
  public void handleMapChanged(CMapEvt evt) {
    ListViews views = (ListViews) _views.get(evt._cmapComp);
    // The map has no list views open, so there is nothing to update.
    if (views == null)
      return;
    if (evt instanceof CMapPropositionEvt) {
      Proposition p = ((CMapPropositionEvt) evt)._proposition;
      // Any proposition event other than a delete adds the proposition to both views.
      if (evt instanceof CMapPropositionDeletedEvt) {
        views._outline.removeProposition(p);
        views._propositions.removeProposition(p);
      }
      else {
        views._outline.addProposition(p);
        views._propositions.addProposition(p);
      }
      return;
    }
    // Every event that is not a proposition event is cast to CMapEntityEvt to get the entities it
    // names.
    Vector entities = MapHistory.getEntities((nlk.event.cmap.CMapEntityEvt) evt);
    for (int i = 0; i < entities.size(); i++) {
      // Only graphical nodes are handled here; any other entity is skipped.
      if (!(entities.elementAt(i) instanceof GraphicalNode))
        continue;
      Node node = ((GraphicalNode) entities.elementAt(i)).getNodeRef();
      if (evt instanceof CMapEntityAddedEvt) {
        views._outline.addNode(node);
        views._nodes.getNodeTableModel().addNode(node);
      }
      else if (evt instanceof CMapEntityDeletedEvt) {
        views._outline.removeNode(node);
        views._nodes.getNodeTableModel().removeNode(node);
      }
      else {
        views._outline.nodeTextChanged(node, node.getLabel());
        views._nodes.getNodeTableModel().updateNode(node);
        views._propositions.updateProposition(null);
      }
    }
    // Runs once per entity event after the loop, even when none of the entities was a node.
    views._nodes.getNodeTableModel().updateNode(null);
  }

  /** The list views of one map window. */
  static class ListViews extends CoreDialog {

    ListViews(CMapWnd wnd) {
      super(wnd, _i18n.getString("ListViewsTitle", new Object[] {wnd.getTitle()}), false);
      // Fills the views from the map as it stands; concepts and linking phrases both go into the
      // node table.
      ConceptMap map = wnd.getCMapComponentInFocus().getGraphicalConceptMapRef().getConceptMapRef();
      _outline.initializeTree(map);
      for (Enumeration e = map.getPropositionRefs(); e.hasMoreElements(); )
        _propositions.addProposition((Proposition) e.nextElement());
      for (Enumeration e = map.getConceptRefs(); e.hasMoreElements(); )
        _nodes.getNodeTableModel().addNode((Node) e.nextElement());
      for (Enumeration e = map.getLinkingPhraseRefs(); e.hasMoreElements(); )
        _nodes.getNodeTableModel().addNode((Node) e.nextElement());
      JTabbedPane tabs = new JTabbedPane();
      tabs.addTab(_i18n.getString("OutlineTab"), _outline);
      tabs.addTab(_i18n.getString("PropositionsTab"), _propositions);
      tabs.addTab(_i18n.getString("NodesTab"), new JScrollPane(_nodes));
      getContentPane().add(tabs);
      setSize(420, 480);
      // Places the dialog just to the right of the map window, with its top edge level with the
      // window's.
      setLocation(wnd.getX() + wnd.getWidth(), wnd.getY());
    }

    final OutlinePanel _outline = new OutlinePanel();
    final PropositionPanel _propositions = new PropositionPanel();
    final NodeListTable _nodes = new NodeListTable();
  }

  /** The node table: label, incoming and outgoing connections. */
  static class NodeListTable extends NodeTable {

    protected void initI18N() {
      _i18n = ListViewMod._i18n;
    }

    protected void setupColumns() {
      TableColumnModel columns = getTableHeader().getColumnModel();
      columns.getColumn(0).setHeaderValue(_i18n.getString("NodeTable_Header_Node"));
      columns.getColumn(1).setHeaderValue(_i18n.getString("NodeTable_Header_Incoming"));
      columns.getColumn(2).setHeaderValue(_i18n.getString("NodeTable_Header_Outgoing"));
    }

    protected DefaultListSelectionModel getTableSelectionModel() {
      // Each call returns a new selection model.
      return new DefaultListSelectionModel();
    }
  }

  static final String LIST_VIEWS_MENU = "View/List Views";

  private Core _core;
  /**
   * Holds one entry per map component whose list views have been opened; handleWndClosed removes
   * the entry.
   */
  private final Hashtable _views = new Hashtable();   // CMapComponent -> ListViews
  static final I18N _i18n = new I18N("nlk.listView.encodings.ListViewMod");
}
