/*
 * Records one user action on a concept map as a storable object whose state lives in transient
 * fields that are mirrored into the base class hashtable. updateHashtable copies the fields into
 * the hashtable under fixed string keys, and updateTransients reads them back into the fields;
 * each calls the base class version first. An action carries an id string, an optional event id
 * and user name, the affected entities, a creation time and an optional list of undo actions. One
 * setUndoActions overload turns each undo request event into its matching result event, asks a
 * StorableEventHandler to build an action for it, and keeps only the non-null results.
 */
package nlk.util.storableEvents;

import java.util.Enumeration;
import java.util.Vector;

import nlk.base.BaseStorableObject;
import nlk.base.ExtVector;
import nlk.base.ObjectId;
import nlk.event.cmap.CMapAddEntityCtrlPtEvt;
import nlk.event.cmap.CMapAddEntityEvt;
import nlk.event.cmap.CMapAddNodeToBigNodeEvt;
import nlk.event.cmap.CMapAddStylesEvt;
import nlk.event.cmap.CMapAddVectorOfEntitiesEvt;
import nlk.event.cmap.CMapAddVectorOfNodesToBigNodeEvt;
import nlk.event.cmap.CMapBidirectionalValueChangedEvt;
import nlk.event.cmap.CMapBigNodeExpandedStateChangedEvt;
import nlk.event.cmap.CMapConnectionCtrlPtAddedEvt;
import nlk.event.cmap.CMapConnectionCtrlPtLocationModifiedEvt;
import nlk.event.cmap.CMapConnectionCtrlPtRemovedEvt;
import nlk.event.cmap.CMapDeleteEntityEvt;
import nlk.event.cmap.CMapDeleteVectorOfEntitiesEvt;
import nlk.event.cmap.CMapEntityReplacedEvt;
import nlk.event.cmap.CMapEntityStylesAddedEvt;
import nlk.event.cmap.CMapEntityStylesRemovedEvt;
import nlk.event.cmap.CMapEntityTextModifiedEvt;
import nlk.event.cmap.CMapEvt;
import nlk.event.cmap.CMapModifiedLayoutEvt;
import nlk.event.cmap.CMapModifyEntityCtrlPtEvt;
import nlk.event.cmap.CMapModifyEntityCtrlPtLocationEvt;
import nlk.event.cmap.CMapModifyEntityEvt;
import nlk.event.cmap.CMapModifyEntityTextEvt;
import nlk.event.cmap.CMapModifyLayoutEvt;
import nlk.event.cmap.CMapModifyVectorOfEntitiesLocationEvt;
import nlk.event.cmap.CMapRemoveEntityCtrlPtEvt;
import nlk.event.cmap.CMapRemoveStylesEvt;
import nlk.event.cmap.CMapRemoveVectorOfNodesFromBigNodeEvt;
import nlk.event.cmap.CMapReplaceEntityEvt;
import nlk.event.cmap.CMapReplaceVisibleMapEvt;
import nlk.event.cmap.CMapReverseConnectionDirectionEvt;
import nlk.event.cmap.CMapReversedConnectionDirectionEvt;
import nlk.event.cmap.CMapSetBidirectionalValueEvt;
import nlk.event.cmap.CMapVectorOfEntitiesAddedEvt;
import nlk.event.cmap.CMapVectorOfEntitiesDeletedEvt;
import nlk.event.cmap.CMapVectorOfEntitiesLocationModifiedEvt;
import nlk.event.cmap.CMapVectorOfNodesAddedToBigNodeEvt;
import nlk.event.cmap.CMapVectorOfNodesRemovedFromBigNodeEvt;
import nlk.exception.EssentialFieldMissingXcp;
import nlk.exception.IncompatibleVersionXcp;
import nlk.exception.VersionMismatchXcp;

/**
 * Fields set after construction (event id, user name, undo actions) reach the hashtable only when
 * updateHashtable runs. setEntitiesVector is the exception, because it puts its value at once.
 */
public class Action extends BaseStorableObject
{  
   /**
    * Action ids are three-digit strings, and the codes in each blank-line-separated group share a
    * leading digit. The constructor accepts any non-null string, not only these codes.
    */
   public final static String ENTITY_ADDED_ACTION_ID = "001";
   public final static String ENTITY_DELETED_ACTION_ID = "002";

   public final static String ENTITY_TEXT_MODIFIED_ACTION_ID = "101";
   public final static String ENTITY_STYLES_MODIFIED_ACTION_ID = "102";
   public final static String ENTITY_VECTOR_LOCATION_MODIFIED_ACTION_ID = "103";      
   public final static String ENTITY_LOCATION_MODIFIED_ACTION_ID = "104";

   public final static String ENTITY_LAYOUT_ACTION = "201";

   public final static String CTRL_PT_LOCATION_MODIFIED = "301";
   public final static String CTRL_PT_REMOVED = "302";
   public final static String CTRL_PT_ADDED = "303";

   public final static String BIG_NODE_EXPANDED_STATE_CHANGED = "401";
   public final static String VECTOR_OF_NODES_ADDED_TO_BIG_NODES = "402";
   public final static String VECTOR_OF_NODES_REMOVED_FROM_BIG_NODES = "403";

   public final static String ENTITY_REPLACE_ACTION_ID = "501";  
   public final static String ENTITY_SELECTED_ACTION_ID = "601";
   public final static String ENTITY_DESELECTED_ACTION_ID = "602";
   public final static String ENTITY_DROPPED_ACTION_ID = "603";
   public final static String ENTITY_VECTOR_DROPPED_ACTION_ID = "604";
   public final static String ENTITY_DRAWING_ACTION_ID = "605";
   public final static String ENTITY_STYLES_REMOVED_ACTION_ID = "606";
   public final static String ENTITY_STYLES_ADDED_ACTION_ID = "607";

   public final static String CONNECTION_BIDIRECTIONAL_VALUE_CHANGED_ACTION_ID = "701";
   public final static String CONNECTION_REVERSED_DIRECTION_ACTION_ID = "702";

   /**
    * actionId and vEntities must be non-null, while clientUserName may be null. Subclasses pass
    * the number of their own transient fields, which is added to this class's count. For example,
    * a subclass with 2 extra fields makes the base class receive 6 + 2 = 8.
    */
   public Action(String actionId, String clientUserName, Vector vEntities, int extraTranVarCnt)
   {
      super(TRANSIENT_VARIABLE_COUNT+extraTranVarCnt);
      if(actionId == null)
         throw new NullPointerException("actionId");
      if(vEntities == null)
         throw new NullPointerException("vEntities");
      _actionId = actionId;
      _clientUserName = clientUserName;
      // The caller's Vector is wrapped in a new ExtVector, and getVectorOfEntities returns it
      // through getVector().
      _vectorOfEntities = new ExtVector(vEntities);
   }

   public String getActionId() { return _actionId; }
   public ObjectId getEventId() { return _eventId; }
   public String getClientUserName() { return _clientUserName; }
   public Vector getVectorOfEntities() { return _vectorOfEntities.getVector(); }

   /**
    * Returns null until one of the setUndoActions overloads has been given a non-empty input.
    */
   public Vector getUndoActions() { return (_undoActions!=null) ? _undoActions.getVector() : null; }
   /**
    * Milliseconds since the epoch, taken when the object was constructed or restored by
    * updateTransients.
    */
   public long getTime() { return _time; }

   public void setEventId(ObjectId eventId) { _eventId = eventId; }
   public void setClientUserName(String clientUserName) { _clientUserName = clientUserName; }

   // Turns each undo request event into the matching "done" event and lets the handler build the action for it.
   public void setUndoActions(Vector vUndoEvents, StorableEventHandler hdlr) 
   {
      // On null or empty input the method returns before touching _undoActions, so any earlier
      // undo list is kept.
      if(vUndoEvents == null || vUndoEvents.size() < 1)
         return;
      // The list is replaced even if no element matches below. In that case it ends up empty
      // rather than null, and updateHashtable will store it.
      _undoActions = new ExtVector();
      for(int i = 0, leng = vUndoEvents.size(); i < leng; i++)
      {
         Action action = null;
         // Elements that are not CMapEvt fall through to the replace-visible-map test. Any other
         // element type yields no action.
         if(vUndoEvents.elementAt(i) instanceof CMapEvt)
         {
            CMapEvt undoEvent = (CMapEvt)vUndoEvents.elementAt(i);
            // Branches are tested in order, and the first matching instanceof wins. If the event
            // types overlap through inheritance, reordering these tests changes which result event
            // an undo request becomes.
            if(undoEvent instanceof CMapReplaceEntityEvt)
            {
               CMapReplaceEntityEvt rplcEvt = (CMapReplaceEntityEvt)undoEvent;
               CMapEntityReplacedEvt actnEvt = new CMapEntityReplacedEvt();
               actnEvt._actionId = rplcEvt._actionId;
               actnEvt._cmapComp = rplcEvt._cmapComp;
               // The old and new graphical entities are swapped, so the result event's _ge is the
               // request's new entity and its _geNew is the request's old one.
               actnEvt._ge = rplcEvt._geNew;
               actnEvt._geNew = rplcEvt._ge;
               actnEvt._name = rplcEvt._name;
               action = hdlr.handleCMapEntityReplacedEvt(actnEvt);
            }
            else if(undoEvent instanceof CMapModifyEntityCtrlPtEvt)
            {
               // If the control-point event is none of the three subtypes below, action stays null
               // and nothing is added for it.
               if(undoEvent instanceof CMapModifyEntityCtrlPtLocationEvt)
               {
                  CMapModifyEntityCtrlPtLocationEvt undoCpLEvt = (CMapModifyEntityCtrlPtLocationEvt)undoEvent;
                  CMapConnectionCtrlPtLocationModifiedEvt actnEvt = new CMapConnectionCtrlPtLocationModifiedEvt();
                  actnEvt._actionId = undoCpLEvt._actionId;
                  actnEvt._ge = undoCpLEvt._ge;
                  actnEvt._ctrlPt = undoCpLEvt._ctrlPt;
                  actnEvt._name = undoCpLEvt._name;
                  actnEvt._x = undoCpLEvt._x;
                  actnEvt._y = undoCpLEvt._y;
                  action = hdlr.handleCMapEntityCtrlPtModifiedEvt(actnEvt);
               }
               else if(undoEvent instanceof CMapAddEntityCtrlPtEvt) 
               {
                  CMapAddEntityCtrlPtEvt undoCpAEvt = (CMapAddEntityCtrlPtEvt)undoEvent;
                  CMapConnectionCtrlPtAddedEvt actnEvt = new CMapConnectionCtrlPtAddedEvt();
                  actnEvt._actionId = undoCpAEvt._actionId;
                  actnEvt._ge = undoCpAEvt._ge;
                  actnEvt._ctrlPt = undoCpAEvt._ctrlPt;
                  actnEvt._name = undoCpAEvt._name;
                  actnEvt._x = undoCpAEvt._x;
                  actnEvt._y = undoCpAEvt._y;
                  action = hdlr.handleCMapEntityCtrlPtModifiedEvt(actnEvt);
               }
               else if(undoEvent instanceof CMapRemoveEntityCtrlPtEvt)
               {
                  // Unlike the location and add cases, a removal copies no coordinates. All three
                  // control-point results go to the same handler method.
                  CMapRemoveEntityCtrlPtEvt undoCpREvt = (CMapRemoveEntityCtrlPtEvt)undoEvent;
                  CMapConnectionCtrlPtRemovedEvt actnEvt = new CMapConnectionCtrlPtRemovedEvt();
                  actnEvt._actionId = undoCpREvt._actionId;
                  actnEvt._ge = undoCpREvt._ge;
                  actnEvt._ctrlPt = undoCpREvt._ctrlPt;
                  actnEvt._name = undoCpREvt._name;
                  action = hdlr.handleCMapEntityCtrlPtModifiedEvt(actnEvt);
               }
            }
            else if(undoEvent instanceof CMapBigNodeExpandedStateChangedEvt)
            {
               CMapBigNodeExpandedStateChangedEvt undoBNESCE = (CMapBigNodeExpandedStateChangedEvt)undoEvent;
               // Here the request event itself is passed to the handler as the result event, after
               // it is given a fresh ObjectId. This overwrites the caller's event's _actionId
               // instead of copying it as the other branches do.
               undoBNESCE._actionId = new ObjectId();
               action = hdlr.handleCMapBigNodeExpandedStateChangedEvt(undoBNESCE);
            }
            else if(undoEvent instanceof CMapAddNodeToBigNodeEvt)
            {
               CMapAddNodeToBigNodeEvt undoAdd = (CMapAddNodeToBigNodeEvt)undoEvent;
               CMapVectorOfNodesAddedToBigNodeEvt actnEvt = new CMapVectorOfNodesAddedToBigNodeEvt();
               actnEvt._actionId = undoAdd._actionId;
               actnEvt._cmapComp = undoAdd._cmapComp;
               actnEvt._ge = undoAdd._ge;
               // A vector request passes its node list through. A single-node request is wrapped
               // in a one-element Vector holding _ge, so one node gives a list of size 1 and the
               // handler always receives a list.
               if(undoEvent instanceof CMapAddVectorOfNodesToBigNodeEvt)
                  actnEvt._vNodes = ((CMapAddVectorOfNodesToBigNodeEvt)undoAdd)._vNodes;
               else
               {
                  actnEvt._vNodes = new Vector();
                  actnEvt._vNodes.add(undoAdd._ge);
               }
               actnEvt._geBigNode = undoAdd._geBigNode;
               actnEvt._name = undoAdd._name;
               action = hdlr.handleCMapBigNodeChildrenModifiedEvt(actnEvt);
            }
            else if(undoEvent instanceof CMapRemoveVectorOfNodesFromBigNodeEvt)
            {
               CMapRemoveVectorOfNodesFromBigNodeEvt undoRmv = (CMapRemoveVectorOfNodesFromBigNodeEvt)undoEvent;
               CMapVectorOfNodesRemovedFromBigNodeEvt actnEvt = new CMapVectorOfNodesRemovedFromBigNodeEvt();
               actnEvt._actionId = undoRmv._actionId;
               actnEvt._cmapComp = undoRmv._cmapComp;
               actnEvt._ge = undoRmv._ge;
               actnEvt._geBigNode = undoRmv._geBigNode;
               actnEvt._name = undoRmv._name;
               // The same Vector reference is assigned rather than a copy, so later changes to
               // either event's list are seen by both.
               actnEvt._vNodes = undoRmv._vNodes;
               action = hdlr.handleCMapBigNodeChildrenModifiedEvt(actnEvt);
            }         
            else if(undoEvent instanceof CMapModifyEntityEvt)
            {
               if(undoEvent instanceof CMapModifyVectorOfEntitiesLocationEvt)
               {
                  CMapModifyVectorOfEntitiesLocationEvt undoVEvt = (CMapModifyVectorOfEntitiesLocationEvt)undoEvent;
                  CMapVectorOfEntitiesLocationModifiedEvt actnEvt = new CMapVectorOfEntitiesLocationModifiedEvt();
                  actnEvt._actionId = undoVEvt._actionId;
                  actnEvt._cmapComp = undoVEvt._cmapComp;
                  actnEvt._ge = undoVEvt._ge;
                  actnEvt._name = undoVEvt._name;
                  actnEvt._vEntities = undoVEvt._vEntities;
                  actnEvt._vExtPointValues = undoVEvt._vExtPointValues;
                  actnEvt._x = undoVEvt._x;
                  actnEvt._y = undoVEvt._y;
                  action = hdlr.handleCMapEntityModifiedEvt(actnEvt);
               }
               else if(undoEvent instanceof CMapModifyEntityTextEvt)
               {
                  CMapModifyEntityTextEvt undoETEvt = (CMapModifyEntityTextEvt)undoEvent;
                  CMapEntityTextModifiedEvt actnEvt = new CMapEntityTextModifiedEvt();
                  actnEvt._actionId = undoETEvt._actionId;
                  actnEvt._ge = undoETEvt._ge;
                  actnEvt._name = undoETEvt._name;
                  actnEvt._text = undoETEvt._text;
                  action = hdlr.handleCMapEntityModifiedEvt(actnEvt);
               }
               else if(undoEvent instanceof CMapAddStylesEvt)
               {
                  CMapAddStylesEvt undoASEvt = (CMapAddStylesEvt)undoEvent;
                  CMapEntityStylesAddedEvt actnEvt = new CMapEntityStylesAddedEvt();
                  // The two styles branches copy only the entity, the styles and the default flag.
                  // They leave the result event's _actionId and _name unset.
                  actnEvt._ge = undoASEvt._ge;
                  actnEvt._styles = undoASEvt._styles;
                  actnEvt._bModifyDefault = undoASEvt._bModifyDefault;
                  action = hdlr.handleCMapEntityStylesModifiedEvt(actnEvt);
               }
               else if(undoEvent instanceof CMapRemoveStylesEvt)
               {
                  CMapRemoveStylesEvt undoRSEvt = (CMapRemoveStylesEvt)undoEvent;
                  CMapEntityStylesRemovedEvt actnEvt = new CMapEntityStylesRemovedEvt();
                  actnEvt._ge = undoRSEvt._ge;
                  actnEvt._styles = undoRSEvt._styles;
                  actnEvt._bModifyDefault = undoRSEvt._bModifyDefault;
                  action = hdlr.handleCMapEntityStylesModifiedEvt(actnEvt);
               }
               else if(undoEvent instanceof CMapReverseConnectionDirectionEvt)
               {
                  CMapReverseConnectionDirectionEvt undoRCDEvt = (CMapReverseConnectionDirectionEvt)undoEvent;
                  CMapReversedConnectionDirectionEvt actnEvt = new CMapReversedConnectionDirectionEvt();
                  actnEvt._actionId = undoRCDEvt._actionId;
                  actnEvt._ge = undoRCDEvt._ge;
                  actnEvt._name = undoRCDEvt._name;
                  action = hdlr.handleCMapConnectionDirectionModifiedEvt(actnEvt);
               }
               else if(undoEvent instanceof CMapSetBidirectionalValueEvt)
               {
                  CMapSetBidirectionalValueEvt undoSBVEvt = (CMapSetBidirectionalValueEvt)undoEvent;
                  CMapBidirectionalValueChangedEvt actnEvt = new CMapBidirectionalValueChangedEvt();
                  actnEvt._actionId = undoSBVEvt._actionId;
                  actnEvt._ge = undoSBVEvt._ge;
                  actnEvt._name = undoSBVEvt._name;
                  // A bidirectional-value change is routed through the direction handler. The flag
                  // is then written directly onto the returned action.
                  action = hdlr.handleCMapConnectionDirectionModifiedEvt(actnEvt);
                  // The handler's non-null result is cast to ConnectionDirectionModifiedAction, so
                  // any other return type would raise ClassCastException here.
                  if(action != null)
                     ((ConnectionDirectionModifiedAction)action)._biDirectionalValue = undoSBVEvt._bidirectional;
               } 
            }
            else if(undoEvent instanceof CMapAddEntityEvt)
            {
               CMapAddEntityEvt undoAEEvt = (CMapAddEntityEvt)undoEvent;
               CMapVectorOfEntitiesAddedEvt actnEvt = new CMapVectorOfEntitiesAddedEvt();
               actnEvt._actionId = undoAEEvt._actionId;
               actnEvt._cmapComp = undoAEEvt._cmapComp;
               actnEvt._name = undoAEEvt._name;
               if(undoAEEvt instanceof CMapAddVectorOfEntitiesEvt)
                  actnEvt._vEntities = ((CMapAddVectorOfEntitiesEvt)undoAEEvt)._vEntities;
               else
               {
            	   actnEvt._vEntities = new Vector();
                   actnEvt._vEntities.add(undoAEEvt._ge);
               }
               // The add path copies the request's transient flag, whereas the delete path below
               // always sets it to true. The single-entity and vector cases are handled as in the
               // big-node branch.
               actnEvt._bTransient = undoAEEvt._bTransient;
               action = hdlr.handleCMapEntityAddedEvt(actnEvt);
            }
            else if(undoEvent instanceof CMapDeleteEntityEvt)
            {
               CMapDeleteEntityEvt undoDEEvt = (CMapDeleteEntityEvt)undoEvent;
               CMapVectorOfEntitiesDeletedEvt actnEvt = new CMapVectorOfEntitiesDeletedEvt();
               actnEvt._actionId = undoDEEvt._actionId;
               actnEvt._cmapComp = undoDEEvt._cmapComp;
               // Deletions are always marked transient whatever the request says, and no _name is
               // copied in this branch.
               actnEvt._bTransient = true;
               if(undoDEEvt instanceof CMapDeleteVectorOfEntitiesEvt)
                  actnEvt._vEntities = ((CMapDeleteVectorOfEntitiesEvt)undoDEEvt)._vEntities;
               else
               {
            	   actnEvt._vEntities = new Vector();
                   actnEvt._vEntities.add(undoDEEvt._ge);
               }
               action = hdlr.handleCMapEntityDeletedEvt(actnEvt);
            }
            else if(undoEvent instanceof CMapModifyLayoutEvt)
            {
               CMapModifyLayoutEvt undoMLEvt = (CMapModifyLayoutEvt)undoEvent;
               CMapModifiedLayoutEvt actnEvt = new CMapModifiedLayoutEvt();
               actnEvt._actionId = undoMLEvt._actionId;
               actnEvt._cmapComp = undoMLEvt._cmapComp;
               actnEvt._name = undoMLEvt._name;
               // The result event keeps a reference to the originating request, alongside the map
               // data taken from its _gcmap.
               actnEvt._modifyLayoutRequestingEvt = undoMLEvt;
               //get the layout data from the event.
               actnEvt._ge = undoMLEvt._gcmap;
               action = hdlr.handleCMapModifiedLayoutEvt(actnEvt);
            } 
         }
         else if(vUndoEvents.elementAt(i) instanceof CMapReplaceVisibleMapEvt)
         {
            CMapReplaceVisibleMapEvt rplcMpEvt = (CMapReplaceVisibleMapEvt)vUndoEvents.elementAt(i);
            // This case builds the action directly instead of going through the handler. It reuses
            // this action's id and passes null for the user name.
            action = new ReplaceCMapAction(this.getActionId(), null, rplcMpEvt._cmap);
         }
         // Null results from the handler, or from unmatched event types, are dropped, so the undo
         // list can be shorter than the input vector.
         if(action != null)
            _undoActions.addElement(action);
      }
   }   

   /**
    * Copies the given actions into a fresh ExtVector without checking their types. As in the other
    * overload, null or empty input leaves the current list unchanged.
    */
   public void setUndoActions(Vector actions)
   {
      if(actions == null || actions.size() < 1)
         return;

      _undoActions = new ExtVector();
      Enumeration e = actions.elements();
      while( e.hasMoreElements() )
         _undoActions.addElement( e.nextElement() );
   }

   public void setEntitiesVector(ExtVector vector)
   {
      _vectorOfEntities = vector;
      // The value is put under the same string as VECTOR_OF_ENTITIES_KEY, so the hashtable is in
      // sync without waiting for updateHashtable.
      put("vector_of_entities", _vectorOfEntities);
   }

   public void updateHashtable()
   {
      // The base class entries are written first, then this class's entries are layered on top.
      super.updateHashtable();
      // The optional fields are skipped when null, so nothing is stored under their keys.
      // _actionId and the entity vector are always put.
      if(_eventId != null)
         put(EVENT_ID_KEY,_eventId);
      put(ACTION_ID_KEY,_actionId);
      if (_clientUserName != null)
         put(CLIENT_USER_NAME_KEY,_clientUserName);
      put(VECTOR_OF_ENTITIES_KEY,_vectorOfEntities);
      if(_undoActions != null)
         put(UNDO_ACTIONS_KEY, _undoActions);
      // The primitive time is boxed into a Long, which updateTransients unboxes by casting back to
      // Long.
      put(TIME_KEY, new Long(_time));
   }
   
   public void updateTransients() throws EssentialFieldMissingXcp, IncompatibleVersionXcp, VersionMismatchXcp
   {
      super.updateTransients();
      // Each cast assumes the stored value has the type written by updateHashtable. A value of
      // another type under these keys raises ClassCastException.
      _eventId = (ObjectId) get(EVENT_ID_KEY);
      _actionId = (String) get(ACTION_ID_KEY);
      _clientUserName = (String) get(CLIENT_USER_NAME_KEY);
      _vectorOfEntities = (ExtVector) get(VECTOR_OF_ENTITIES_KEY);
      _undoActions = (ExtVector) get(UNDO_ACTIONS_KEY);
      // Unlike the other fields, the time is unboxed at once. The time entry must therefore be
      // present and must be a Long.
      _time = ((Long)get(TIME_KEY)).longValue();
   }

   private transient ObjectId _eventId = null;
   private transient String  _actionId;
   private transient String _clientUserName;
   private transient ExtVector _vectorOfEntities;
   private transient ExtVector _undoActions;
   /**
    * The default marks construction time. For a restored object, updateTransients replaces it with
    * the stored value.
    */
   private transient long _time = System.currentTimeMillis();

   /**
    * These strings are the hashtable keys shared by updateHashtable and updateTransients. Changing
    * one means entries written under the old name are no longer read back.
    */
   private final static String EVENT_ID_KEY = "event_id";
   private final static String ACTION_ID_KEY = "action_id";
   private final static String CLIENT_USER_NAME_KEY = "client_user_name";
   private final static String VECTOR_OF_ENTITIES_KEY = "vector_of_entities";
   private final static String UNDO_ACTIONS_KEY = "undo_actions";
   private final static String TIME_KEY = "time";
   /**
    * Matches the six transient fields above. It is passed to the base constructor together with a
    * subclass's extra count.
    */
   private final static int TRANSIENT_VARIABLE_COUNT = 6;

   private static final long serialVersionUID = -298962474055523611L;
}
