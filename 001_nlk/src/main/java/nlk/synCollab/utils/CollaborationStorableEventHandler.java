/*
 * Works in two directions around the CollaborationMod. Each change of this map comes in as a
 * CMapEvt and leaves as an Action, stamped by the inherited stamp(). Each arrived Action becomes
 * one filled-in CMapEvt request, or null when this map has nothing it applies to. Every request
 * passes through request(), which sets the map, the event id and the member's name. Entities are
 * matched to this map's own by id through local() and ids(), and added entities are built anew
 * through build() and node(). Only handleEntityDrawingAction acts on the map directly rather than
 * returning a request.
 */
package nlk.synCollab.utils;

import core.base.Core;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import nlk.base.Concept;
import nlk.base.Connection;
import nlk.base.ExtPoint;
import nlk.base.ExtVector;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalConnection;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalLinkingPhrase;
import nlk.base.GraphicalNode;
import nlk.base.LinkingPhrase;
import nlk.base.ObjectId;
import nlk.base.StyleSheet;
import nlk.event.cmap.CMapAddEntityCtrlPtEvt;
import nlk.event.cmap.CMapAddStylesEvt;
import nlk.event.cmap.CMapAddVectorOfEntitiesEvt;
import nlk.event.cmap.CMapAddVectorOfNodesToBigNodeEvt;
import nlk.event.cmap.CMapBigNodeExpandedStateChangedEvt;
import nlk.event.cmap.CMapDeleteVectorOfEntitiesEvt;
import nlk.event.cmap.CMapDroppedEntityEvt;
import nlk.event.cmap.CMapDroppedVectorOfEntitiesEvt;
import nlk.event.cmap.CMapEntityDeselectedEvt;
import nlk.event.cmap.CMapEntityEvt;
import nlk.event.cmap.CMapEntitySelectedEvt;
import nlk.event.cmap.CMapEvt;
import nlk.event.cmap.CMapModifyEntityCtrlPtEvt;
import nlk.event.cmap.CMapModifyEntityCtrlPtLocationEvt;
import nlk.event.cmap.CMapModifyEntityTextEvt;
import nlk.event.cmap.CMapModifyVectorOfEntitiesLocationEvt;
import nlk.event.cmap.CMapRemoveEntityCtrlPtEvt;
import nlk.event.cmap.CMapRemoveVectorOfNodesFromBigNodeEvt;
import nlk.event.cmap.CMapReplaceEntityEvt;
import nlk.event.cmap.CMapReverseConnectionDirectionEvt;
import nlk.event.cmap.CMapSelectVectorOfEntitiesEvt;
import nlk.event.cmap.CMapSetBidirectionalValueEvt;
import nlk.event.drawing.DrawingUpdateEvent;
import nlk.synCollab.client.CollaborationMod;
import nlk.util.CMapComponent;
import nlk.util.storableEvents.Action;
import nlk.util.storableEvents.BigNodeAction;
import nlk.util.storableEvents.ConnectionDirectionModifiedAction;
import nlk.util.storableEvents.ControlPointAction;
import nlk.util.storableEvents.EntityAddedAction;
import nlk.util.storableEvents.EntityDeletedAction;
import nlk.util.storableEvents.EntityDeselectedAction;
import nlk.util.storableEvents.EntityDrawingAction;
import nlk.util.storableEvents.EntityLayoutAction;
import nlk.util.storableEvents.EntityModifiedAction;
import nlk.util.storableEvents.EntityReplacedAction;
import nlk.util.storableEvents.EntitySelectedAction;
import nlk.util.storableEvents.StorableEventHandler;

/**
 * Turns the changes of a map under collaboration into Actions that go to the other members, and
 * the Actions that arrive into the requests that make the same changes to this client's map. The
 * entities of an arrived Action are copies; they are found in this client's map by their ids, and
 * entities added are built anew on this map's nodes with the same ids. Each request is made with
 * the CollaborationMod as its module, so that the change it causes is not sent back. A selection
 * of another member is not shown: the map window has one selection, its user's.
 */
public class CollaborationStorableEventHandler extends StorableEventHandler
{
    /**
     * The core argument is not kept. The client name goes to the superclass, and the module is
     * kept as the source of every request built for an arrived Action.
     */
    public CollaborationStorableEventHandler(Core core, CollaborationMod mod, String clientName)
    {
        super(clientName);
        _mod = mod;
    }

    // The changes of this map, as Actions.

    public Action handleCMapEntitySelectedEvt(CMapEntitySelectedEvt evt)
    {
        // Selections leave with this client's user name. handleEntitySelectedAction on the
        // receiving side makes no request for an Action that carries a user name.
        return stamp(new EntitySelectedAction(Action.ENTITY_SELECTED_ACTION_ID, _clientUserName, entities(evt)), evt);
    }

    public Action handleCMapEntityDeselectedEvt(CMapEntityDeselectedEvt evt)
    {
        return stamp(new EntityDeselectedAction(Action.ENTITY_DESELECTED_ACTION_ID, _clientUserName, entities(evt)), evt);
    }

    public Action handleCMapDroppedEntityEvt(CMapDroppedEntityEvt evt)
    {
        // Single and vector drops share dropped(); only the action id differs, and
        // handleEntityModifiedAction treats both ids the same way.
        return dropped(Action.ENTITY_DROPPED_ACTION_ID, evt);
    }

    public Action handleCMapDroppedVectorOfEntitiesEvt(CMapDroppedVectorOfEntitiesEvt evt)
    {
        return dropped(Action.ENTITY_VECTOR_DROPPED_ACTION_ID, evt);
    }

    /** The view of the map was drawn anew. */
    public EntityDrawingAction handleDrawingEvt(DrawingUpdateEvent evt)
    {
        // Carries no entities: the receiving side only redraws its whole view, so nothing more is
        // needed.
        return new EntityDrawingAction(Action.ENTITY_DRAWING_ACTION_ID, _clientUserName, new Vector());
    }

    /** Dropped entities, with the places where they were dropped. */
    private Action dropped(String actionId, CMapEntityEvt evt)
    {
        // Only nodes get a point, in the order they appear. For entities [node A, connection C,
        // node B] the points are [A's x,y; B's x,y], so the list can be shorter than the entities.
        Vector entities = entities(evt);
        ExtVector points = new ExtVector();
        for (int i = 0; i < entities.size(); i++)
            if (entities.elementAt(i) instanceof GraphicalNode)
                points.addElement(new ExtPoint(((GraphicalNode) entities.elementAt(i)).getX(),
                                               ((GraphicalNode) entities.elementAt(i)).getY()));
        // Built as an EntityModifiedAction so that it arrives at handleEntityModifiedAction, which
        // pairs the points with the nodes again after dropping the non-nodes.
        Action action = new EntityModifiedAction(actionId, _clientUserName, entities);
        action.put(POINTS_KEY, points);
        return stamp(action, evt);
    }

    // The Actions of the other members, as requests to this map.

    /** Adds the entities this map does not have yet: its nodes, then the connections between them. */
    public CMapEvt handleEntityAddedAction(EntityAddedAction action, CMapComponent cmp)
    {
        // built maps the id of each entity made here to that entity. It lets a connection find a
        // node that arrives in the same Action and is not yet in this map.
        GraphicalConceptMap gcm = cmp.getGraphicalConceptMapRef();
        Hashtable built = new Hashtable();
        Vector added = new Vector();
        // Pass 0 takes every non-connection and pass 1 takes only connections. This order makes
        // sure the nodes exist in built before any connection looks for its ends.
        for (int pass = 0; pass < 2; pass++)
            for (Enumeration e = action.getVectorOfEntities().elements(); e.hasMoreElements();)
            {
                GraphicalEntity copy = (GraphicalEntity) e.nextElement();
                // Skips entities this map already has and those of the other pass. For a
                // connection in pass 0, true != false holds, so it is skipped; for a concept in
                // pass 1, false != true holds, so it is skipped.
                if (gcm.containsGraphicalEntity(copy.getId()) || ((copy instanceof GraphicalConnection) != (pass == 1)))
                    continue;
                GraphicalEntity ge = build(copy, gcm, built);
                // build() returns null for a connection whose ends are neither in this map nor
                // built, or when building fails; such entities are left out.
                if (ge != null)
                {
                    built.put(ge.getId(), ge);
                    added.addElement(ge);
                }
            }
        // Nothing new to add, for example when the Action repeats entities this map already holds,
        // so no request is made.
        if (added.isEmpty())
            return null;
        CMapAddVectorOfEntitiesEvt evt = (CMapAddVectorOfEntitiesEvt) request(new CMapAddVectorOfEntitiesEvt(_mod), action, cmp);
        evt._vEntities = added;
        evt._ge = (GraphicalEntity) added.firstElement();
        // A missing or non-Boolean TRANSIENT_KEY value counts as false.
        evt._bTransient = Boolean.TRUE.equals(action.get(TRANSIENT_KEY));
        return evt;
    }

    public CMapEvt handleEntityDeletedAction(EntityDeletedAction action, CMapComponent cmp)
    {
        // Only ids this map still holds are kept. When every entity is already gone, no request is
        // made.
        Vector ids = ids(action.getVectorOfEntities(), cmp);
        if (ids.isEmpty())
            return null;
        CMapDeleteVectorOfEntitiesEvt evt = (CMapDeleteVectorOfEntitiesEvt) request(new CMapDeleteVectorOfEntitiesEvt(_mod), action, cmp);
        evt._vEntities = ids;
        return evt;
    }

    /** Text, location (also of dropped entities) and style changes. */
    public CMapEvt handleEntityModifiedAction(EntityModifiedAction action, CMapComponent cmp)
    {
        // The checks run in a fixed order: text, single location, vector location, drops, then
        // styles. The first that matches decides the request. ge comes from the first copy and is
        // null when this map lacks it.
        String id = action.getActionId();
        GraphicalEntity ge = local(action.getVectorOfEntities().firstElement(), cmp);
        if (id.equals(Action.ENTITY_TEXT_MODIFIED_ACTION_ID) && ge instanceof GraphicalNode)
        {
            CMapModifyEntityTextEvt evt = (CMapModifyEntityTextEvt) request(new CMapModifyEntityTextEvt(_mod), action, cmp);
            evt._ge = ge;
            evt._text = (String) action.get(TEXT_KEY);
            return evt;
        }
        // A single point from X_KEY and Y_KEY; move() pairs it with the first copy only, since it
        // stops at the shorter list.
        if (id.equals(Action.ENTITY_LOCATION_MODIFIED_ACTION_ID) && ge != null)
        {
            Vector points = new Vector();
            points.addElement(new ExtPoint(((Integer) action.get(X_KEY)).intValue(), ((Integer) action.get(Y_KEY)).intValue()));
            return move(action, cmp, action.getVectorOfEntities(), points);
        }
        if (id.equals(Action.ENTITY_VECTOR_LOCATION_MODIFIED_ACTION_ID))
            return move(action, cmp, action.getVectorOfEntities(), ((ExtVector) action.get(POINTS_KEY)).getVector());
        if (id.equals(Action.ENTITY_DROPPED_ACTION_ID) || id.equals(Action.ENTITY_VECTOR_DROPPED_ACTION_ID))
        {
            // dropped points are only for the nodes, in their order
            Vector nodes = new Vector();
            for (Enumeration e = action.getVectorOfEntities().elements(); e.hasMoreElements();)
            {
                Object o = e.nextElement();
                if (o instanceof GraphicalNode)
                    nodes.addElement(o);
            }
            return move(action, cmp, nodes, ((ExtVector) action.get(POINTS_KEY)).getVector());
        }
        // Styles are applied for any action id not matched above, provided the Action carries a
        // StyleSheet. Without one, the result is null.
        if (action.get(STYLES_KEY) != null && ge != null)
        {
            CMapAddStylesEvt evt = (CMapAddStylesEvt) request(new CMapAddStylesEvt(_mod), action, cmp);
            evt._ge = ge;
            evt._styles = (StyleSheet) action.get(STYLES_KEY);
            evt._bModifyDefault = Boolean.TRUE.equals(action.get(MODIFY_DEFAULT_KEY));
            return evt;
        }
        return null;
    }

    public CMapEvt handleEntityLayoutAction(EntityLayoutAction action, CMapComponent cmp)
    {
        // A layout carries one point per entity in POINTS_KEY, paired by index in move().
        return move(action, cmp, action.getVectorOfEntities(), ((ExtVector) action.get(POINTS_KEY)).getVector());
    }

    /** Moves the entities of this map that the copies stand for to the points of the same index. */
    private CMapEvt move(Action action, CMapComponent cmp, Vector copies, Vector points)
    {
        // Copies and points are paired by index up to the shorter list. A copy this map lacks is
        // skipped together with its point, which keeps the pairs aligned. For copies [A,B,C],
        // points [p,q,r] and B missing, the request moves A to p and C to r.
        CMapModifyVectorOfEntitiesLocationEvt evt =
            (CMapModifyVectorOfEntitiesLocationEvt) request(new CMapModifyVectorOfEntitiesLocationEvt(_mod), action, cmp);
        evt._vEntities = new Vector();
        evt._vExtPointValues = new Vector();
        for (int i = 0; i < copies.size() && i < points.size(); i++)
            if (local(copies.elementAt(i), cmp) != null)
            {
                evt._vEntities.addElement(local(copies.elementAt(i), cmp));
                evt._vExtPointValues.addElement(points.elementAt(i));
            }
        // No entity found means no request.
        return evt._vEntities.isEmpty() ? null : evt;
    }

    /** A member's own selection, echoed by the service, is selected again; another's is not shown. */
    public CMapEvt handleEntitySelectedAction(EntitySelectedAction action, CMapComponent cmp)
    {
        // A request is made only when the Action carries no user name; any named selection yields
        // null.
        if (action.getClientUserName() != null)
            return null;
        CMapSelectVectorOfEntitiesEvt evt = (CMapSelectVectorOfEntitiesEvt) request(new CMapSelectVectorOfEntitiesEvt(_mod), action, cmp);
        // Only the ids this map holds are selected; the list may be empty.
        evt._vEntities = ids(action.getVectorOfEntities(), cmp);
        return evt;
    }

    /** Another member's selection is not shown, so there is nothing to undo. */
    public CMapEvt handleEntityDeselectedAction(EntityDeselectedAction action, CMapComponent cmp)
    {
        // Always null, since no other member's selection was ever shown here.
        return null;
    }

    public CMapEvt handleEntityReplacedAction(EntityReplacedAction action, CMapComponent cmp)
    {
        // Element 0 is the entity being replaced and element 1 the copy of its replacement. Fewer
        // than two elements, or an element 0 unknown here, gives no request.
        Vector v = action.getVectorOfEntities();
        GraphicalEntity ge = local(v.firstElement(), cmp);
        if (ge == null || v.size() < 2)
            return null;
        CMapReplaceEntityEvt evt = (CMapReplaceEntityEvt) request(new CMapReplaceEntityEvt(_mod), action, cmp);
        evt._ge = ge;
        // Uses an empty built table, so a replacing connection must find both its ends already in
        // this map. Otherwise build() returns null and _geNew is null.
        evt._geNew = build((GraphicalEntity) v.elementAt(1), cmp.getGraphicalConceptMapRef(), new Hashtable());
        return evt;
    }

    public CMapEvt handleControlPointAction(ControlPointAction action, CMapComponent cmp)
    {
        GraphicalEntity ge = local(action.getVectorOfEntities().firstElement(), cmp);
        if (ge == null)
            return null;
        String id = action.getActionId();
        // The kind is chosen by action id: removed, added, or else a change of location. Both add
        // and move take x and y below, while removal needs only the point's index.
        CMapModifyEntityCtrlPtEvt evt = id.equals(Action.CTRL_PT_REMOVED) ? new CMapRemoveEntityCtrlPtEvt(_mod)
                                      : id.equals(Action.CTRL_PT_ADDED) ? new CMapAddEntityCtrlPtEvt(_mod)
                                      : new CMapModifyEntityCtrlPtLocationEvt(_mod);
        // request() fills in the same object it is given, so its result can be ignored here.
        request(evt, action, cmp);
        evt._ge = ge;
        evt._ctrlPt = ((Integer) action.get(CTRL_PT_KEY)).intValue();
        if (evt instanceof CMapModifyEntityCtrlPtLocationEvt)
        {
            ((CMapModifyEntityCtrlPtLocationEvt) evt)._x = ((Integer) action.get(X_KEY)).intValue();
            ((CMapModifyEntityCtrlPtLocationEvt) evt)._y = ((Integer) action.get(Y_KEY)).intValue();
        }
        else if (evt instanceof CMapAddEntityCtrlPtEvt)
        {
            ((CMapAddEntityCtrlPtEvt) evt)._x = ((Integer) action.get(X_KEY)).intValue();
            ((CMapAddEntityCtrlPtEvt) evt)._y = ((Integer) action.get(Y_KEY)).intValue();
        }
        return evt;
    }

    /** Expands or collapses a big node, or puts nodes into it or takes them out. */
    public CMapEvt handleBigNodeAction(BigNodeAction action, CMapComponent cmp)
    {
        // Expansion is handled apart from moving nodes in or out, which needs a big node and
        // member nodes.
        if (action.getActionId().equals(Action.BIG_NODE_EXPANDED_STATE_CHANGED))
        {
            GraphicalEntity ge = local(action.getVectorOfEntities().firstElement(), cmp);
            // the request flips the state, so it is made only when this map's differs
            if (!(ge instanceof GraphicalNode) || Boolean.valueOf(((GraphicalNode) ge).isExpanded()).equals(action.get(EXPANDED_KEY)))
                return null;
            // Example: this map's node is collapsed (false) and EXPANDED_KEY holds TRUE, so they
            // differ and one flip makes them match. A missing EXPANDED_KEY never equals, so the
            // request is made.
            CMapBigNodeExpandedStateChangedEvt evt = (CMapBigNodeExpandedStateChangedEvt) request(new CMapBigNodeExpandedStateChangedEvt(_mod), action, cmp);
            evt._ge = ge;
            return evt;
        }
        // BIG_NODE_KEY holds a copy of the big node; local() turns a missing or non-entity value
        // into null.
        GraphicalEntity bigNode = local(action.get(BIG_NODE_KEY), cmp);
        Vector nodes = ids(action.getVectorOfEntities(), cmp);
        if (!(bigNode instanceof GraphicalNode) || nodes.isEmpty())
            return null;
        if (action.getActionId().equals(Action.VECTOR_OF_NODES_ADDED_TO_BIG_NODES))
        {
            CMapAddVectorOfNodesToBigNodeEvt evt = (CMapAddVectorOfNodesToBigNodeEvt) request(new CMapAddVectorOfNodesToBigNodeEvt(_mod), action, cmp);
            evt._geBigNode = (GraphicalNode) bigNode;
            evt._vNodes = nodes;
            return evt;
        }
        // Any action id other than the added one is taken as removal of the nodes from the big
        // node.
        CMapRemoveVectorOfNodesFromBigNodeEvt evt = (CMapRemoveVectorOfNodesFromBigNodeEvt) request(new CMapRemoveVectorOfNodesFromBigNodeEvt(_mod), action, cmp);
        evt._geBigNode = (GraphicalNode) bigNode;
        evt._vNodes = nodes;
        return evt;
    }

    public CMapEvt handleConnectionDirectionModifiedAction(ConnectionDirectionModifiedAction action, CMapComponent cmp)
    {
        GraphicalEntity ge = local(action.getVectorOfEntities().firstElement(), cmp);
        if (ge == null)
            return null;
        // A reversal only flips direction; otherwise the action's bidirectional value is set
        // outright.
        if (action.getActionId().equals(Action.CONNECTION_REVERSED_DIRECTION_ACTION_ID))
        {
            CMapReverseConnectionDirectionEvt evt = (CMapReverseConnectionDirectionEvt) request(new CMapReverseConnectionDirectionEvt(_mod), action, cmp);
            evt._ge = ge;
            return evt;
        }
        CMapSetBidirectionalValueEvt evt = (CMapSetBidirectionalValueEvt) request(new CMapSetBidirectionalValueEvt(_mod), action, cmp);
        evt._ge = ge;
        evt._bidirectional = action._biDirectionalValue;
        return evt;
    }

    /** Another member's view was drawn anew: this one is too. */
    public void handleEntityDrawingAction(EntityDrawingAction action, CMapComponent cmp)
    {
        // Acts at once instead of returning a request, so the redraw does not go through the
        // module.
        cmp.redrawAll();
    }

    /** Fills in a request to this map for an Action: the map, the action's id and its member's name. */
    private static CMapEvt request(CMapEvt evt, Action action, CMapComponent cmp)
    {
        evt._cmapComp = cmp;
        // Takes the event id, not the action id, as the request's action id.
        evt._actionId = action.getEventId();
        // The member's name, which may be null, as for a selection that is to be selected again.
        evt._name = action.getClientUserName();
        return evt;
    }

    /** The entity of this map with the id of the copy, or null. */
    private static GraphicalEntity local(Object copy, CMapComponent cmp)
    {
        GraphicalConceptMap gcm = cmp.getGraphicalConceptMapRef();
        // Anything that is not a GraphicalEntity, including null, gives null, as does an id this
        // map lacks.
        if (!(copy instanceof GraphicalEntity) || !gcm.containsGraphicalEntity(((GraphicalEntity) copy).getId()))
            return null;
        try
        {
            // A failing lookup also gives null, so callers handle one case.
            return gcm.getGraphicalEntityRef(((GraphicalEntity) copy).getId());
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /** The ids of the copies whose entities this map has. */
    private static Vector ids(Vector copies, CMapComponent cmp)
    {
        // Returns ids, not entities, and keeps the copies' order.
        Vector ids = new Vector();
        for (int i = 0; i < copies.size(); i++)
            if (local(copies.elementAt(i), cmp) != null)
                ids.addElement(((GraphicalEntity) copies.elementAt(i)).getId());
        return ids;
    }

    /**
     * A concept, linking phrase or connection like the copy, with the same ids, made for this map:
     * a connection joins the nodes of this map (or of built) with its copy's ids. Other entities are
     * taken as they came. Null for a connection whose nodes are missing.
     */
    private static GraphicalEntity build(GraphicalEntity copy, GraphicalConceptMap gcm, Hashtable built)
    {
        try
        {
            GraphicalEntity ge;
            // Nodes are made fresh from the label, place and input size. Both the model node's id
            // and, below, the graphical id are set to the copy's, so later Actions find them by
            // id.
            if (copy instanceof GraphicalConcept || copy instanceof GraphicalLinkingPhrase)
            {
                GraphicalNode from = (GraphicalNode) copy;
                String label = from.getNodeLabel();
                GraphicalNode gn;
                if (copy instanceof GraphicalConcept)
                    gn = new GraphicalConcept(new Concept(label));
                else
                    gn = new GraphicalLinkingPhrase(new LinkingPhrase(label));
                gn.setX(from.getX());
                gn.setY(from.getY());
                gn.setWidth(from.getInputWidth());
                gn.setHeight(from.getInputHeight());
                gn.getNodeRef().setIdToNewId(from.getNodeRef().getId());
                ge = gn;
            }
            else if (copy instanceof GraphicalConnection)
            {
                GraphicalConnection from = (GraphicalConnection) copy;
                // Each end is looked up first among the entities built for this Action, then in
                // this map.
                GraphicalNode first = node(from.getFirstGraphicalNodeRef(), gcm, built);
                GraphicalNode second = node(from.getSecondGraphicalNodeRef(), gcm, built);
                if (first == null || second == null)
                    return null;
                // The model connection joins this map's model nodes, not the copies', and takes
                // the copy's id and direction.
                Connection c = new Connection(first.getNodeRef(), second.getNodeRef());
                c.setIdToNewId(from.getConnectionRef().getId());
                c.setBidirectional(from.getConnectionRef().isBidirectional());
                GraphicalConnection gc = new GraphicalConnection(c);
                gc.setFirstGraphicalNodeRef(first);
                gc.setSecondGraphicalNodeRef(second);
                ge = gc;
            }
            else
                return copy;
            ge.setIdToNewId(copy.getId());
            // A null style sheet on the copy leaves the new entity's own style in place.
            if (copy.getStyleSheet() != null)
                ge.setStyleSheet(copy.getStyleSheet());
            return ge;
        }
        catch (Exception e)
        {
            // Any failure while building is printed and yields null, which handleEntityAddedAction
            // skips.
            e.printStackTrace();
            return null;
        }
    }

    private static GraphicalNode node(GraphicalNode copy, GraphicalConceptMap gcm, Hashtable built) throws Exception
    {
        // A connection with a missing end gives null here, so build() returns null for it.
        if (copy == null)
            return null;
        // A node built for this Action is returned before this map is asked, since this map does
        // not hold it yet.
        if (built.containsKey(copy.getId()))
            return (GraphicalNode) built.get(copy.getId());
        return gcm.containsGraphicalEntity(copy.getId()) ? (GraphicalNode) gcm.getGraphicalEntityRef(copy.getId()) : null;
    }

    /**
     * Given as the module of every request, so the changes those requests cause are told apart
     * from the user's own.
     */
    private final CollaborationMod _mod;
}
