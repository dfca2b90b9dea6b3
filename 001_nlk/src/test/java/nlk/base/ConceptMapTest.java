/*
 * Tests the concept map model together with its graphical view: proposition derivation, nesting,
 * layout bounds, copies, serialization, turning ids back into references, and parsing local
 * styles. The helpers add each model object to map and its graphical rep to view, so
 * GraphicalNode.repIn can find the rep of a node in that view. waterMap builds two propositions
 * that share one linking phrase. makeConsistent is called after a map is built, cloned or read
 * back, before its propositions or connections are read.
 */
package nlk.base;

import static org.junit.Assert.*;

import java.awt.Rectangle;
import java.awt.font.TextAttribute;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;

/**
 * The rules of the map model: propositions, nested nodes, copies, storage, local styles.
 */
public class ConceptMapTest
{
    /**
     * JUnit makes a new instance for each test method, so every test starts with an empty map and
     * view.
     */
    private ConceptMap map = new ConceptMap();
    private GraphicalConceptMap view = new GraphicalConceptMap(map);

    private Concept concept(String label, int x) throws Exception
    {
        Concept c = new Concept(label);
        map.addConceptRef(c);
        GraphicalConcept gc = new GraphicalConcept(c);
        // Only x is set here. aStoredMapComesBack expects water's x of 10 to survive a round trip.
        gc.setX(x);
        view.addGraphicalEntityRef(gc);
        return c;
    }

    private LinkingPhrase phrase(String label) throws Exception
    {
        LinkingPhrase lp = new LinkingPhrase(label);
        map.addLinkingPhraseRef(lp);
        view.addGraphicalEntityRef(new GraphicalLinkingPhrase(lp));
        return lp;
    }

    private Connection connect(Node a, Node b) throws Exception
    {
        Connection c = new Connection(a, b);
        map.addConnectionRef(c);
        GraphicalConnection gc = new GraphicalConnection(c);
        // The connection's two ends are set to the nodes' reps in this view.
        // aConnectionWhoseNodesAreNotSetIsLeftOutOfTheLayout adds one without them.
        gc.setFirstGraphicalNodeRef(GraphicalNode.repIn(a, view));
        gc.setSecondGraphicalNodeRef(GraphicalNode.repIn(b, view));
        view.addGraphicalEntityRef(gc);
        return c;
    }

    /** water -> is -> liquid, water -> is -> wet. */
    private void waterMap() throws Exception
    {
        Concept water = concept("water", 10), liquid = concept("liquid", 200), wet = concept("wet", 300);
        LinkingPhrase is = phrase("is");
        connect(water, is);
        connect(is, liquid);
        connect(is, wet);
        map.makeConsistent();
    }

    private static Vector texts(Enumeration e)
    {
        Vector v = new Vector();
        while (e.hasMoreElements())
            v.add(e.nextElement().toString());
        return v;
    }

    @Test
    public void propositionsAreDerivedFromPaths() throws Exception
    {
        waterMap();
        // Each proposition reads as its labels joined by " | ", for example "water | is | liquid".
        Vector props = texts(map.getPropositionRefs());
        assertEquals(2, props.size());
        assertTrue(props.contains("water | is | liquid"));
        assertTrue(props.contains("water | is | wet"));
        Proposition p = (Proposition) map.getPropositionRefs().nextElement();
        // A proposition holds three nodes: concept, linking phrase, concept.
        assertEquals(3, p.getNodes().length);
        assertTrue(map.containsPropositionRef(p.getId()));
    }

    @Test
    public void aBrokenPathIsNoProposition() throws Exception
    {
        Concept a = concept("a", 0), b = concept("b", 0), c = concept("c", 0);
        Vector path = new Vector();
        // The second connection starts at c, not at b where the first one ends. The path is
        // broken, so the Proposition constructor must throw.
        path.add(new Connection(a, b));
        path.add(new Connection(c, a));
        try {
            new Proposition(path);
            fail();
        } catch (nlk.exception.InvalidParameterXcp expected) {
        }
    }

    @Test
    public void nestingRefusesLoops() throws Exception
    {
        Concept outer = concept("outer", 0), inner = concept("inner", 0);
        outer.addNodeToBigNode(inner);
        assertTrue(outer.isBigNode());
        assertSame(outer, inner.getParentBigNodeRef());
        try {
            // inner already sits inside outer, so nesting outer in inner would make a loop and is
            // refused.
            inner.addNodeToBigNode(outer);
            fail("a node was nested in a node it holds");
        } catch (IllegalArgumentException expected) {
        }
        try {
            outer.addNodeToBigNode(outer);
            fail("a node was nested in itself");
        } catch (IllegalArgumentException expected) {
        }
        GraphicalNode outerRep = GraphicalNode.repIn(outer, view);
        GraphicalNode innerRep = GraphicalNode.repIn(inner, view);
        // A nested node is hidden while its holder is collapsed and shown once it is expanded.
        assertFalse(innerRep.isVisible());
        outerRep.setExpandedStatus(true);
        assertTrue(innerRep.isVisible());
        DrawingContext dc = new DrawingContext();
        // An expanded holder's bounds enclose the bounds of the node it holds.
        assertTrue(outerRep.getBounds(dc).contains(innerRep.getBounds(dc)));
        outer.removeNodeFromBigNode(inner.getId());
        assertFalse(outer.isBigNode());
        assertNull(inner.getParentBigNodeRef());
        // Removing the last nested node also collapses the holder.
        assertFalse(outerRep.isExpanded());
    }

    @Test
    public void aConnectionWhoseNodesAreNotSetIsLeftOutOfTheLayout() throws Exception
    {
        Concept rain = concept("rain", 10), sea = concept("sea", 200);
        // This connection is added to the view only, with no ends set. The view's bounds are
        // expected to be the two nodes' union, so it adds nothing.
        view.addGraphicalEntityRef(new GraphicalConnection(new Connection(rain, sea)));
        DrawingContext dc = new DrawingContext();
        Rectangle both = GraphicalNode.repIn(rain, view).getBounds(dc).union(GraphicalNode.repIn(sea, view).getBounds(dc));
        assertEquals(both, view.getBounds(dc));
    }

    @Test
    public void copiesGetNewIds() throws Exception
    {
        waterMap();
        Concept water = (Concept) GraphicalNode.repIn(firstConcept("water"), view).getEntityRef();
        GraphicalConcept gc = (GraphicalConcept) GraphicalNode.repIn(water, view);
        // A copy gets a new id for both the graphical concept and its concept, keeps the label,
        // and has its own style sheet. The new concept starts with no graphical reps.
        GraphicalConcept copy = (GraphicalConcept) gc.copyForGUICutCopyPaste(null);
        assertNotEquals(gc.getId(), copy.getId());
        assertNotEquals(water.getId(), copy.getConceptRef().getId());
        assertEquals("water", copy.getNodeLabel());
        assertNotSame(gc.getStyleSheet(), copy.getStyleSheet());
        assertEquals(0, copy.getConceptRef().getNumGraphicalReps());

        // Unlike serialization, a clone gives every concept a new id, and each points back to the
        // clone.
        ConceptMap clone = (ConceptMap) map.clone(new Hashtable());
        assertNotEquals(map.getId(), clone.getId());
        Concept cloned = null;
        for (Enumeration e = clone.getConceptRefs(); e.hasMoreElements();) {
            Concept c = (Concept) e.nextElement();
            assertNotEquals(water.getId(), c.getId());
            assertSame(c, clone.getConceptRef(c.getId()));
            assertSame(clone, c.getConceptMapRef());
            if (c.getLabel().equals("water"))
                cloned = c;
        }
        clone.makeConsistent();
        // water's outgoing connection leads to the cloned "is" phrase, and that connection belongs
        // to the clone, not the original.
        Connection out = (Connection) cloned.getOutgoingConnectionRefs().nextElement();
        assertSame(clone, out.getConceptMapRef());
        assertTrue(clone.containsLinkingPhraseRef(out.getSecondNodeRef().getId()));
    }

    private Concept firstConcept(String label)
    {
        for (Enumeration e = map.getConceptRefs(); e.hasMoreElements();) {
            Concept c = (Concept) e.nextElement();
            if (c.getLabel().equals(label))
                return c;
        }
        return null;
    }

    @Test
    public void aStoredMapComesBack() throws Exception
    {
        waterMap();
        GraphicalConcept water = (GraphicalConcept) GraphicalNode.repIn(firstConcept("water"), view);
        water.setY(42);
        water.getStyleSheet().put(GraphicalConcept.getEntityStyleType() + ".text.font.size", new Integer(20));
        water.getStyleSheet().setName("big");
        ResourceInfo ri = new ResourceInfo(map, "my map", "a test", "me", "me", new MIMEType("x-cmap", "x-storable"));
        ri.addKeyword("water");

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(map);
        out.writeObject(ri);
        out.close();
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        ConceptMap back = (ConceptMap) in.readObject();
        ResourceInfo riBack = (ResourceInfo) in.readObject();
        // After reading a map back, makeConsistent runs before its propositions are read.
        back.makeConsistent();

        // Unlike a clone, serialization keeps the map's id and its concepts' ids.
        assertEquals(map.getId(), back.getId());
        assertEquals(3, back.getNumConcepts());
        Vector props = texts(back.getPropositionRefs());
        assertTrue(props.contains("water | is | liquid"));
        GraphicalConceptMap viewBack = (GraphicalConceptMap) back.getGraphicalRepRefs().nextElement();
        Concept waterBack = back.getConceptRef(water.getConceptRef().getId());
        GraphicalConcept gcBack = (GraphicalConcept) GraphicalNode.repIn(waterBack, viewBack);
        assertEquals(10, gcBack.getX());
        assertEquals(42, gcBack.getY());
        assertEquals(new Integer(20), gcBack.getStyleSheet().get(GraphicalConcept.getEntityStyleType() + ".text.font.size"));
        assertEquals("big", gcBack.getStyleSheet().getName());
        // Seven entities: three concepts, one linking phrase and three connections.
        assertEquals(7, texts(viewBack.getGraphicalEntityRefs()).size());

        // The filename is the resource name with ".cmap" appended.
        assertEquals("my map.cmap", riBack.getFilename());
        assertEquals(map.getId(), riBack.getResourceId());
        assertEquals("water", riBack.getKeywords().elementAt(0));
    }

    @Test
    public void idCopiesTurnBackIntoReferences() throws Exception
    {
        Concept c = concept("picture", 0);
        ResourceGroup rg = new ResourceGroup("image");
        c.addResourceGroupRef(rg);
        GraphicalResourceGroup grg = new GraphicalResourceGroup(rg, GraphicalNode.repIn(c, view));
        view.addGraphicalEntityRef(grg);
        MIMEType gif = new MIMEType("image", "gif");
        ResourceLink rl = new ResourceLink(new ResourceReference(new ObjectId(), new ObjectId(), new ObjectId()),
                                           "pic", "", "pic", gif, null);
        GraphicalResourceLink grl = new GraphicalResourceLink(rl, grg, gif);
        view.addGraphicalEntityRef(grl);

        // The copy holds ids in place of references, so it can be serialized on its own.
        // ConvertIDsToRefs then looks the ids up in a table keyed by each id's string, and links
        // the copy to the live group and view.
        GraphicalResourceLink copy = (GraphicalResourceLink) grl.CloneConvertRefsToIDsAndAddToHT(new Hashtable());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(copy);
        out.close();
        GraphicalResourceLink back = (GraphicalResourceLink) new ObjectInputStream(
                new ByteArrayInputStream(bytes.toByteArray())).readObject();
        Hashtable refs = new Hashtable();
        refs.put(grg.getId().toString(), grg);
        refs.put(view.getId().toString(), view);
        back.ConvertIDsToRefs(refs, null);

        assertEquals(grl.getId(), back.getId());
        assertSame(view, back.getGraphicalContainerRef());
        assertSame(grg, back.getGraphicalResourceGroupRef());
        assertEquals("pic", back.getResourceLinkRef().getResourceName());
        assertEquals(gif, back.getMIMETypeRef());
    }

    @Test
    public void localStylesReadTheirOwnText()
    {
        // Each spec is start|end|attribute|value. For "2|4|FOREGROUND|#ffff0000", _endIndex is 4,
        // the attribute is FOREGROUND and the colour's red is 255.
        String[] specs = {"0|5|SIZE|12.0", "2|4|FOREGROUND|#ffff0000", "1|3|WEIGHT|2.0", "0|1|FAMILY|Serif"};
        for (int i = 0; i < specs.length; i++) {
            LocalStyleInfo ls = new LocalStyleInfo(specs[i]);
            assertEquals(specs[i], ls.toString());
            // equals also accepts the spec string, and toString gives back the same text.
            assertTrue(ls.equals(specs[i]));
        }
        LocalStyleInfo color = new LocalStyleInfo(specs[1]);
        assertEquals(TextAttribute.FOREGROUND, color._attrib);
        assertEquals(255, ((ExtColor) color._value).getRed());
        assertEquals(4, color._endIndex);
    }
}
