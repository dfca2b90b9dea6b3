/*
 * Turns map change events into storable Action objects, one per call. Each handler picks an Action
 * subclass and an action id constant from the event's runtime type, takes the entities through
 * entities(), and stores the change's values under the key constants. It then passes the action
 * through stamp, which sets the id of the event. handleCMapEntityModifiedEvt hands style,
 * control-point and big-node events to their own handlers before it tests for text or location
 * changes. The only state is the user name, which is given to every action built.
 */
package nlk.util.storableEvents;

import java.util.Enumeration;
import java.util.Vector;

import nlk.base.ExtPoint;
import nlk.base.ExtVector;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalConnection;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalNode;
import nlk.event.cmap.CMapBidirectionalValueChangedEvt;
import nlk.event.cmap.CMapBigNodeChildrenModifiedEvt;
import nlk.event.cmap.CMapBigNodeExpandedStateChangedEvt;
import nlk.event.cmap.CMapConnectionCtrlPtAddedEvt;
import nlk.event.cmap.CMapConnectionCtrlPtRemovedEvt;
import nlk.event.cmap.CMapConnectionDirectionModifiedEvt;
import nlk.event.cmap.CMapEntityAddedEvt;
import nlk.event.cmap.CMapEntityCtrlPtModifiedEvt;
import nlk.event.cmap.CMapEntityDeletedEvt;
import nlk.event.cmap.CMapEntityEvt;
import nlk.event.cmap.CMapEntityLocationModifiedEvt;
import nlk.event.cmap.CMapEntityModifiedEvt;
import nlk.event.cmap.CMapEntityReplacedEvt;
import nlk.event.cmap.CMapEntityStylesAddedEvt;
import nlk.event.cmap.CMapEntityStylesModifiedEvt;
import nlk.event.cmap.CMapEntityStylesRemovedEvt;
import nlk.event.cmap.CMapEntityTextModifiedEvt;
import nlk.event.cmap.CMapModifiedLayoutEvt;
import nlk.event.cmap.CMapNodeAddedToBigNodeEvt;
import nlk.event.cmap.CMapVectorEvtInterface;
import nlk.event.cmap.CMapVectorOfEntitiesLocationModifiedEvt;

/**
 * Turns the notifications of map changes into Actions that can be stored and sent: each action
 * holds the graphical entities concerned, the event's action id and the user, and keeps the
 * values of the change in its table under the keys below.
 */
public class StorableEventHandler
{
    public static final String TEXT_KEY = "text";
    public static final String X_KEY = "x";
    public static final String Y_KEY = "y";
    /** ExtPoints, one per entity. */
    public static final String POINTS_KEY = "points";
    public static final String STYLES_KEY = "styles";
    public static final String MODIFY_DEFAULT_KEY = "modify default";
    public static final String CTRL_PT_KEY = "control point";
    public static final String TRANSIENT_KEY = "transient";
    public static final String BIG_NODE_KEY = "big node";
    public static final String EXPANDED_KEY = "expanded";

    /**
     * Set once by the constructor and passed to every Action this handler creates.
     */
    protected String _clientUserName;

    public StorableEventHandler(String clientUserName)
    {
        _clientUserName = clientUserName;
    }

    /** The entities of the event: its vector, or its one entity. */
    protected static Vector entities(CMapEntityEvt evt)
    {
        // A vector event with a non-null vector gives that same Vector object. Otherwise the one
        // entity _ge is wrapped, and a null _ge gives an empty Vector.
        if (evt instanceof CMapVectorEvtInterface && null != ((CMapVectorEvtInterface) evt).getEntities())
            return ((CMapVectorEvtInterface) evt).getEntities();
        Vector v = new Vector(1);
        if (null != evt._ge)
            v.addElement(evt._ge);
        return v;
    }

    protected static Action stamp(Action action, CMapEntityEvt evt)
    {
        // Each handler returns through here, so the action carries the action id of the event that
        // caused it.
        action.setEventId(evt._actionId);
        return action;
    }

    public Action handleCMapEntityAddedEvt(CMapEntityAddedEvt evt)
    {
        Action action = new EntityAddedAction(Action.ENTITY_ADDED_ACTION_ID, _clientUserName, entities(evt));
        // The transient flag is stored as a Boolean under TRANSIENT_KEY. The deleted handler below
        // does the same.
        action.put(TRANSIENT_KEY, Boolean.valueOf(evt._bTransient));
        return stamp(action, evt);
    }

    public Action handleCMapEntityDeletedEvt(CMapEntityDeletedEvt evt)
    {
        Action action = new EntityDeletedAction(Action.ENTITY_DELETED_ACTION_ID, _clientUserName, entities(evt));
        action.put(TRANSIENT_KEY, Boolean.valueOf(evt._bTransient));
        return stamp(action, evt);
    }

    public Action handleCMapEntityReplacedEvt(CMapEntityReplacedEvt evt)
    {
        // Order matters: index 0 holds the old entity and index 1 the new one.
        Vector v = new Vector(2);
        v.addElement(evt._ge);
        v.addElement(evt._geNew);
        return stamp(new EntityReplacedAction(Action.ENTITY_REPLACE_ACTION_ID, _clientUserName, v), evt);
    }

    /** Text, location and style changes; null for other changes. */
    public Action handleCMapEntityModifiedEvt(CMapEntityModifiedEvt evt)
    {
        // These three kinds are tested first, so such events get their own Action types and ids
        // instead of EntityModifiedAction.
        if (evt instanceof CMapEntityStylesModifiedEvt)
            return handleCMapEntityStylesModifiedEvt((CMapEntityStylesModifiedEvt) evt);
        if (evt instanceof CMapEntityCtrlPtModifiedEvt)
            return handleCMapEntityCtrlPtModifiedEvt((CMapEntityCtrlPtModifiedEvt) evt);
        if (evt instanceof CMapBigNodeChildrenModifiedEvt)
            return handleCMapBigNodeChildrenModifiedEvt((CMapBigNodeChildrenModifiedEvt) evt);
        // Any event that is not a text or location change falls to the last branch and gives null,
        // so callers must handle a null result.
        Action action;
        if (evt instanceof CMapEntityTextModifiedEvt) {
            action = new EntityModifiedAction(Action.ENTITY_TEXT_MODIFIED_ACTION_ID, _clientUserName, entities(evt));
            action.put(TEXT_KEY, ((CMapEntityTextModifiedEvt) evt)._text);
        } else if (evt instanceof CMapVectorOfEntitiesLocationModifiedEvt) {
            action = new EntityModifiedAction(Action.ENTITY_VECTOR_LOCATION_MODIFIED_ACTION_ID, _clientUserName, entities(evt));
            action.put(POINTS_KEY, new ExtVector(((CMapVectorOfEntitiesLocationModifiedEvt) evt)._vExtPointValues));
        } else if (evt instanceof CMapEntityLocationModifiedEvt) {
            action = new EntityModifiedAction(Action.ENTITY_LOCATION_MODIFIED_ACTION_ID, _clientUserName, entities(evt));
            // The new location is stored as two boxed ints. For example, a move to (120, 45) puts
            // 120 under X_KEY and 45 under Y_KEY.
            action.put(X_KEY, new Integer(((CMapEntityLocationModifiedEvt) evt)._x));
            action.put(Y_KEY, new Integer(((CMapEntityLocationModifiedEvt) evt)._y));
        } else
            return null;
        return stamp(action, evt);
    }

    public Action handleCMapEntityStylesModifiedEvt(CMapEntityStylesModifiedEvt evt)
    {
        // Added is tested before removed, and any other styles event counts as modified. For
        // example, a CMapEntityStylesRemovedEvt gets ENTITY_STYLES_REMOVED_ACTION_ID.
        String id = (evt instanceof CMapEntityStylesAddedEvt) ? Action.ENTITY_STYLES_ADDED_ACTION_ID
                  : (evt instanceof CMapEntityStylesRemovedEvt) ? Action.ENTITY_STYLES_REMOVED_ACTION_ID
                  : Action.ENTITY_STYLES_MODIFIED_ACTION_ID;
        Action action = new EntityModifiedAction(id, _clientUserName, entities(evt));
        // When the event has no styles, the action has no STYLES_KEY entry. The modify-default
        // flag is stored in every case.
        if (null != evt._styles)
            action.put(STYLES_KEY, evt._styles);
        action.put(MODIFY_DEFAULT_KEY, Boolean.valueOf(evt._bModifyDefault));
        return stamp(action, evt);
    }

    public Action handleCMapEntityCtrlPtModifiedEvt(CMapEntityCtrlPtModifiedEvt evt)
    {
        // Added, then removed, are tested; any other control-point event is taken as a move of the
        // point.
        String id = (evt instanceof CMapConnectionCtrlPtAddedEvt) ? Action.CTRL_PT_ADDED
                  : (evt instanceof CMapConnectionCtrlPtRemovedEvt) ? Action.CTRL_PT_REMOVED
                  : Action.CTRL_PT_LOCATION_MODIFIED;
        Action action = new ControlPointAction(id, _clientUserName, entities(evt));
        // The control point's index goes with its x and y, so the change can be matched to that
        // point.
        action.put(CTRL_PT_KEY, new Integer(evt._ctrlPt));
        action.put(X_KEY, new Integer(evt._x));
        action.put(Y_KEY, new Integer(evt._y));
        return stamp(action, evt);
    }

    public Action handleCMapBigNodeExpandedStateChangedEvt(CMapBigNodeExpandedStateChangedEvt evt)
    {
        Action action = new BigNodeAction(Action.BIG_NODE_EXPANDED_STATE_CHANGED, _clientUserName, entities(evt));
        // The expanded state is read from the node as it is at handling time. If _ge is not a
        // GraphicalNode, no EXPANDED_KEY entry is written.
        if (evt._ge instanceof GraphicalNode)
            action.put(EXPANDED_KEY, Boolean.valueOf(((GraphicalNode) evt._ge).isExpanded()));
        return stamp(action, evt);
    }

    public Action handleCMapBigNodeChildrenModifiedEvt(CMapBigNodeChildrenModifiedEvt evt)
    {
        // Any event that is not a CMapNodeAddedToBigNodeEvt is recorded as nodes removed.
        String id = (evt instanceof CMapNodeAddedToBigNodeEvt) ? Action.VECTOR_OF_NODES_ADDED_TO_BIG_NODES
                  : Action.VECTOR_OF_NODES_REMOVED_FROM_BIG_NODES;
        // The event's own node list wins when set. The big node is kept apart under BIG_NODE_KEY,
        // not among the action's entities.
        Vector nodes = (null != evt._vNodes) ? evt._vNodes : entities(evt);
        Action action = new BigNodeAction(id, _clientUserName, nodes);
        if (null != evt._geBigNode)
            action.put(BIG_NODE_KEY, evt._geBigNode);
        return stamp(action, evt);
    }

    public Action handleCMapConnectionDirectionModifiedEvt(CMapConnectionDirectionModifiedEvt evt)
    {
        String id = (evt instanceof CMapBidirectionalValueChangedEvt)
                  ? Action.CONNECTION_BIDIRECTIONAL_VALUE_CHANGED_ACTION_ID
                  : Action.CONNECTION_REVERSED_DIRECTION_ACTION_ID;
        ConnectionDirectionModifiedAction action = new ConnectionDirectionModifiedAction(id, _clientUserName, entities(evt));
        // The value is the connection's current bidirectional state, read at handling time. If _ge
        // is not a GraphicalConnection, the field keeps its default of false.
        if (evt._ge instanceof GraphicalConnection)
            action._biDirectionalValue = ((GraphicalConnection) evt._ge).getConnectionRef().isBidirectional();
        return stamp(action, evt);
    }

    /** The nodes of the view, with the locations the layout gave them. */
    public Action handleCMapModifiedLayoutEvt(CMapModifiedLayoutEvt evt)
    {
        Vector nodes = new Vector();
        ExtVector points = new ExtVector();
        // Only nodes are kept. Each node's current x and y go into points at the same index, so
        // nodes[i] pairs with points[i]. If _ge is not a GraphicalConceptMap, both vectors stay
        // empty.
        if (evt._ge instanceof GraphicalConceptMap)
            for (Enumeration e = ((GraphicalConceptMap) evt._ge).getGraphicalEntityRefs(); e.hasMoreElements();) {
                GraphicalEntity ge = (GraphicalEntity) e.nextElement();
                if (ge instanceof GraphicalNode) {
                    nodes.addElement(ge);
                    points.addElement(new ExtPoint(((GraphicalNode) ge).getX(), ((GraphicalNode) ge).getY()));
                }
            }
        // An action is returned even when no nodes were found, with an empty POINTS_KEY vector.
        Action action = new EntityLayoutAction(Action.ENTITY_LAYOUT_ACTION, _clientUserName, nodes);
        action.put(POINTS_KEY, points);
        return stamp(action, evt);
    }
}
