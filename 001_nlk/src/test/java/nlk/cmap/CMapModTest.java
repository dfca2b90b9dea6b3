/*
 * Drives the running client through the Client helper's menus, file dialogs, mouse and key events,
 * then checks the map model, windows, files and heard events. start creates one client for all
 * tests and registers a fresh instance of this class so that heard records the simple class name
 * of each CMapEvt posted. _heard is static and never cleared, so a contains check can also be met
 * by an event from an earlier test. waterMap gives most tests a small map built without the mouse.
 * propositions and sorted turn maps and tables into comparable text.
 */
package nlk.cmap;

import static org.junit.Assert.*;

import core.base.CoreDialog;

import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import nlk.base.ConceptMap;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalNode;
import nlk.base.MIMEType;
import nlk.base.Node;
import nlk.base.ObjectId;
import nlk.base.Proposition;
import nlk.base.ResourceGroup;
import nlk.base.ResourceInfo;
import nlk.base.ResourceLink;
import nlk.base.StyleSheet;
import nlk.event.cmap.CMapAddStylesEvt;
import nlk.event.cmap.CMapEvt;
import nlk.listView.gui.InsertPropositionPanel;
import nlk.listView.gui.NodeTable;
import nlk.listView.gui.PropositionTable;
import nlk.refactor.RefactorMod;
import nlk.resourceManager.ResourceManagerMod;
import nlk.util.CMapComponent;
import nlk.util.resourceChoosers.PlaceTree;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The map window's jobs, from the client as ./run client starts it. */
public class CMapModTest {

  @BeforeClass
  public static void start() throws Exception {
    _client = new Client();
    // The string "heard" names the method below, so the two must be renamed together.
    _client._core.registerForModuleEvt(null, new CMapEvt(), new CMapModTest(), "heard", 1);
  }

  @AfterClass
  public static void stop() throws Exception {
    _client.stop();
  }

  public void heard(CMapEvt evt) {
    // Only simple class names are kept, so the checks can tell event kinds apart but not which
    // entity an event was for.
    _heard.addElement(evt.getClass().getSimpleName());
  }

  /** A new map; concepts, a linking phrase between two, labels, selecting, moving and deleting. */
  @Test
  public void theUserEditsANewMap() throws Exception {
    CMapWnd wnd = _client.newMap();
    CMapComponent c = wnd.getCMapComponentInFocus();
    ConceptMap map = c.getGraphicalConceptMapRef().getConceptMapRef();
    assertEquals("Untitled", wnd.getTitle());

    // A double click on empty canvas makes a concept, the typed text and Enter label it, and a
    // Ctrl-drag from one concept to another adds a linking phrase labelled "is".
    Client.click(c, 100, 100, 2);
    Client.type(c, "water\n");
    Client.click(c, 100, 300, 2);
    Client.type(c, "liquid\n");
    Client.drag(c, 100, 100, 100, 300, InputEvent.CTRL_DOWN_MASK);
    Client.type(c, "is\n");
    assertEquals(2, map.getNumConcepts());
    assertEquals(1, map.getNumLinkingPhrases());
    assertEquals("[water | is | liquid]", propositions(map).toString());
    assertTrue(_heard.contains("CMapConnectionAddedEvt"));
    assertTrue(_heard.contains("CMapEntityTextModifiedEvt"));
    assertTrue(_heard.contains("CMapPropositionEvt"));

    // The node under the point where water was made is looked up through the drawing context.
    GraphicalNode water = (GraphicalNode) c.getGraphicalConceptMapRef().getGraphicalEntityAt(c.getDrawingContext(), 100, 100);
    assertEquals("water", water.getNodeLabel());
    int x = water.getX();
    Client.click(c, 100, 100, 1);
    assertTrue(Collections.list(c.getSelectedGraphicalEntitys()).contains(water));
    assertTrue(_heard.contains("CMapEntitySelectedEvt"));
    // Dragging from (100,100) to (300,120) must move water exactly 200 to the right; the y change
    // is not checked.
    Client.drag(c, 100, 100, 300, 120, 0);
    assertEquals(x + 200, water.getX());
    assertTrue(_heard.contains("CMapVectorOfEntitiesLocationModifiedEvt"));

    // Clicking liquid selects it instead of water, so Delete removes only liquid and its
    // connection: 2 concepts become 1, one connection stays, no proposition remains.
    Client.click(c, 100, 300, 1);
    assertFalse(Collections.list(c.getSelectedGraphicalEntitys()).contains(water));
    Client.key(c, KeyEvent.VK_DELETE);
    assertEquals(1, map.getNumConcepts());
    assertEquals(1, Collections.list(map.getConnectionRefs()).size());   // water -> is stays
    assertEquals("[]", propositions(map).toString());
    assertTrue(_heard.contains("CMapPropositionDeletedEvt"));
    assertTrue(_heard.contains("CMapVectorOfEntitiesDeletedEvt"));
    assertSame(water.getNodeRef(), map.getConceptRefs().nextElement());
  }

  /** A map "water is liquid", "water is wet" made as the list views' insert row makes it. */
  private static CMapComponent waterMap() throws Exception {
    // The second call reuses the water concept but adds a new "is" phrase, giving 3 concepts, 2
    // phrases and 4 connections.
    CMapComponent c = _client.newMap().getCMapComponentInFocus();
    c.addProposition("water", "is", "liquid");
    c.addProposition("water", "is", "wet");
    return c;
  }

  /** File/Save names and saves the map into its folder; a double click in the Views window reopens it. */
  @Test
  public void aSavedMapReopensFromTheViewsWindow() throws Exception {
    CMapComponent c = waterMap();
    CMapWnd wnd = (CMapWnd) c.getContainingCoreWnd();
    PlaceTree tree = Client.find(_client._views, PlaceTree.class, null);
    SwingUtilities.invokeAndWait(() -> tree.expandRow(0));   // shown before the save: the save shows the map
    Client.choose(wnd, "Save");
    JOptionPane prompt = Client.window(JOptionPane.class);
    // The Save prompt is an option pane whose text field gives the map's name; it is filled on the
    // event thread.
    SwingUtilities.invokeAndWait(() -> Client.find(prompt, JTextField.class, null).setText("water map"));
    Client.click(prompt, "OK");
    // Saving completes asynchronously, so the test polls for both the new title and the saved
    // event before closing the window.
    Client.until(() -> wnd.getTitle().equals("water map") && _heard.contains("CMapMapSavedEvt"));
    SwingUtilities.invokeAndWait(wnd::dispose);

    // Windows open before the double click are recorded, so newMapWnd returns only the window it
    // opens.
    Vector before = Client.windows();
    Client.doubleClick(tree, "water map");
    CMapComponent back = Client.newMapWnd(before).getCMapComponentInFocus();
    assertNotSame(c, back);
    assertEquals("water map", back.getContainingCoreWnd().getTitle());
    ConceptMap map = back.getGraphicalConceptMapRef().getConceptMapRef();
    assertEquals("[water | is | liquid, water | is | wet]", sorted(propositions(map)));
    // 5 nodes are 3 concepts and 2 phrases, joined by 4 connections, as waterMap builds them.
    assertEquals(9, Collections.list(back.getGraphicalEntities()).size());   // 5 nodes, 4 connections
    assertEquals(Client.node(c, "wet").getX(), Client.node(back, "wet").getX());
    assertEquals(Client.node(c, "liquid").getY(), Client.node(back, "liquid").getY());
  }

  /** Export as CXL, import the file: the same nodes, connections, places, styles and resources. */
  @Test
  public void aMapExportedAsCXLImportsTheSame() throws Exception {
    CMapComponent c = waterMap();
    GraphicalNode water = Client.node(c, "water");
    // The style event is filled in by hand with the component, the water node and a stylesheet
    // setting font size 20 under the concept style key, then posted through the core.
    CMapAddStylesEvt style = new CMapAddStylesEvt();
    style._cmapComp = c;
    style._ge = water;
    style._styles = new StyleSheet();
    style._styles.put(GraphicalConcept.getEntityStyleType() + ".text.font.size", new Integer(20));
    _client._core.postModuleEvt(style);
    ResourceInfo ri = c.getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef();
    // A resource link is added to water in the map's own server and project, under a new id; the
    // link read back at the end must be named "water".
    RefactorMod.getRefactorMod().addResourceToNode(c, water, ri.getCachedServerId(), ri.getCachedProjectId(),
                                                   new ObjectId(), "drop", "a drop", new MIMEType("image", "gif"), "water");
    File file = new File(_client._dir, "water.cxl");
    Client.chooseFile((CMapWnd) c.getContainingCoreWnd(), "Export CXL...", file);
    // The test waits until the file has content before reading it.
    Client.until(() -> file.length() > 0);
    String cxl = new String(Files.readAllBytes(file.toPath()), "UTF-8");
    // Labels appear in the CXL as label attributes.
    assertTrue(cxl, cxl.contains("label=\"liquid\""));

    Vector before = Client.windows();
    Client.chooseFile(_client._views, "Import CXL...", file);
    CMapComponent back = Client.newMapWnd(before).getCMapComponentInFocus();
    ConceptMap map = back.getGraphicalConceptMapRef().getConceptMapRef();
    assertEquals("[water | is | liquid, water | is | wet]", sorted(propositions(map)));
    assertEquals(3, map.getNumConcepts());
    GraphicalNode waterBack = Client.node(back, "water");
    assertEquals(water.getX(), waterBack.getX());
    assertEquals(Client.node(c, "wet").getY(), Client.node(back, "wet").getY());
    assertEquals(new Integer(20), waterBack.getStyleSheet().get(GraphicalConcept.getEntityStyleType() + ".text.font.size"));
    // The resource groups of the imported node are polled for, since they can appear after the map
    // window does.
    Client.until(() -> waterBack.getNodeRef().hasResourceGroups());
    ResourceGroup rg = (ResourceGroup) waterBack.getNodeRef().getResourceGroupRefs().nextElement();
    assertEquals("water", ((ResourceLink) rg.getResourceLinkRefs().nextElement()).getResourceName());
  }

  /** File/Import CXL... of a file without positions: the nodes are laid out, none over another. */
  @Test
  public void aCXLMapWithoutPositionsIsLaidOut() throws Exception {
    ResourceManagerMod rm = ResourceManagerMod.getResourceManager();
    // The map names the local server and the local root's resource id, and has no positions: 3
    // concepts and 2 phrases joined by 4 con elements, 5 nodes in all.
    String cxl = "<cmap><content><map-sid>" + rm.getLocalServerId() + "</map-sid><map-pid>"
      + rm.getLocalInfo().getResourceId() + "</map-pid><concept-list><concept id='a' label='rain'/>"
      + "<concept id='b' label='clouds'/><concept id='c' label='sea'/></concept-list><linking-phrase-list>"
      + "<linking-phrase id='d' label='falls from'/><linking-phrase id='e' label='fills'/></linking-phrase-list>"
      + "<relation-list><con id='f' from='a' to='d'/><con id='g' from='d' to='b'/><con id='h' from='a' to='e'/>"
      + "<con id='i' from='e' to='c'/>"
      + "</relation-list></content></cmap>";
    File file = new File(_client._dir, "rain.cxl");
    Files.write(file.toPath(), cxl.getBytes("UTF-8"));
    Vector before = Client.windows();
    Client.chooseFile(_client._views, "Import CXL...", file);
    CMapComponent c = Client.newMapWnd(before).getCMapComponentInFocus();
    Vector boxes = new Vector();
    for (Enumeration e = c.getGraphicalEntities(); e.hasMoreElements(); ) {
      Object ge = e.nextElement();
      if (ge instanceof GraphicalNode)
        boxes.add(((GraphicalNode) ge).getBounds(c.getDrawingContext()));
    }
    assertEquals(5, boxes.size());
    // Each of the 10 pairs of the 5 node rectangles is checked once, j running below i.
    for (int i = 0; i < 5; i++)
      for (int j = 0; j < i; j++)
        assertFalse(boxes.get(i) + " " + boxes.get(j), ((Rectangle) boxes.get(i)).intersects((Rectangle) boxes.get(j)));
  }

  /** File/Import CXL... of a file cut off midway: the failure is shown and no map opens. */
  @Test
  public void aCXLFileCutOffIsNotImported() throws Exception {
    ResourceManagerMod rm = ResourceManagerMod.getResourceManager();
    File file = new File(_client._dir, "cut.cxl");
    // The text stops after the first concept, so the XML is not well formed and the parser must
    // fail.
    Files.write(file.toPath(), ("<cmap><content><map-sid>" + rm.getLocalServerId() + "</map-sid><map-pid>"
      + rm.getLocalInfo().getResourceId() + "</map-pid><concept-list><concept id='a' label='rain'/>").getBytes("UTF-8"));
    Vector before = Client.windows();
    Client.chooseFile(_client._views, "Import CXL...", file);
    JOptionPane message = Client.window(JOptionPane.class);
    assertTrue(String.valueOf(message.getMessage()), String.valueOf(message.getMessage()).contains("SAXParseException"));
    Client.click(message, "OK");
    // Every window shown now must either have been open before or not be a map window.
    for (Object w : Client.windows())
      assertFalse(w instanceof CMapWnd && !before.contains(w));
  }

  /** A CXL exported by another client names a place this client lacks: it is saved into the selected folder. */
  @Test
  public void aCXLFromAnotherPlaceIsSavedInTheSelectedFolder() throws Exception {
    ResourceManagerMod rm = ResourceManagerMod.getResourceManager();
    ObjectId local = rm.getLocalServerId();
    // A folder named "Shared" is made under the local root with the folder MIME type.
    ObjectId shared = rm.createFolder(local, rm.getLocalInfo().getResourceId(), new ResourceInfo("Shared", "", "me",
        "me", new MIMEType("x-nlk-project", "x-nlk-folder"))).getResourceId();
    PlaceTree tree = Client.find(_client._views, PlaceTree.class, null);
    SwingUtilities.invokeAndWait(() -> tree.expandRow(0));
    int[] row = {0};
    // row[0] is an array element so the lambda can change it; each poll steps one row further,
    // wrapping with %, until the row reads "Shared".
    Client.until(() -> tree.getPathForRow(++row[0] % tree.getRowCount()).getLastPathComponent().toString().equals("Shared"));
    SwingUtilities.invokeAndWait(() -> tree.setSelectionRow(row[0] % tree.getRowCount()));
    File file = new File(_client._dir, "other.cxl");
    // map-sid and map-pid are fresh ObjectIds that name no place this client has.
    Files.write(file.toPath(), ("<cmap><content><map-sid>" + new ObjectId() + "</map-sid><map-pid>" + new ObjectId()
      + "</map-pid><concept-list><concept id='a' label='glacier'/></concept-list></content></cmap>").getBytes("UTF-8"));
    Vector before = Client.windows();
    Client.chooseFile(_client._views, "Import CXL...", file);
    CMapWnd wnd = Client.newMapWnd(before);
    // The selection is cleared before Save, yet the map must land in Shared, so the folder chosen
    // when importing is the one used.
    SwingUtilities.invokeAndWait(tree::clearSelection);
    Client.choose(wnd, "Save");
    JOptionPane prompt = Client.window(JOptionPane.class);
    SwingUtilities.invokeAndWait(() -> Client.find(prompt, JTextField.class, null).setText("Imported"));
    Client.click(prompt, "OK");
    Client.until(() -> rm.getFolderTOC(local, shared).size() == 1);
    assertEquals("Imported", ((ResourceInfo) rm.getFolderTOC(local, shared).firstElement()).getResourceName());
  }

  /** File/Export History...: the header row, then one row per recorded change. */
  @Test
  public void theHistoryIsExportedAsCSV() throws Exception {
    CMapComponent c = waterMap();
    File file = new File(_client._dir, "history.csv");
    Client.chooseFile((CMapWnd) c.getContainingCoreWnd(), "Export History...", file);
    Client.until(() -> file.length() > 0);
    List rows = Files.readAllLines(file.toPath());
    // The first line is the column header.
    assertEquals("time,user,step number,event id,action type,entity type,entity id,entity desc", rows.get(0));
    // Each proposition is one step: 2 concepts, a phrase and 2 connections, then a concept, a phrase
    // and 2 connections.
    assertEquals(1 + 9, rows.size());
    // The step number column reads 0 for the first proposition's changes and 1 for the second's;
    // the first row adds water, the last a connection.
    assertTrue(((String) rows.get(1)).matches(".*,0,.*,Add,Concept,.*,'water'"));
    assertTrue(((String) rows.get(9)).matches(".*,1,.*,Add,Connection,.*"));
  }

  /** View/List Views: the outline, the proposition table and the node table, following the map. */
  @Test
  public void theListViewsShowTheMap() throws Exception {
    CMapComponent c = waterMap();
    Client.choose((CMapWnd) c.getContainingCoreWnd(), "List Views");
    CoreDialog views = Client.window(CoreDialog.class);
    JTable props = Client.find(views, PropositionTable.class, null);
    // One row per proposition, with concept, phrase and concept in columns 0 to 2.
    assertEquals(2, props.getRowCount());
    Vector rows = new Vector();
    for (int i = 0; i < 2; i++)
      rows.add(props.getValueAt(i, 0) + " | " + props.getValueAt(i, 1) + " | " + props.getValueAt(i, 2));
    assertEquals("[water | is | liquid, water | is | wet]", sorted(rows));

    JTable nodes = Client.find(views, NodeTable.class, null);
    // 3 concepts and 2 phrases give 5 rows; water has no incoming and two outgoing connections.
    assertEquals(5, nodes.getRowCount());
    for (int i = 0; i < 5; i++)
      if (nodes.getValueAt(i, 0).equals("water"))
        assertEquals("0 in, 2 out", nodes.getValueAt(i, 1) + " in, " + nodes.getValueAt(i, 2) + " out");

    InsertPropositionPanel insert = Client.find(views, InsertPropositionPanel.class, null);
    String[] typed = {"ice", "is", "water"};
    // The panel's first three components are taken as the text fields for concept, phrase and
    // concept, and are filled on the event thread.
    SwingUtilities.invokeAndWait(() -> {
      for (int i = 0; i < 3; i++)
        ((JTextField) insert.getComponent(i)).setText(typed[i]);
    });
    Client.click(insert, "Add");                // the views follow the map
    Client.until(() -> props.getRowCount() == 3);
    // "ice is water" adds a concept ice and a new phrase while reusing water: 5 + 2 = 7 node rows.
    assertEquals(7, nodes.getRowCount());
    JTabbedPane tabs = Client.find(views, JTabbedPane.class, null);
    SwingUtilities.invokeAndWait(() -> tabs.setSelectedIndex(0));
    JTree outline = Client.find(views, JTree.class, null);
    Client.until(() -> outline.getRowCount() > 0);
    assertEquals("ice", outline.getPathForRow(0).getLastPathComponent().toString());
  }

  /**
   * Sorts the caller's vector in place, so contents compare regardless of the map's order.
   */
  static String sorted(Vector v) {
    Collections.sort(v);
    return v.toString();
  }

  /** The propositions of a map as "concept | phrase | concept". */
  static Vector propositions(ConceptMap map) {
    // Each proposition's nodes are joined with " | " in the order getNodes returns them.
    Vector v = new Vector();
    for (Enumeration e = map.getPropositionRefs(); e.hasMoreElements(); ) {
      Node[] nodes = ((Proposition) e.nextElement()).getNodes();
      StringBuffer s = new StringBuffer();
      for (int i = 0; i < nodes.length; i++)
        s.append((i > 0) ? " | " : "").append(nodes[i].getLabel());
      v.addElement(s.toString());
    }
    return v;
  }

  /**
   * Set once in start and shared by every test; the map windows tests open are not closed, except
   * the one the save test disposes.
   */
  private static Client _client;
  private static final Vector _heard = new Vector();
}
