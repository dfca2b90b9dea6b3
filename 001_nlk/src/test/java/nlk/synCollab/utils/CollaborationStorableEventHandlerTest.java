/*
 * Tests the round trip of a collaborative edit between two members, using one handler named Ann. A
 * map event becomes an Action, and the Action passes through Java serialization as if sent.
 * Handling it against Bob's deserialized copy of the map then yields the request event that would
 * apply the change there. The fields build Ann's map with one concept. copy() snapshots that map,
 * so entities added before copy() exist on both sides with equal ids but as different objects.
 * in() maps one of Ann's entities to Bob's by that id.
 */
package nlk.synCollab.utils;

import static org.junit.Assert.*;

import core.base.Core;

import java.nio.file.Files;
import java.util.Vector;

import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.Connection;
import nlk.base.ExtPoint;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalConnection;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalLinkingPhrase;
import nlk.base.GraphicalNode;
import nlk.base.LinkingPhrase;
import nlk.event.cmap.CMapAddVectorOfEntitiesEvt;
import nlk.event.cmap.CMapDeleteVectorOfEntitiesEvt;
import nlk.event.cmap.CMapDroppedVectorOfEntitiesEvt;
import nlk.event.cmap.CMapEntityLocationModifiedEvt;
import nlk.event.cmap.CMapEntitySelectedEvt;
import nlk.event.cmap.CMapEvt;
import nlk.event.cmap.CMapModifyVectorOfEntitiesLocationEvt;
import nlk.event.cmap.CMapSelectVectorOfEntitiesEvt;
import nlk.event.cmap.CMapVectorOfEntitiesAddedEvt;
import nlk.event.cmap.CMapVectorOfEntitiesDeletedEvt;
import nlk.synCollab.client.CollaborationMod;
import nlk.synCollab.common.ExtSerByteArray;
import nlk.util.CMapComponent;
import nlk.util.CMapSettings;
import nlk.util.storableEvents.Action;
import nlk.util.storableEvents.EntityAddedAction;
import nlk.util.storableEvents.EntityDeletedAction;
import nlk.util.storableEvents.EntityModifiedAction;
import nlk.util.storableEvents.EntitySelectedAction;

import org.junit.Test;

/** A change of one member's map becomes an Action, and the Action the request that makes it on another's copy. */
public class CollaborationStorableEventHandlerTest {

  /**
   * The module that the handler puts on the requests it builds, checked below by identity.
   */
  private final CollaborationMod mod = new CollaborationMod();
  /**
   * The requests this handler builds carry the name Ann.
   */
  private final CollaborationStorableEventHandler ann = new CollaborationStorableEventHandler(null, mod, "Ann");
  private final ConceptMap map = new ConceptMap();
  private final GraphicalConceptMap view = new GraphicalConceptMap(map);
  /**
   * Declared after map and view because field initializers run in order and concept() adds to both
   * of them; placed at y = 10.
   */
  private final GraphicalConcept water = concept("water", 10);

  /**
   * Adds the concept to the model and its graphical entity to the view, so a later copy() includes
   * it. Checked exceptions become unchecked so the method can run in a field initializer.
   */
  private GraphicalConcept concept(String label, int y) {
    try {
      Concept c = new Concept(label);
      map.addConceptRef(c);
      GraphicalConcept gc = new GraphicalConcept(c);
      gc.setY(y);
      view.addGraphicalEntityRef(gc);
      return gc;
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  /** Bob's copy of the map, as a member that joins receives it. */
  private CMapComponent copy() throws Exception {
    // The serialization round trip gives Bob entities with Ann's ids but not her objects, which
    // the assertSame checks below depend on.
    ConceptMap bobs = (ConceptMap) new ExtSerByteArray(map).getDeserializedObject();
    // Each copy gets its own settings folder in a new temporary directory.
    Core core = new Core(new CMapSettings(Files.createTempDirectory("bob").toString()));
    // Bob's view is taken as the first graphical representation of the copied model.
    return new CMapComponent(core, null, (GraphicalConceptMap) bobs.getGraphicalRepRefs().nextElement());
  }

  /** The action as it arrives at the other member. */
  private static Action sent(Action a) throws Exception {
    // Serializing the action too means the handler cannot rely on it sharing objects with Ann's
    // map.
    return (Action) new ExtSerByteArray(a).getDeserializedObject();
  }

  private static GraphicalEntity in(CMapComponent c, GraphicalEntity ge) throws Exception {
    // Looks up by id, because after copying the two maps share ids but no objects.
    return c.getGraphicalConceptMapRef().getGraphicalEntityRef(ge.getId());
  }

  @Test
  public void addedEntitiesAreBuiltOnTheOtherMapsNodes() throws Exception {
    CMapComponent bob = copy();
    // Made after copy() and never added to Ann's map, so Bob has neither this phrase nor the
    // connection.
    GraphicalLinkingPhrase is = new GraphicalLinkingPhrase(new LinkingPhrase("is"));
    GraphicalConnection c1 = new GraphicalConnection(new Connection(water.getNodeRef(), is.getNodeRef()));
    c1.setFirstGraphicalNodeRef(water);
    c1.setSecondGraphicalNodeRef(is);
    CMapVectorOfEntitiesAddedEvt added = new CMapVectorOfEntitiesAddedEvt();
    added._vEntities = new Vector();
    added._vEntities.addElement(c1);     // the connection comes first: the nodes are made before it
    added._vEntities.addElement(is);

    Action action = sent(ann.handleCMapEntityAddedEvt(added));
    assertTrue(action instanceof EntityAddedAction);
    // Applied to Bob's map, the action becomes an add request from mod, for Bob's component, in
    // Ann's name.
    CMapAddVectorOfEntitiesEvt request = (CMapAddVectorOfEntitiesEvt) ann.handleEntityAddedAction((EntityAddedAction) action, bob);
    assertSame(mod, request.getOriginatingModule());
    assertSame(bob, request._cmapComp);
    assertEquals("Ann", request._name);
    assertEquals(2, request._vEntities.size());
    // The request lists the phrase before the connection, which reverses the order of the event.
    GraphicalNode phrase = (GraphicalNode) request._vEntities.elementAt(0);
    GraphicalConnection link = (GraphicalConnection) request._vEntities.elementAt(1);
    assertEquals(is.getId(), phrase.getId());
    assertEquals(is.getNodeRef().getId(), phrase.getNodeRef().getId());
    assertEquals("is", phrase.getNodeLabel());
    assertEquals(c1.getId(), link.getId());
    assertEquals(c1.getConnectionRef().getId(), link.getConnectionRef().getId());
    // The connection is rebuilt onto Bob's own water, both graphically and in the model, while its
    // second end is the newly made phrase's node.
    assertSame(in(bob, water), link.getFirstGraphicalNodeRef());
    assertSame(((GraphicalNode) in(bob, water)).getNodeRef(), link.getConnectionRef().getFirstNodeRef());
    assertSame(phrase.getNodeRef(), link.getConnectionRef().getSecondNodeRef());

    // what the map has already is not added twice
    bob.getGraphicalConceptMapRef().addGraphicalEntityRef(phrase);
    bob.getGraphicalConceptMapRef().addGraphicalEntityRef(link);
    // Once Bob's map holds both entities, handling the same action again yields no request.
    assertNull(ann.handleEntityAddedAction((EntityAddedAction) action, bob));
  }

  @Test
  public void changesFindTheOtherMapsEntitiesById() throws Exception {
    CMapComponent bob = copy();
    // A single location change that moves water to (5, 6).
    CMapEntityLocationModifiedEvt one = new CMapEntityLocationModifiedEvt();
    one._ge = water;
    one._x = 5;
    one._y = 6;
    CMapModifyVectorOfEntitiesLocationEvt move = (CMapModifyVectorOfEntitiesLocationEvt)
        ann.handleEntityModifiedAction((EntityModifiedAction) sent(ann.handleCMapEntityModifiedEvt(one)), bob);
    // The move request names Bob's water object, not Ann's, and has the new point at the same
    // index.
    assertEquals("[" + in(bob, water) + "]", move._vEntities.toString());
    assertEquals(new ExtPoint(5, 6), move._vExtPointValues.elementAt(0));

    CMapVectorOfEntitiesDeletedEvt deleted = new CMapVectorOfEntitiesDeletedEvt();
    deleted._vEntities = new Vector();
    deleted._vEntities.addElement(water);
    // This concept was never in the map, so Bob has no entity with its id.
    deleted._vEntities.addElement(new GraphicalConcept(new Concept("never shared")));
    CMapDeleteVectorOfEntitiesEvt delete = (CMapDeleteVectorOfEntitiesEvt)
        ann.handleEntityDeletedAction((EntityDeletedAction) sent(ann.handleCMapEntityDeletedEvt(deleted)), bob);
    // Only water remains, named by its id; the unknown entity is left out and the request is still
    // made.
    assertEquals("[" + water.getId() + "]", delete._vEntities.toString());
  }

  @Test
  public void onlyAMembersOwnSelectionIsSelectedAgain() throws Exception {
    CMapComponent bob = copy();
    CMapEntitySelectedEvt selected = new CMapEntitySelectedEvt();
    selected._ge = water;
    EntitySelectedAction action = (EntitySelectedAction) sent(ann.handleCMapEntitySelectedEvt(selected));
    // The action still carries Ann's name, and Ann's own handler returns no selection for it.
    assertNull(ann.handleEntitySelectedAction(action, bob));
    action.setClientUserName(null);      // its own echo, as CollaborationClient marks it
    // With the name cleared, the same action gives a select request for water by id.
    CMapEvt select = ann.handleEntitySelectedAction(action, bob);
    assertEquals("[" + water.getId() + "]", ((CMapSelectVectorOfEntitiesEvt) select)._vEntities.toString());
  }

  @Test
  public void droppedNodesKeepTheirPlacesBesideAConnection() throws Exception {
    // Made before copy() so that Bob's map has ice too; placed at y = 30.
    GraphicalConcept ice = concept("ice", 30);
    CMapComponent bob = copy();
    CMapDroppedVectorOfEntitiesEvt dropped = new CMapDroppedVectorOfEntitiesEvt();
    dropped._vEntities = new Vector();
    // The connection is not in the map, and the move request below has no entry for it.
    dropped._vEntities.addElement(new GraphicalConnection(new Connection(water.getNodeRef(), ice.getNodeRef())));
    dropped._vEntities.addElement(water);
    dropped._vEntities.addElement(ice);
    CMapModifyVectorOfEntitiesLocationEvt move = (CMapModifyVectorOfEntitiesLocationEvt)
        ann.handleEntityModifiedAction((EntityModifiedAction) sent(ann.handleCMapDroppedVectorOfEntitiesEvt(dropped)), bob);
    // Only the two nodes come back, as Bob's objects and in the order they had in the drop.
    assertEquals("[" + in(bob, water) + ", " + in(bob, ice) + "]", move._vEntities.toString());
    // Ice keeps its own place, its x and y = 30, so the dropped nodes are not moved onto one
    // point.
    assertEquals(new ExtPoint(ice.getX(), 30), move._vExtPointValues.elementAt(1));
  }
}
