package nlk.cmap;

import static org.junit.Assert.*;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;

import nlk.base.ConceptMap;
import nlk.base.GraphicalNode;
import nlk.base.Node;
import nlk.base.Proposition;
import nlk.event.cmap.CMapEvt;
import nlk.util.CMapComponent;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The map window's jobs, from the client as ./run client starts it. */
public class CMapModTest {

  @BeforeClass
  public static void start() throws Exception {
    _client = new Client();
    _client._core.registerForModuleEvt(null, new CMapEvt(), new CMapModTest(), "heard", 1);
  }

  @AfterClass
  public static void stop() {
    _client.stop();
  }

  public void heard(CMapEvt evt) {
    _heard.addElement(evt.getClass().getSimpleName());
  }

  /** A new map; concepts, a linking phrase between two, labels, selecting, moving and deleting. */
  @Test
  public void theUserEditsANewMap() throws Exception {
    CMapWnd wnd = _client.newMap();
    CMapComponent c = wnd.getCMapComponentInFocus();
    ConceptMap map = c.getGraphicalConceptMapRef().getConceptMapRef();
    assertEquals("Untitled", wnd.getTitle());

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

    GraphicalNode water = (GraphicalNode) c.getGraphicalConceptMapRef().getGraphicalEntityAt(c.getDrawingContext(), 100, 100);
    assertEquals("water", water.getNodeLabel());
    int x = water.getX();
    Client.click(c, 100, 100, 1);
    assertTrue(c.isSelected(water));
    assertTrue(_heard.contains("CMapEntitySelectedEvt"));
    Client.drag(c, 100, 100, 300, 120, 0);
    assertEquals(x + 200, water.getX());
    assertTrue(_heard.contains("CMapVectorOfEntitiesLocationModifiedEvt"));

    Client.click(c, 100, 300, 1);
    assertFalse(c.isSelected(water));
    Client.key(c, KeyEvent.VK_DELETE);
    assertEquals(1, map.getNumConcepts());
    assertEquals(1, Collections.list(map.getConnectionRefs()).size());   // water -> is stays
    assertEquals("[]", propositions(map).toString());
    assertTrue(_heard.contains("CMapPropositionDeletedEvt"));
    assertTrue(_heard.contains("CMapVectorOfEntitiesDeletedEvt"));
    assertSame(water.getNodeRef(), map.getConceptRefs().nextElement());
  }

  /** The propositions of a map as "concept | phrase | concept". */
  static Vector propositions(ConceptMap map) {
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

  private static Client _client;
  private static final Vector _heard = new Vector();
}
