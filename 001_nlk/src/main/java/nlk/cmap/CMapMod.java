package nlk.cmap;

import core.base.Core;
import core.base.CoreWnd;
import core.base.MenuItemParams;
import core.base.Module;
import core.event.MenuItemChosenEvt;
import core.event.ModuleEvt;
import core.event.WndClosedEvt;
import core.util.CoreOptionPane;
import core.util.EventSynchronizer;
import core.util.I18N;
import core.util.ProgressReporter;

import edu.uwf.exception.GenericXcp;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.Connection;
import nlk.base.Entity;
import nlk.base.ExtPoint;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalConnection;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalLinkingPhrase;
import nlk.base.GraphicalNode;
import nlk.base.LinkingPhrase;
import nlk.base.MIMEType;
import nlk.base.Node;
import nlk.base.ObjectId;
import nlk.base.Proposition;
import nlk.base.Resource;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReader;
import nlk.base.StyleSheet;
import nlk.event.cmap.CMapAddConnectionEvt;
import nlk.event.cmap.CMapAddEntityEvt;
import nlk.event.cmap.CMapAddNodeToBigNodeEvt;
import nlk.event.cmap.CMapAddStylesEvt;
import nlk.event.cmap.CMapAddVectorOfEntitiesEvt;
import nlk.event.cmap.CMapAddVectorOfNodesToBigNodeEvt;
import nlk.event.cmap.CMapBigNodeExpandedStateChangedEvt;
import nlk.event.cmap.CMapConnectionAddedEvt;
import nlk.event.cmap.CMapDeleteEntityEvt;
import nlk.event.cmap.CMapDeleteVectorOfEntitiesEvt;
import nlk.event.cmap.CMapDeselectAllEntitiesEvt;
import nlk.event.cmap.CMapEntityAddedEvt;
import nlk.event.cmap.CMapEntityDeletedEvt;
import nlk.event.cmap.CMapEntityDeselectedEvt;
import nlk.event.cmap.CMapEntityEvt;
import nlk.event.cmap.CMapEntityModifiedEvt;
import nlk.event.cmap.CMapEntitySelectedEvt;
import nlk.event.cmap.CMapEntityStylesAddedEvt;
import nlk.event.cmap.CMapEntityStylesModifiedEvt;
import nlk.event.cmap.CMapEntityStylesRemovedEvt;
import nlk.event.cmap.CMapEntityTextModifiedEvt;
import nlk.event.cmap.CMapEvt;
import nlk.event.cmap.CMapMapSavedEvt;
import nlk.event.cmap.CMapModifiedLayoutEvt;
import nlk.event.cmap.CMapModifyEntityEvt;
import nlk.event.cmap.CMapModifyEntityTextEvt;
import nlk.event.cmap.CMapModifyVectorOfEntitiesLocationEvt;
import nlk.event.cmap.CMapNodeAddedToBigNodeEvt;
import nlk.event.cmap.CMapPropositionDeletedEvt;
import nlk.event.cmap.CMapPropositionEvt;
import nlk.event.cmap.CMapRemoveStylesEvt;
import nlk.event.cmap.CMapReplaceVisibleMapEvt;
import nlk.event.cmap.CMapSelectVectorOfEntitiesEvt;
import nlk.event.cmap.CMapVectorOfEntitiesAddedEvt;
import nlk.event.cmap.CMapVectorOfEntitiesDeletedEvt;
import nlk.event.cmap.CMapVectorOfEntitiesLocationModifiedEvt;
import nlk.event.cmap.CMapVectorOfNodesAddedToBigNodeEvt;
import nlk.event.folderBrowser.GetSelectedViewNodeEvt;
import nlk.event.folderBrowser.GetSelectedViewNodeRepEvt;
import nlk.event.resourceLockMod.UnlockResourceEvt;
import nlk.event.resourceManager.CreateResourceAndGetLockEvt;
import nlk.event.resourceManager.CreateResourceAndGetLockRepEvt;
import nlk.event.resourceManager.GetResourceLockEvt;
import nlk.event.resourceManager.GetResourceLockRepEvt;
import nlk.event.resourceManager.SaveResourceEvt;
import nlk.event.resourceManager.SaveResourceRepEvt;
import nlk.exception.resio.ResioXcp;
import nlk.exception.resio.ResioXcpHelper;
import nlk.mapHistory.MapHistory;
import nlk.refactor.RefactorMod;
import nlk.resourceManager.ResourceManagerMod;
import nlk.resourceViewerFactory.ResourceViewerFactoryMod;
import nlk.resourceViewers.ResourceViewer;
import nlk.resourceViewers.ResourceWnd;
import nlk.util.CMapComponent;
import nlk.util.ServerList;
import nlk.util.UserInfo;
import nlk.util.storableEvents.Action;
import nlk.util.storableEvents.StorableEventHandler;
import nlk.xml.CMapExpander;
import nlk.xml.CXLCMap;
import nlk.xml.CXLExporter;
import nlk.xml.CXLImporter;

/**
 * The map editor. It owns the map windows ("CMapWnd"): it applies the CMap request events that
 * the canvas and other modules post (add, delete, move, relabel, style, select, nest) to the map
 * and its view, and posts the matching "done" events, which carry the request's module and action
 * id. It records each change as an Action in the map's MapHistory, kept with the map. It shows the
 * maps (x-cmap/x-storable) opened from the Views window, makes new maps and saves them into their
 * folder, and exports and imports CXL and the history.
 */
public class CMapMod implements Module, ResourceViewer {

  public void initialize(Core core) throws Exception {
    _core = core;
  }

  public String getName() {
    return "Concept Map Editor Module";
  }

  public String getVersion() {
    return "1.0";
  }

  public String getDescription() {
    return "Edits concept maps in map windows";
  }

  public void registerDSTypes() throws Exception {
  }

  public void registerPopupTypes() throws Exception {
  }

  public void addMenus() throws Exception {
    _core.addWndMenuItem(this, "FolderBrowserWnd", NEW_MAP_MENU, new MenuItemParams(_i18n.getString("newMap"), 100));
    _core.addWndMenuItem(this, "FolderBrowserWnd", IMPORT_CXL_MENU, new MenuItemParams(_i18n.getString("importCXL"), 5100));
    _core.addWndMenuItem(this, "CMapWnd", SAVE_MENU, new MenuItemParams(_i18n.getString("save"), 2000));
    _core.addWndMenuItem(this, "CMapWnd", EXPORT_CXL_MENU, new MenuItemParams(_i18n.getString("exportCXL"), 5100));
    _core.addWndMenuItem(this, "CMapWnd", EXPORT_HISTORY_MENU, new MenuItemParams(_i18n.getString("exportHistory"), 5200));
  }

  public void addEvtHandlers() throws Exception {
    _core.registerForWndMenuItemEvt(this, "FolderBrowserWnd", NEW_MAP_MENU, new MenuItemChosenEvt(), this,
                                    "handleNewMap", 17);
    _core.registerForWndMenuItemEvt(this, "FolderBrowserWnd", IMPORT_CXL_MENU, new MenuItemChosenEvt(), this,
                                    "handleImportCXL", 17);
    _core.registerForWndMenuItemEvt(this, "CMapWnd", SAVE_MENU, new MenuItemChosenEvt(), this, "handleSave", 17);
    _core.registerForWndMenuItemEvt(this, "CMapWnd", EXPORT_CXL_MENU, new MenuItemChosenEvt(), this,
                                    "handleExportCXL", 17);
    _core.registerForWndMenuItemEvt(this, "CMapWnd", EXPORT_HISTORY_MENU, new MenuItemChosenEvt(), this,
                                    "handleExportHistory", 17);
    int p = 20;   // the map changes before the other modules hear of it
    _core.registerForModuleEvt(this, new CMapAddEntityEvt(), this, "handleAddEntity", p);
    _core.registerForModuleEvt(this, new CMapDeleteEntityEvt(), this, "handleDeleteEntity", p);
    _core.registerForModuleEvt(this, new CMapModifyEntityTextEvt(), this, "handleModifyText", p);
    _core.registerForModuleEvt(this, new CMapModifyVectorOfEntitiesLocationEvt(), this, "handleModifyLocation", p);
    _core.registerForModuleEvt(this, new CMapAddStylesEvt(), this, "handleStyles", p);
    _core.registerForModuleEvt(this, new CMapRemoveStylesEvt(), this, "handleStyles", p);
    _core.registerForModuleEvt(this, new CMapSelectVectorOfEntitiesEvt(), this, "handleSelect", p);
    _core.registerForModuleEvt(this, new CMapDeselectAllEntitiesEvt(), this, "handleDeselectAll", p);
    _core.registerForModuleEvt(this, new CMapAddNodeToBigNodeEvt(), this, "handleAddNodeToBigNode", p);
    _core.registerForModuleEvt(this, new CMapBigNodeExpandedStateChangedEvt(), this, "handleExpandedState", p);
    _core.registerForModuleEvt(this, new CMapReplaceVisibleMapEvt(), this, "handleReplaceVisibleMap", p);
    // The history records what the other modules hear.
    _core.registerForModuleEvt(this, new CMapEntityAddedEvt(), this, "record", 5);
    _core.registerForModuleEvt(this, new CMapEntityDeletedEvt(), this, "record", 5);
    _core.registerForModuleEvt(this, new CMapEntityModifiedEvt(), this, "record", 5);
    _core.registerForModuleEvt(this, new CMapBigNodeExpandedStateChangedEvt(), this, "record", 5);
    _core.registerForModuleEvt(this, new CMapModifiedLayoutEvt(), this, "record", 5);
    // A map of a place is locked while its window is open.
    _core.registerForModuleEvt(this, new GetResourceLockRepEvt(), this, "handleLockRep", 17);
    _core.registerForWndEvt(this, "CMapWnd", new WndClosedEvt(), this, "handleMapWndClosed", 17);
  }

  public void addDSInstances() throws Exception {
  }

  public void getFromCore() throws Exception {
    ResourceViewerFactoryMod.getResourceViewerFactory().registerViewer(new MIMEType("x-cmap", "x-storable"), this);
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

  // Applying the requests.

  /** Adds concepts, linking phrases and connections to the map and its view. */
  public void handleAddEntity(CMapAddEntityEvt evt) throws Exception {
    GraphicalConceptMap gcm = evt._cmapComp.getGraphicalConceptMapRef();
    ConceptMap map = gcm.getConceptMapRef();
    Vector added = entities((evt instanceof CMapAddVectorOfEntitiesEvt) ? ((CMapAddVectorOfEntitiesEvt) evt)._vEntities
                            : null, evt._ge, gcm);
    boolean connections = false;
    for (int i = 0; i < added.size(); i++) {
      GraphicalEntity ge = (GraphicalEntity) added.elementAt(i);
      Entity e = ge.getEntityRef();
      if (ge instanceof GraphicalConcept && !map.containsConceptRef(e.getId()))
        map.addConceptRef((Concept) e);
      else if (ge instanceof GraphicalLinkingPhrase && !map.containsLinkingPhraseRef(e.getId()))
        map.addLinkingPhraseRef((LinkingPhrase) e);
      else if (ge instanceof GraphicalConnection && !map.containsConnectionRef(e.getId())) {
        Connection c = (Connection) e;
        map.addConnectionRef(c);
        c.getFirstNodeRef().addOutgoingConnectionRef(c);
        c.getSecondNodeRef().addIncomingConnectionRef(c);
        connections = true;
      }
      gcm.addGraphicalEntityRef(ge);
    }
    Module m = evt.getOriginatingModule();
    CMapEntityAddedEvt done = (evt instanceof CMapAddConnectionEvt) ? new CMapConnectionAddedEvt(m)
                            : (evt instanceof CMapAddVectorOfEntitiesEvt) ? new CMapVectorOfEntitiesAddedEvt(m)
                            : new CMapEntityAddedEvt(m);
    if (done instanceof CMapVectorOfEntitiesAddedEvt)
      ((CMapVectorOfEntitiesAddedEvt) done)._vEntities = added;
    done._ge = evt._ge;
    done._bTransient = evt._bTransient;
    if (connections)
      updatePropositions(evt);
    done(evt, done);
  }

  /** Deletes entities with the connections of the nodes deleted. */
  public void handleDeleteEntity(CMapDeleteEntityEvt evt) throws Exception {
    CMapComponent cmc = evt._cmapComp;
    GraphicalConceptMap gcm = cmc.getGraphicalConceptMapRef();
    ConceptMap map = gcm.getConceptMapRef();
    Vector deleted = new Vector();
    Vector asked = entities((evt instanceof CMapDeleteVectorOfEntitiesEvt) ? ((CMapDeleteVectorOfEntitiesEvt) evt)._vEntities
                            : null, evt._ge, gcm);
    for (int i = 0; i < asked.size(); i++) {
      if (asked.elementAt(i) instanceof GraphicalNode) {
        Node n = ((GraphicalNode) asked.elementAt(i)).getNodeRef();
        Vector conns = new Vector();
        conns.addAll(Collections.list(n.getIncomingConnectionRefs()));
        conns.addAll(Collections.list(n.getOutgoingConnectionRefs()));
        for (int j = 0; j < conns.size(); j++)
          for (Enumeration r = ((Connection) conns.elementAt(j)).getGraphicalRepRefs(); r.hasMoreElements(); ) {
            Object rep = r.nextElement();
            if (gcm.containsGraphicalEntity(((GraphicalEntity) rep).getId()) && !deleted.contains(rep))
              deleted.insertElementAt(rep, 0);
          }
      }
      if (!deleted.contains(asked.elementAt(i)))
        deleted.addElement(asked.elementAt(i));
    }
    for (int i = 0; i < deleted.size(); i++) {
      GraphicalEntity ge = (GraphicalEntity) deleted.elementAt(i);
      cmc.deselect(ge);
      Entity e = ge.getEntityRef();
      if (e instanceof Connection) {
        Connection c = (Connection) e;
        c.getFirstNodeRef().removeOutgoingConnection(c.getId());
        c.getSecondNodeRef().removeIncomingConnection(c.getId());
        map.removeConnection(c.getId());
      }
      else if (e instanceof Node) {
        Node parent = ((Node) e).getParentBigNodeRef();
        if (parent != null)
          parent.removeNodeFromBigNode(e.getId());
        if (e instanceof Concept)
          map.removeConcept(e.getId());
        else
          map.removeLinkingPhrase(e.getId());
      }
      gcm.removeGraphicalEntity(ge.getId());
    }
    updatePropositions(evt);
    CMapVectorOfEntitiesDeletedEvt done = new CMapVectorOfEntitiesDeletedEvt(evt.getOriginatingModule());
    done._vEntities = deleted;
    done._ge = evt._ge;
    done(evt, done);
  }

  public void handleModifyText(CMapModifyEntityTextEvt evt) {
    ((GraphicalNode) evt._ge).getNodeRef().setLabel(evt._text);
    CMapEntityTextModifiedEvt done = new CMapEntityTextModifiedEvt(evt.getOriginatingModule());
    done._ge = evt._ge;
    done._text = evt._text;
    done(evt, done);
  }

  /** Moves each node (or node id) of _vEntities to the point of the same index in _vExtPointValues. */
  public void handleModifyLocation(CMapModifyVectorOfEntitiesLocationEvt evt) throws Exception {
    Vector nodes = entities(evt._vEntities, evt._ge, evt._cmapComp.getGraphicalConceptMapRef());
    for (int i = 0; i < nodes.size(); i++) {
      ExtPoint p = (ExtPoint) evt._vExtPointValues.elementAt(i);
      ((GraphicalNode) nodes.elementAt(i)).setX(p.x);
      ((GraphicalNode) nodes.elementAt(i)).setY(p.y);
    }
    CMapVectorOfEntitiesLocationModifiedEvt done = new CMapVectorOfEntitiesLocationModifiedEvt(evt.getOriginatingModule());
    done._vEntities = nodes;
    done._vExtPointValues = evt._vExtPointValues;
    done._ge = evt._ge;
    done._x = evt._x;
    done._y = evt._y;
    done(evt, done);
  }

  /**
   * Puts the styles into the entity's sheet (CMapAddStylesEvt) or takes their keys out of it
   * (CMapRemoveStylesEvt); into or out of the view's sheet when _bModifyDefault.
   */
  public void handleStyles(CMapModifyEntityEvt evt) {
    boolean add = evt instanceof CMapAddStylesEvt;
    StyleSheet styles = add ? ((CMapAddStylesEvt) evt)._styles : ((CMapRemoveStylesEvt) evt)._styles;
    boolean modifyDefault = add ? ((CMapAddStylesEvt) evt)._bModifyDefault : ((CMapRemoveStylesEvt) evt)._bModifyDefault;
    GraphicalEntity ge = modifyDefault ? evt._cmapComp.getGraphicalConceptMapRef() : evt._ge;
    if (ge.getStyleSheet() == null)
      ge.setStyleSheet(new StyleSheet());
    for (Enumeration e = styles.getAllKeys(); e.hasMoreElements(); ) {
      String key = (String) e.nextElement();
      if (key.startsWith("_"))
        continue;
      if (add)
        ge.getStyleSheet().put(key, styles.get(key));
      else
        ge.getStyleSheet().remove(key);
    }
    CMapEntityStylesModifiedEvt done = add ? new CMapEntityStylesAddedEvt(evt.getOriginatingModule())
                                           : new CMapEntityStylesRemovedEvt(evt.getOriginatingModule());
    done._ge = evt._ge;
    done._styles = styles;
    done._bModifyDefault = modifyDefault;
    done(evt, done);
  }

  public void handleSelect(CMapSelectVectorOfEntitiesEvt evt) throws Exception {
    Vector v = entities(evt._vEntities, null, evt._cmapComp.getGraphicalConceptMapRef());
    for (int i = 0; i < v.size(); i++)
      if (evt._cmapComp.select((GraphicalEntity) v.elementAt(i))) {
        CMapEntitySelectedEvt done = new CMapEntitySelectedEvt(evt.getOriginatingModule());
        done._ge = (GraphicalEntity) v.elementAt(i);
        done(evt, done);
      }
  }

  public void handleDeselectAll(CMapDeselectAllEntitiesEvt evt) {
    for (Enumeration e = evt._cmapComp.getSelectedGraphicalEntitys(); e.hasMoreElements(); ) {
      GraphicalEntity ge = (GraphicalEntity) e.nextElement();
      if (evt._cmapComp.deselect(ge)) {
        CMapEntityDeselectedEvt done = new CMapEntityDeselectedEvt(evt.getOriginatingModule());
        done._ge = ge;
        done(evt, done);
      }
    }
  }

  /** Nests the node (_ge, or the nodes of _vNodes) in the big node _geBigNode. */
  public void handleAddNodeToBigNode(CMapAddNodeToBigNodeEvt evt) throws Exception {
    Vector nodes = entities((evt instanceof CMapAddVectorOfNodesToBigNodeEvt) ? ((CMapAddVectorOfNodesToBigNodeEvt) evt)._vNodes
                            : null, evt._ge, evt._cmapComp.getGraphicalConceptMapRef());
    for (int i = 0; i < nodes.size(); i++)
      evt._geBigNode.getNodeRef().addNodeToBigNode(((GraphicalNode) nodes.elementAt(i)).getNodeRef());
    CMapNodeAddedToBigNodeEvt done = (evt instanceof CMapAddVectorOfNodesToBigNodeEvt)
                                     ? new CMapVectorOfNodesAddedToBigNodeEvt(evt.getOriginatingModule())
                                     : new CMapNodeAddedToBigNodeEvt(evt.getOriginatingModule());
    done._ge = evt._ge;
    done._geBigNode = evt._geBigNode;
    done._vNodes = nodes;
    done(evt, done);
  }

  /**
   * The event both asks for and tells of the change: the big node's state flips here, before the
   * other modules hear of it through the same event.
   */
  public void handleExpandedState(CMapBigNodeExpandedStateChangedEvt evt) {
    GraphicalNode gn = (GraphicalNode) evt._ge;
    gn.setExpandedStatus(!gn.isExpanded());
    evt._cmapComp.redrawAll();
  }

  /** Shows a map received whole (a collaboration session's) in place of the window's map. */
  public void handleReplaceVisibleMap(CMapReplaceVisibleMapEvt evt) {
    // the map received is the window's resource: it keeps the window's ResourceInfo, which maps do not carry
    evt._cmap.setResourceInfoRef(evt._cmapComp.getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef());
    evt._cmap.getPropositionRefs();
    evt._cmapComp.setGraphicalConceptMapRef((GraphicalConceptMap) evt._cmap.getGraphicalRepRefs().nextElement());
  }

  // Helpers.

  /** The graphical entities of a request: those of v, given by reference or by id, else ge alone. */
  private static Vector entities(Vector v, GraphicalEntity ge, GraphicalConceptMap gcm) throws Exception {
    if (v == null) {
      v = new Vector();
      v.addElement(ge);
    }
    Vector out = new Vector(v.size());
    for (int i = 0; i < v.size(); i++)
      out.addElement((v.elementAt(i) instanceof ObjectId) ? gcm.getGraphicalEntityRef((ObjectId) v.elementAt(i))
                                                         : v.elementAt(i));
    return out;
  }

  /**
   * Brings the map's propositions in line with its connections: each path from a concept through
   * linking phrases to a concept is one. Posts a CMapPropositionEvt for each one added and a
   * CMapPropositionDeletedEvt for each one removed.
   */
  private void updatePropositions(CMapEvt evt) throws Exception {
    ConceptMap map = evt._cmapComp.getGraphicalConceptMapRef().getConceptMapRef();
    Vector derived = new Vector();
    List stored = Collections.list(map.getPropositionRefs());
    for (Enumeration e = map.getConceptRefs(); e.hasMoreElements(); ) {
      Vector paths = ConceptMap.getOutgoingConnectionsTreeVector((Concept) e.nextElement());
      for (int i = 0; i < paths.size(); i++)
        derived.addElement(new Proposition((Vector) paths.elementAt(i)));
    }
    for (int i = 0; i < stored.size(); i++) {
      Proposition p = (Proposition) stored.get(i);
      if (!derived.contains(p)) {
        map.removeProposition(p.getId());
        CMapPropositionDeletedEvt done = new CMapPropositionDeletedEvt(evt.getOriginatingModule());
        done._proposition = p;
        done(evt, done);
      }
    }
    for (int i = 0; i < derived.size(); i++) {
      Proposition p = (Proposition) derived.elementAt(i);
      if (!stored.contains(p)) {
        map.addPropositionRef(p);
        CMapPropositionEvt done = new CMapPropositionEvt(evt.getOriginatingModule());
        done._proposition = p;
        done(evt, done);
      }
    }
  }

  /**
   * Posts the "done" event of a request as its reply, with the request's map, action id and name;
   * it is made with the request's module, so that a module knows the changes it asked for.
   */
  private void done(CMapEvt request, CMapEvt done) {
    done._cmapComp = request._cmapComp;
    done._actionId = request._actionId;
    done._name = request._name;
    request._cmapComp.redrawAll();
    request.reply(done);
  }

  // The history.

  /** The map's history, made and kept with the map on first use. */
  public static MapHistory getMapHistory(ConceptMap map) throws Exception {
    for (Enumeration e = map.getGenericEntityRefs(); e.hasMoreElements(); ) {
      Object o = e.nextElement();
      if (o instanceof MapHistory)
        return (MapHistory) o;
    }
    MapHistory history = new MapHistory();
    map.addGenericEntityRef(history);
    return history;
  }

  /** Records a change of a map as an Action of its history. */
  public void record(CMapEvt evt) throws Exception {
    Action action = null;
    if (evt instanceof CMapEntityAddedEvt)
      action = handler().handleCMapEntityAddedEvt((CMapEntityAddedEvt) evt);
    else if (evt instanceof CMapEntityDeletedEvt)
      action = handler().handleCMapEntityDeletedEvt((CMapEntityDeletedEvt) evt);
    else if (evt instanceof CMapEntityModifiedEvt)
      action = handler().handleCMapEntityModifiedEvt((CMapEntityModifiedEvt) evt);
    else if (evt instanceof CMapBigNodeExpandedStateChangedEvt)
      action = handler().handleCMapBigNodeExpandedStateChangedEvt((CMapBigNodeExpandedStateChangedEvt) evt);
    else if (evt instanceof CMapModifiedLayoutEvt)
      action = handler().handleCMapModifiedLayoutEvt((CMapModifiedLayoutEvt) evt);
    if (action != null)
      getMapHistory(evt._cmapComp.getGraphicalConceptMapRef().getConceptMapRef()).appendAction(action, evt);
  }

  /** A handler that stamps the actions with the user's name of the settings as it is now. */
  private StorableEventHandler handler() {
    UserInfo user = (UserInfo) _core.getAppSettings().get("userInfo");
    return new StorableEventHandler((user == null) ? System.getProperty("user.name") : user.getName());
  }

  /** Writes the history of the window's map as a CSV file: the header row, then a row per change. */
  public void handleExportHistory(MenuItemChosenEvt evt) throws Exception {
    CoreWnd wnd = (CoreWnd) evt.menuContainer;
    ConceptMap map = ((CMapWnd) wnd).getCMapComponentInFocus().getGraphicalConceptMapRef().getConceptMapRef();
    JFileChooser chooser = new JFileChooser();
    chooser.setSelectedFile(new File(map.getResourceInfoRef().getResourceName() + ".csv"));
    if (chooser.showSaveDialog(wnd) != JFileChooser.APPROVE_OPTION)
      return;
    MapHistory history = getMapHistory(map);
    try (Writer out = new OutputStreamWriter(new FileOutputStream(chooser.getSelectedFile()), "UTF-8")) {
      out.write(MapHistory.getExportHeaderRow());
      for (Enumeration e = history.getExportStrings().elements(); e.hasMoreElements(); )
        out.write((String) e.nextElement());
    }
    catch (Exception e) {
      CoreOptionPane.showMessage(wnd, _i18n.getString("exportHistory"), e.toString(), 0);
    }
  }

  // New maps and CXL.

  /** Opens a new, empty map of the folder selected in the Views window (else of the local place). */
  public void handleNewMap(MenuItemChosenEvt evt) throws Exception {
    ObjectId[] folder = selectedFolder();
    RefactorMod.getRefactorMod().newMap(_i18n.getString("untitled"), folder[0], folder[1]);
  }

  /** The place and folder selected in the Views window; the local place when none is. */
  private ObjectId[] selectedFolder() throws Exception {
    ResourceManagerMod rm = ResourceManagerMod.getResourceManager();
    ObjectId serverId = rm.getLocalServerId(), folderId = rm.getLocalInfo().getResourceId();
    GetSelectedViewNodeRepEvt sel = (GetSelectedViewNodeRepEvt) ask(new GetSelectedViewNodeEvt(this),
                                                                    new GetSelectedViewNodeRepEvt());
    if (sel != null && sel._serverId != null) {
      serverId = sel._serverId;
      folderId = sel._isFolder ? sel._resourceId : sel._folderId;
    }
    return new ObjectId[] {serverId, folderId};
  }

  /** Posts request and waits for its reply, of the class of proto; null when none comes. */
  private ModuleEvt ask(ModuleEvt request, ModuleEvt proto) throws Exception {
    EventSynchronizer sync = new EventSynchronizer(_core, this);
    sync.addEventToPost(request);
    sync.addExpectedReplyEvent(proto);
    sync.setTimeout(60000);
    sync.go(0L, 17);
    return sync.getReplyEvent();
  }

  /**
   * Saves the window's map into its folder, asking for its name the first time; then tells the
   * other modules with a CMapMapSavedEvt.
   */
  public void handleSave(MenuItemChosenEvt evt) throws Exception {
    CMapWnd wnd = (CMapWnd) evt.menuContainer;
    CMapComponent cmc = wnd.getCMapComponentInFocus();
    ConceptMap map = cmc.getGraphicalConceptMapRef().getConceptMapRef();
    ResourceInfo ri = map.getResourceInfoRef();
    if (!SAVED.equals(ri.getTrans(SAVED_ONCE))) {
      String name = JOptionPane.showInputDialog(wnd, _i18n.getString("mapName"), ri.getResourceName());
      if (name == null || name.trim().length() == 0)
        return;
      ri.setResourceName(name.trim());
    }
    cmc.endTextEdit(true);
    ResourceInfo savedInfo = null;
    CMapMapSavedEvt saved = new CMapMapSavedEvt(this);
    saved._cmapComp = cmc;
    saved._xcp = new IOException(_i18n.getString("saveFailed"));
    if (SAVED.equals(ri.getTrans(SAVED_ONCE))) {
      SaveResourceRepEvt rep = (SaveResourceRepEvt) ask(new SaveResourceEvt(this, ri.getCachedServerId(),
          ri.getCachedProjectId(), ri, null, null, null, map, null, false), new SaveResourceRepEvt());
      if (rep != null) {
        savedInfo = rep._resourceInfo;
        saved._xcp = rep._exception;
      }
    }
    else {
      // the first save makes the map's resource and takes its lock
      CreateResourceAndGetLockRepEvt rep = (CreateResourceAndGetLockRepEvt) ask(new CreateResourceAndGetLockEvt(this,
          ri.getCachedServerId(), ri.getCachedProjectId(), ri, map), new CreateResourceAndGetLockRepEvt());
      if (rep != null) {
        savedInfo = rep._resourceInfo;
        saved._xcp = rep._exception;
      }
    }
    if (saved._xcp == null) {
      savedInfo.putTrans(SAVED_ONCE, SAVED);
      map.setResourceInfoRef(savedInfo);
      wnd.setResourceInfo(savedInfo);
      wnd.setTitle(savedInfo.getResourceName());
    }
    else
      CoreOptionPane.showMessage(wnd, _i18n.getString("save"), (saved._xcp instanceof ResioXcp)
                                 ? ResioXcpHelper.getErrorMsg((ResioXcp) saved._xcp) : saved._xcp.getMessage(), 0);
    _core.postModuleEvt(saved);
  }

  // Showing the maps opened from places.

  public ResourceWnd getWindowWithDisplayedResource(ResourceReader reader, ProgressReporter reporter, String wndTitle,
                                                    Hashtable resourceControls) throws GenericXcp {
    return getWindowWithDisplayedResource((Resource) reader.readResource(), reader.getResourceInfo(), reporter,
                                          wndTitle, resourceControls);
  }

  /** A map window, not shown yet, on the map read from a place. */
  public ResourceWnd getWindowWithDisplayedResource(Resource resource, ResourceInfo ri, ProgressReporter reporter,
                                                    String wndTitle, Hashtable resourceControls) throws GenericXcp {
    ConceptMap map = (ConceptMap) resource;
    ri.putTrans(SAVED_ONCE, SAVED);
    map.setResourceInfoRef(ri);
    try {
      map.makeConsistent();
    }
    catch (Exception e) {
      throw new GenericXcp(e);
    }
    final CMapWnd wnd = (CMapWnd) RefactorMod.getRefactorMod().showMap(map, false).getContainingCoreWnd();
    wnd.addWindowListener(new WindowAdapter() {
      public void windowOpened(WindowEvent e) {
        lock(wnd.getResourceInfo());
      }
    });
    return wnd;
  }

  /** Asks for the lock of a map of a place, on a thread of its own (the answer may wait for the user). */
  private void lock(final ResourceInfo ri) {
    new Thread("lock " + ri.getResourceName()) {
      public void run() {
        try {
          _core.postModuleEvt(new GetResourceLockEvt(CMapMod.this, ri.getCachedServerId(), ri.getCachedProjectId(),
                                                     ri.getResourceId()));
        }
        catch (Exception e) {
          e.printStackTrace();
        }
      }
    }.start();
  }

  /** A map whose lock was refused is edited as an untitled copy, which Save adds to its folder. */
  public void handleLockRep(GetResourceLockRepEvt evt) {
    if (evt._exception == null || !(evt.getOriginatingEvt() instanceof GetResourceLockEvt))
      return;
    ObjectId id = ((GetResourceLockEvt) evt.getOriginatingEvt())._resourceId;
    for (Enumeration e = _core.getAllWndInstances("CMapWnd"); e.hasMoreElements(); ) {
      CMapWnd wnd = (CMapWnd) e.nextElement();
      ResourceInfo ri = wnd.getResourceInfo();
      if (ri.getResourceId().equals(id)) {
        ResourceInfo copy = new ResourceInfo(_i18n.getString("untitled"), ri.getResourceDescription(),
                                             ri.getResourceOwner(), ri.getResourceCreator(), ri.getResourceMIMETypeRef());
        copy.cacheServerId(ri.getCachedServerId());
        copy.cacheProjectId(ri.getCachedProjectId());
        wnd.getCMapComponentInFocus().getGraphicalConceptMapRef().getConceptMapRef().setResourceInfoRef(copy);
        wnd.setResourceInfo(copy);
        wnd.setTitle(copy.getResourceName());
      }
    }
  }

  /** The lock of the map (if this client holds it) is given back when its window closes. */
  public void handleMapWndClosed(WndClosedEvt evt) throws Exception {
    ResourceInfo ri = ((CMapWnd) evt._coreWnd).getResourceInfo();
    _core.postModuleEvt(new UnlockResourceEvt(this, ri.getCachedServerId(), ri.getCachedProjectId(),
                                              ri.getResourceId(), null));
  }

  /** Maps are shown in windows only. */
  public ResourceWnd getWindowWithDisplayedResource(URL url, ResourceInfo ri, ProgressReporter reporter,
                                                    String wndTitle, Hashtable resourceControls) {
    return null;
  }

  public JComponent getComponentWithDisplayedResource(URL url, MIMEType mimeType, ProgressReporter reporter,
                                                      String wndTitle, Hashtable resourceControls) {
    return null;
  }

  public JComponent getComponentWithDisplayedResource(Resource resource, ResourceInfo ri, ProgressReporter reporter,
                                                      String wndTitle, Hashtable resourceControls) {
    return null;
  }

  public JComponent getComponentWithDisplayedResource(ResourceReader reader, ProgressReporter reporter,
                                                      String wndTitle, Hashtable resourceControls) {
    return null;
  }

  // CXL.

  /** Reads a CXL file and shows the map it holds in a new map window. */
  public void handleImportCXL(MenuItemChosenEvt evt) {
    CoreWnd wnd = (CoreWnd) evt.menuContainer;
    JFileChooser chooser = new JFileChooser();
    if (chooser.showOpenDialog(wnd) != JFileChooser.APPROVE_OPTION)
      return;
    try (InputStream in = new FileInputStream(chooser.getSelectedFile())) {
      CXLCMap cxl = CXLImporter.readCXL(in);
      CMapComponent cmc = new CMapExpander(cxl).makeCMapComponent();
      ResourceInfo ri = cmc.getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef();
      if (cxl.getMapSID() != null && !ResourceManagerMod.getResourceManager().isLocal(ri.getCachedServerId())
          && ServerList.getServerList().getServerInfo(ri.getCachedServerId()) == null) {
        ObjectId[] folder = selectedFolder();   // another client's place: the map goes where a new one would
        ri.cacheServerId(folder[0]);
        ri.cacheProjectId(folder[1]);
      }
      cmc.getContainingCoreWnd().openWindow();
    }
    catch (Exception e) {
      e.printStackTrace();
      CoreOptionPane.showMessage(wnd, _i18n.getString("importCXL"), e.toString(), 0);
    }
  }

  /** Writes the window's map as a CXL file. */
  public void handleExportCXL(MenuItemChosenEvt evt) {
    CMapWnd wnd = (CMapWnd) evt.menuContainer;
    JFileChooser chooser = new JFileChooser();
    chooser.setSelectedFile(new File(wnd.getResourceInfo().getResourceName() + ".cxl"));
    if (chooser.showSaveDialog(wnd) != JFileChooser.APPROVE_OPTION)
      return;
    String cxl = new CXLExporter(wnd.getCMapComponentInFocus()).getEncodedMap();
    try {
      if (cxl == null || cxl.length() < 6)
        throw new IOException(_i18n.getString("exportFailed"));
      try (Writer out = new OutputStreamWriter(new FileOutputStream(chooser.getSelectedFile()), "UTF-8")) {
        out.write(cxl);
      }
    }
    catch (Exception e) {
      CoreOptionPane.showMessage(wnd, _i18n.getString("exportCXL"), e.toString(), 0);
    }
  }

  /** The ResourceInfo transient that tells a map was saved (SAVED) or not yet (absent or 0). */
  static final String SAVED_ONCE = "SAVED_ONCE";
  static final Integer SAVED = Integer.valueOf(1);

  static final String NEW_MAP_MENU = "File/New Map";
  static final String SAVE_MENU = "File/Save";
  static final String IMPORT_CXL_MENU = "File/Import CXL...";
  static final String EXPORT_CXL_MENU = "File/Export CXL...";
  static final String EXPORT_HISTORY_MENU = "File/Export History...";

  private Core _core;
  static final I18N _i18n = new I18N("nlk.cmap.encodings.CMapMod");
}
