package nlk.mapHistory;

import core.event.ModuleEvt;
import core.util.SysUtils;

import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import nlk.annotate.AnnotateEntity;
import nlk.annotate.AnnotateGraphicalEntity;
import nlk.base.ExtDate;
import nlk.base.ExtPoint;
import nlk.base.ExtVector;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalConnection;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalLinkingPhrase;
import nlk.base.GraphicalNode;
import nlk.base.GraphicalResourceGroup;
import nlk.base.GraphicalResourceLink;
import nlk.base.ObjectId;
import nlk.base.Resource;
import nlk.base.StyleSheet;
import nlk.event.cmap.CMapBidirectionalValueChangedEvt;
import nlk.event.cmap.CMapBigNodeExpandedStateChangedEvt;
import nlk.event.cmap.CMapEntityAddedEvt;
import nlk.event.cmap.CMapEntityCtrlPtModifiedEvt;
import nlk.event.cmap.CMapEntityDeletedEvt;
import nlk.event.cmap.CMapEntityEvt;
import nlk.event.cmap.CMapEntityLocationModifiedEvt;
import nlk.event.cmap.CMapEntityStylesAddedEvt;
import nlk.event.cmap.CMapEntityStylesModifiedEvt;
import nlk.event.cmap.CMapEntityTextModifiedEvt;
import nlk.event.cmap.CMapModifiedLayoutEvt;
import nlk.event.cmap.CMapNodeAddedToBigNodeEvt;
import nlk.event.cmap.CMapNodeRemovedFromBigNodeEvt;
import nlk.event.cmap.CMapNodesMergedEvt;
import nlk.event.cmap.CMapReplaceVisibleMapEvt;
import nlk.event.cmap.CMapReversedConnectionDirectionEvt;
import nlk.event.cmap.CMapVectorEvtInterface;
import nlk.event.cmap.CMapVectorOfEntitiesLocationModifiedEvt;
import nlk.exception.EssentialFieldMissingXcp;
import nlk.exception.IncompatibleVersionXcp;
import nlk.exception.VersionMismatchXcp;
import nlk.util.storableEvents.Action;
import nlk.util.storableEvents.EntityModifiedAction;

/**
 * Represents the map history or transaction of node-level changes 
 * made to a map that are stored with the map. Updates are stored
 * internally as a vector of actions and a parallel vector of their
 * export strings; actions sharing the same eventId are treated as
 * a single recording step.
 */
public class MapHistory extends Resource {

    private static final long serialVersionUID = -1559541282501107571L;


    public MapHistory() {
        super(TRANSIENT_VARIABLE_COUNT);
        initialize();
    }

    /**
     * @param id nlk.base.ObjectId
     */
    public MapHistory(ObjectId id) {
        super(id, TRANSIENT_VARIABLE_COUNT);
        initialize();
    }
    
    /**
     * Appends the action and the export string version of its event.
     * @param act nlk.util.storableEvents.Action the action object
     * @param evt core.event.ModuleEvt the actual event.
     */
    public void appendAction(Action act, core.event.ModuleEvt evt) {

    	// The previous last action must be fetched before the new one is appended. Otherwise the
    	// comparison below would test the new action against itself.
    	Action lastAction = null;
    	if (_vActions.size() > 0) {
    		lastAction = (Action)_vActions.lastElement();
    	}
    	// Calculate the recording step number.
    	if (_actionStepNumbers == null) {
    		_actionStepNumbers = recalculateActionStepNumbers();
    	}
    	_vActions.addElement(act);
    	Integer integerStepNumber = null;
    	// An action whose event id equals the previous action's joins that step; any other action
    	// opens a new step. Event ids A, A, B give steps 0, 0, 1. A null event id on the previous
    	// action always opens a new step.
    	if (lastAction!=null && lastAction.getEventId()!=null && lastAction.getEventId().equals(act.getEventId()))
    		integerStepNumber = new Integer(getMaxStepNumber());
    	else
    		integerStepNumber = new Integer(getStepCount());

    	_actionStepNumbers.add(integerStepNumber);

    	String actionString = getExportStringForActionEvent(act, evt, integerStepNumber);
    			
        // A string is appended for every action, even an empty one, which keeps export strings
        // index-aligned with _vActions. One string may still hold several rows.
        _vActionExportStrings.addElement(actionString);
		System.out.println("MapHistory::appendAction = " + actionString);     	

    }

    /**
     * Returns the vector of export strings, one for each recorded action.
     */
    public ExtVector getExportStrings() {
        // This returns the live vector, so changes made by the caller alter the stored history.
        return _vActionExportStrings;
    }

    private String styleToString(StyleSheet styles, GraphicalEntity ge) {

        StringBuffer styleString = new StringBuffer();
                
        // A non-null name, even an empty one, suppresses the key listing below, while a type
        // counts only when it is non-empty.
        if (styles.getName()!=null) {
            styleString.append("style:");
            styleString.append(styles.getName());
        }
        
        if (styles.getType() !=null && styles.getType().length() > 0) {
            styleString.append(" type:");
            styleString.append(styles.getType());
        }
        
        // if the style sheet has neither a name nor a type, then list
        // the keys that apply to the graphical entity passed in and
        // store those into the StringBuffer.                
        if (styleString.length()==0) {
        
            Enumeration e = styles.getAllKeys();
            String fontInfo = "";
            String key = null;
            Object val = null;
            // counter is post-incremented in the loop test. It ends at 7 when the sheet has
            // exactly 7 keys and at 8 when it has more, so 7 or more keys both give "style:
            // Default". With 6 keys it ends at 6 and the matching keys are listed.
            int counter = 0;
            
            // Look at no more than 7 keys of the style sheet and print
            // the ones that apply to this kind of entity.
            while (e.hasMoreElements() && counter++ < 7) {
            
                key = (String)e.nextElement();
               
                // Matching is by substring of the key, and a key containing "conceptmap" also
                // contains "concept".
                if ((ge instanceof GraphicalConnection && key.indexOf("connection")!=-1) ||
                    (ge instanceof GraphicalConcept && key.indexOf("concept")!=-1) ||
                    (ge instanceof GraphicalLinkingPhrase && key.indexOf("linking")!=-1) ||
                    (ge instanceof GraphicalConceptMap && key.indexOf("conceptmap")!=-1)) {
              
                    val = styles.get(key);
                    String valString = val.toString();
                    // Long bitmap values are replaced by a placeholder
                    if (key.endsWith("bitmap") && valString.length() > 10)
                        valString = "[image]";
                    // Each entry ends with a space, so a non-empty listing carries a trailing
                    // space.
                    fontInfo += key + "=" + valString + " ";
                    
                }
                
            }
            
            // if there were too many properties in the style sheet, then
            // just cue the user that this is the only bit of information
            // available on the style change.
            if (counter >= 7)
                styleString.append("style: Default");
            else                
                styleString.append(fontInfo);
        }
                
        return styleString.toString();
        
    }

    /***
     * Constant for the file HEADER ROW.
     ***/
    public static String getExportHeaderRow() {
        StringBuffer header = new StringBuffer();
        // Eight columns. Rows built in getExportStringForActionEvent follow this order: four lead
        // columns, the action type, then entity type, id and description.
        header.append("time,user,step number,event id,action type,entity type,entity id,entity desc");
        header.append(getExportRowDelimiter());
        return header.toString();
    }

    /*** The line delimiter. */
    public static String _lineEnd = null;
    /***
     * Constant for get the file line delimiter.
     ***/
    public static String getExportRowDelimiter() {
        // Initialize the line delimiter to the platform line delimiter,
        // overridden for specific operating systems.
        if (_lineEnd != null) return _lineEnd;
        
        // The result is cached in the public static _lineEnd, so the first call fixes the
        // delimiter for every later row and header. Assigning _lineEnd elsewhere changes it for
        // all of them.
        _lineEnd = System.getProperty("line.separator");
        // OS code 4 gets a bare carriage return and code 1 gets CR LF. Any other code keeps the
        // JVM's line.separator.
        if (SysUtils.currentOS() == 4)
            _lineEnd = "\r";
        else if (SysUtils.currentOS() == 1)
            _lineEnd = "\r\n";
        
        return _lineEnd;
    }
    
    /**
     * Returns the export string that should be included for this action
     * in addition to the guts of the export string.
     * @param act nlk.util.storableEvents.Action The action object containing the user id.
     * @return java.lang.String The string containing comma separated values.
     */
    private String getExportStringForActionEvent(Action act, core.event.ModuleEvt evt, Integer stepNumber) {
    	
        StringBuffer string = new StringBuffer();
        
        // Date.toString() output contains no commas, so the time stays in one column.
        string.append(new Date(act.getTime()).toString());
        string.append(",");
        string.append(act.getClientUserName());
        string.append(",");
        string.append(stepNumber.toString()); // step number is the number of the macroevent.
        string.append(",");
        // This falls back to the action id when there is no event id, so the column may hold
        // either kind of value.
        string.append( act.getEventId() != null ? act.getEventId().toString() : act.getActionId()); // event ID will be preferable here to action id.
        string.append(",");

        // These four columns, each followed by a comma, prefix every row produced below.
        // Multi-entity events repeat them once per row.
        String firstColumnsString = string.toString();
        
        String delim = getExportRowDelimiter();
        
        StringBuffer response = new StringBuffer();
        
        if (evt==null) {

            // A null event yields an empty string, and appendAction still stores it, which keeps
            // the export strings aligned with the actions.
            return "";
            
        } else if (evt instanceof CMapEntityAddedEvt) {
            
            // getEntities turns both vector events and single-entity events into a list, so one
            // row with its own delimiter is written per entity.
            Vector geAdded = getEntities((CMapEntityAddedEvt)evt); 
            Enumeration e = geAdded.elements();
            String baseString = firstColumnsString + "Add,";
            while (e.hasMoreElements()) {

                response.append(baseString);
                GraphicalEntity ge = (GraphicalEntity)e.nextElement();
                response.append(getEntityExportDetail(ge));
                response.append(delim);
                
            }
            
        } else if (evt instanceof CMapEntityDeletedEvt) {
            
            // Get a list of the entities, then create an export string for
            // each one.
            Vector geAdded = getEntities((CMapEntityDeletedEvt)evt);
            Enumeration e = geAdded.elements();
            String baseString = firstColumnsString + "Delete,";
            
            while (e.hasMoreElements()) {

                response.append(baseString);
                GraphicalEntity ge = (GraphicalEntity)e.nextElement();
                response.append(getEntityExportDetail(ge));
                response.append(delim);
                
            }

        } else if (evt instanceof CMapVectorOfEntitiesLocationModifiedEvt) {

            // Export a move row for each node with its new location.

            Vector vGraphicalEntities = ((CMapVectorOfEntitiesLocationModifiedEvt)evt)._vEntities;
            // Entities and points are paired by index, so the point vector must be at least as
            // long as the entity vector.
            Vector vExtPointValues = ((CMapVectorOfEntitiesLocationModifiedEvt)evt)._vExtPointValues;
            String baseString = firstColumnsString + "Move,";
            
            for (int i=0; i<vGraphicalEntities.size(); i++) {
            
                GraphicalEntity ge = (GraphicalEntity)vGraphicalEntities.elementAt(i);
                // Only nodes get a Move row; non-node entries are skipped together with their
                // point.
                if (ge instanceof GraphicalNode) {
                
                    response.append(baseString);
                    response.append(getEntityExportDetail(ge));
                    ExtPoint pt = (ExtPoint)vExtPointValues.elementAt(i);
                    response.append(" x:" + pt.x);
                    response.append(" y:" + pt.y);
                    response.append(delim);
                    
                }                

            }
            
        } else if (evt instanceof CMapEntityLocationModifiedEvt) {
            
            response.append(firstColumnsString + "Move,");
            GraphicalEntity ge = ((CMapEntityLocationModifiedEvt)evt)._ge;
            response.append(getEntityExportDetail(ge));
            response.append(" x:");
            response.append(Integer.toString(((CMapEntityLocationModifiedEvt)evt)._x));
            response.append(" y:");
            response.append(Integer.toString(((CMapEntityLocationModifiedEvt)evt)._y));
            response.append(delim);            
            
        } else if (evt instanceof CMapEntityTextModifiedEvt) {            

            response.append(firstColumnsString + "Modify Text,");
            GraphicalEntity ge = ((CMapEntityTextModifiedEvt)evt)._ge;
            response.append(getEntityExportDetail(ge));                        
            response.append(delim);
            
        } else if (evt instanceof CMapEntityStylesAddedEvt) {
            
            response.append(firstColumnsString + "Style,");
            GraphicalEntity ge = ((CMapEntityStylesAddedEvt)evt)._ge;
            response.append(getEntityExportDetail(ge));
            response.append(" ");            
            response.append(styleToString(((CMapEntityStylesAddedEvt)evt)._styles, ge));
            response.append(delim);
            
        } else if (evt instanceof CMapEntityStylesModifiedEvt) {
            
            response.append(firstColumnsString + "Style,");
            GraphicalEntity ge = ((CMapEntityStylesModifiedEvt)evt)._ge;
            response.append(getEntityExportDetail(ge));
            response.append(" ");
            response.append(styleToString(((CMapEntityStylesModifiedEvt)evt)._styles, ge));
            response.append(delim);

        } else if (evt instanceof CMapNodeAddedToBigNodeEvt) {

            Vector geAdded = getEntities((CMapNodeAddedToBigNodeEvt)evt);
            Enumeration e = geAdded.elements();
            String baseString = firstColumnsString + "Nested Add,";
            
            while (e.hasMoreElements()) {

                response.append(baseString);
                GraphicalEntity ge = (GraphicalEntity)e.nextElement();
                response.append(getEntityExportDetail(ge));
                response.append(" into:");
                response.append(((CMapNodeAddedToBigNodeEvt)evt)._geBigNode.getId());
                response.append(delim);

            }
            
        } else if (evt instanceof CMapNodeRemovedFromBigNodeEvt) {

            Vector geAdded = getEntities((CMapNodeRemovedFromBigNodeEvt)evt);
            Enumeration e = geAdded.elements();
            String baseString = firstColumnsString + "Nested Remove,";
            
            while (e.hasMoreElements()) {

                response.append(baseString);
                GraphicalEntity ge = (GraphicalEntity)e.nextElement();
                response.append(getEntityExportDetail(ge));
                // Without a big node, the row omits the from: part rather than failing.
                if (((CMapNodeRemovedFromBigNodeEvt)evt)._geBigNode!=null) {
                    response.append(" from:");
                    response.append(((CMapNodeRemovedFromBigNodeEvt)evt)._geBigNode.getId());
                }
                response.append(delim);

            }
            
        } else if (evt instanceof CMapBigNodeExpandedStateChangedEvt) {            
            
            response.append(firstColumnsString + "Nested Expand,");
            GraphicalEntity ge = ((CMapBigNodeExpandedStateChangedEvt)evt)._ge;
            response.append(getEntityExportDetail(ge));
            if (ge instanceof GraphicalConcept) {
                response.append(" ");
                response.append(((GraphicalConcept)ge).isExpanded());
            }
            response.append(delim);
                        
        } else if (evt instanceof CMapEntityCtrlPtModifiedEvt) {

            // Control point 4 on a node is written as a Resize with coordinates only. Every other
            // control point, and any point on a non-node, is written with its index. That detail
            // has no leading space, so it abuts the entity description.
            GraphicalEntity ge = ((CMapEntityCtrlPtModifiedEvt)evt)._ge;

            String baseString = null;
            String baseString2 = null;
            
            // Control point 4 on a node is treated as a resize.
            if (!(ge instanceof GraphicalNode) || ((CMapEntityCtrlPtModifiedEvt)evt)._ctrlPt != 4) {
                baseString = firstColumnsString + "Modify Connection Point,";
                baseString2 = "control point: " + ((CMapEntityCtrlPtModifiedEvt)evt)._ctrlPt + " x: " 
                        + ((CMapEntityCtrlPtModifiedEvt)evt)._x + " y: " 
                        + ((CMapEntityCtrlPtModifiedEvt)evt)._y;
            } else {
                baseString = firstColumnsString + "Resize,";
                baseString2 = " x: " 
                    + ((CMapEntityCtrlPtModifiedEvt)evt)._x + " y: " 
                    + ((CMapEntityCtrlPtModifiedEvt)evt)._y;
            }
            
            response.append(baseString);
            response.append(getEntityExportDetail(ge));
            response.append(baseString2);
            response.append(delim);


        } else if (evt instanceof CMapNodesMergedEvt) {            

            response.append(firstColumnsString + "Merge,");
            GraphicalEntity ge = ((CMapNodesMergedEvt)evt)._ge;
            response.append(getEntityExportDetail(ge));
            Vector mergedNodes = ((CMapNodesMergedEvt)evt)._vNodesMerged;            
            Enumeration mergedNodesEnum = mergedNodes.elements();
            response.append(" merged nodes:");
            while(mergedNodesEnum.hasMoreElements()) {
            
                Object o = mergedNodesEnum.nextElement();
                // Null entries are skipped, and entries that are not graphical entities are
                // written through toString().
                if (o!=null) {

                    if (o instanceof GraphicalEntity) {

                        response.append(" ");
                        response.append(((GraphicalEntity)o).getId());
                        
                    } else {
                    
                        response.append(" ");
                        response.append(o.toString());
                        
                    }
                    
                }
                
            }            
            response.append(delim);

        } else if (evt instanceof CMapReplaceVisibleMapEvt) {            

            response.append(firstColumnsString);
            // This row fills the action type, entity type and entity id columns directly and ends
            // with an empty description column.
            response.append("Start,Recording,");
            response.append(((CMapReplaceVisibleMapEvt)evt)._cmap.getId());
            response.append(",");
            response.append(delim);

        } else if (evt instanceof CMapModifiedLayoutEvt) {

            response.append(firstColumnsString);
            response.append("Autolayout,Cmap,");
            // For a graphical concept map, the id written is that of the concept map it refers to,
            // not of the graphical entity.
            if (((CMapModifiedLayoutEvt)evt)._ge instanceof GraphicalConceptMap) {
                response.append(((GraphicalConceptMap)(((CMapModifiedLayoutEvt)evt)._ge)).getConceptMapRef().getId());
            } else {
                response.append(((CMapModifiedLayoutEvt)evt)._ge.getId());
            }
            response.append(",");
            response.append(delim);

        } else if (evt instanceof CMapBidirectionalValueChangedEvt) {            

            response.append(firstColumnsString + "Modify Bidirectional,");
            // The event's entity must be a GraphicalConnection or this cast throws
            // ClassCastException; the same holds for the direction event below.
            GraphicalConnection gc = (GraphicalConnection)((CMapBidirectionalValueChangedEvt)evt)._ge;
            response.append(getEntityExportDetail(gc));
            // The boolean is appended with no separator, directly after the connection's from/to
            // description.
            response.append(gc.getConnectionRef().isBidirectional());
            response.append(delim);

        } else if (evt instanceof CMapReversedConnectionDirectionEvt) {         

            response.append(firstColumnsString + "Modify Direction,");
            GraphicalConnection gc = (GraphicalConnection)((CMapReversedConnectionDirectionEvt)evt)._ge;
            response.append(getEntityExportDetail(gc));
            response.append(delim);

        } else
            System.out.println("MapHistory::getExportStringForActionEvt:: event class not recognized " + evt);
 
        // An unrecognized event type produces an empty string, not an exception.
        return response.toString();

    }
    
    public static Vector getEntities(CMapEntityEvt evtEnt) {

        Vector geAdded = null;
        
        // Events implementing CMapVectorEvtInterface supply their own list; any other event is
        // wrapped as a one-element list holding its _ge.
        if (evtEnt instanceof CMapVectorEvtInterface) {
            geAdded = ((CMapVectorEvtInterface)evtEnt).getEntities();
        }
        else {
            geAdded = new Vector();
            geAdded.add(evtEnt._ge);
        }
        
        return geAdded;
        
    }

    /**
     * Collapses whitespace runs to single spaces, replaces commas with
     * periods and wraps the result in single quotes so that it will
     * export to csv properly.
     * @param String the string to be modified.
     * @return String the modified string.
     */
    private String cleanExportDelimiters(String val) {
        
        // The input must not be null. For example, "a,\n  b " becomes 'a. b'.
        String noReturn = val.replaceAll("\\s+"," ").trim();
        String cleaned = noReturn.replace(',', '.');
        String cleanStr = "'" + cleaned + "'";
        return cleanStr;
        
    }    
    
    /**
     * Produces the entity type, id and description columns; for a Cmap the description is empty.
     */
    private String getEntityExportDetail(GraphicalEntity ge) {

        StringBuffer response = new StringBuffer();

        if (ge instanceof GraphicalConcept) {
            response.append("Concept,");
            response.append(ge.getId());
            response.append(",");
            response.append(cleanExportDelimiters(((GraphicalConcept)ge).getNodeLabel()));
        } else if (ge instanceof GraphicalLinkingPhrase) {
            response.append("Linking Phrase,");
            response.append(ge.getId());
            response.append(",");
            response.append(cleanExportDelimiters(((GraphicalLinkingPhrase)ge).getNodeLabel()));
        } else if (ge instanceof GraphicalConnection) {
            response.append("Connection,");
            response.append(ge.getId());
            response.append(",from:");
            // A connection's description is its two end node ids, written as from:X to:Y without
            // quoting.
            response.append(((GraphicalConnection)ge).getFirstGraphicalNodeRef().getId());
            response.append(" to:");
            response.append(((GraphicalConnection)ge).getSecondGraphicalNodeRef().getId());
        } else if (ge instanceof GraphicalResourceGroup) {
            response.append("Resource Group,");
            response.append(ge.getId());
            response.append(",");
            response.append(((GraphicalResourceGroup)ge).getIconName());
            response.append(" on node:");
            response.append(((GraphicalResourceGroup)ge).getGraphicalNodeRef().getId());
        } else if (ge instanceof GraphicalResourceLink) {
            response.append("Resource Link,");
            response.append(ge.getId());
            response.append(",");
            response.append(cleanExportDelimiters(((GraphicalResourceLink)ge).getResourceLinkRef().getResourceName()));
            response.append(" on node:");
            // The node id is reached through the link's resource group.
            response.append(((GraphicalResourceLink)ge).getGraphicalResourceGroupRef().getGraphicalNodeRef().getId());
        } else if (ge instanceof AnnotateGraphicalEntity) {
            response.append("Annotation,");
            response.append(ge.getId());
            response.append(",");
            response.append(cleanExportDelimiters(((AnnotateEntity)((AnnotateGraphicalEntity)ge).getEntityRef()).getAnnotationText()));
        } else if (ge instanceof GraphicalConceptMap) {
            response.append("Cmap,");
            response.append(ge.getId());
            response.append(",");
        } else
            System.out.println("MapHistory::::entity type not recognized in getEntityExportDetail() " + ge);
                          
        // An unrecognized entity type yields an empty string, so its row lacks the last three
        // columns.
        return response.toString();

    }

    /**
     * Returns the indexed action from the history or null if out of range
     * @param index int
     * @return nlk.util.storableEvents.Action
     */
    public Action getActionAtIndex(int index) {
        if (_vActions == null || index < 0 || index >= _vActions.size())
            return null;
        Action action = (Action)_vActions.elementAt(index);
        if (action==null)
            return null;

        // Entity modified actions with action id 104 or 103 lose their event id.
        if ((action instanceof EntityModifiedAction) &&
                (action.getActionId().equalsIgnoreCase("104") ||
                 action.getActionId().equalsIgnoreCase("103"))) {
            // This nulls the event id on the stored action itself, not on a copy, so the change
            // stays in memory; recalculateActionStepNumbers then counts each such action as a step
            // of its own.
            action.setEventId(null);
        }
        return action;
    }

    /**
     * Returns the last action from the history or null if the history is empty.
     * @return nlk.util.storableEvents.Action
     */
    public Action getLastAction() {
    	
        if (_vActions.size() > 0)
            return (Action)_vActions.lastElement();
        else
            return null;
        
    }

    /**
     * Clears the map history associated with this MapHistory. A useful method for parties interested
     * in erasing previous recordings associated with a map.
     */
    public void clear() {
                
        if (_vActions==null) {
        	return;
        }

        _vActions.clearModified();
        _vActionExportStrings.clearModified();
        
        // With the date reset, the next updateHashtable writes ExtDate(0L) if there are unrecorded
        // changes.
        _lastSavedRecordingDate = null;
                
    }

    /**
     * Updates the last action with the specified value.
     */
    public synchronized void changeLastAction(Action lastAction, ModuleEvt evt) {

        // Get a handle onto the current last action's undo actions.
        Action currAction = (Action)_vActions.lastElement();
        // The history must not be empty: lastElement() above throws NoSuchElementException on an
        // empty vector.
        if (currAction.getUndoActions() != null) {
            // Carry them over to the new action.
            lastAction.setUndoActions(currAction.getUndoActions());
        }
        
        // Change the last element.
    	_vActions.removeElement(_vActions.lastElement());
        _vActions.addElement(lastAction);

        // Do the export bit
    	_vActionExportStrings.getVector().removeElementAt(_vActionExportStrings.size() - 1);
        // The replacement keeps the current highest step number. _actionStepNumbers is left
        // unchanged, since the replaced action already has its entry.
        String actionString = getExportStringForActionEvent(lastAction, evt, new Integer(getMaxStepNumber()));
        _vActionExportStrings.addElement(actionString);
    	
    }

    /**
     * Called when the resource is read so that it can pull our
     * variables out of the hashtable.
     */
    public void updateTransients() throws IncompatibleVersionXcp, EssentialFieldMissingXcp, VersionMismatchXcp {
        
        super.updateTransients();        
        // These keys must match those registered in initialize.
        _vActions = (ExtVector)get("_mapHistory");
        _vActionExportStrings = (ExtVector)get("_mapHistoryExport");

        // Set the last saved recording date.
        _lastSavedRecordingDate = (ExtDate)get("_lastSavedRecordingDate");

    }

    /**
     * Called to update the hashtable with the value of the non-modifiable fields prior to being
     * used by the parent Resource to write out the non-transients to the underlying binary file.
     * In this case the _lastSavedRecordingDate entry.
     */
    public void updateHashtable() {
                
        super.updateHashtable();

        // Write out the last recording date
        if (_hasUnrecordedChanges) {
            // If no date is stored, the epoch (0 ms) is written.
            this.put("_lastSavedRecordingDate", _lastSavedRecordingDate==null?(new ExtDate(0L)):_lastSavedRecordingDate);
        } else {
            // return the date for 10 seconds in the future
            long moment = System.currentTimeMillis() + 10000L;
            // The stamp is written 10000 ms ahead of the save, so a save at time t stores t +
            // 10000. The in-memory _lastSavedRecordingDate is not changed here; only
            // updateTransients reads it back.
            this.put("_lastSavedRecordingDate", new ExtDate(moment));
        }
        
    }
    
    /**
     * The number of actions currently stored in the actions
     * vector of this object.
     * @return int The number of actions.
     */
    public int getActionCount()
    {
        return _vActions==null?0:_vActions.size();
    } 
        
    /**
     * The highest recording step number.
     * @return int The maximum step number.
     */
    public int getMaxStepNumber()
    {
        // Send back the maximum index allowed for referencing steps. If there
        // are none, then 0 will be returned since 0-1 would be a number out of
        // bounds.
        int stepCount = getStepCount();
        // Step numbers 0, 0, 1 give a count of 2 and a maximum of 1. An empty history and a single
        // step both return 0.
        if (stepCount>0) stepCount--;
        return stepCount;
    }
        
    /**
     * The number of recording steps, computing the step numbers first
     * if they are not known yet.
     * @return int The number of steps.
     */
    public int getStepCount()
    {
        // The step list is computed from the stored actions only when none exists yet.
        if (_actionStepNumbers==null) {
            _actionStepNumbers = recalculateActionStepNumbers();
        }
        // This relies on the last entry being the highest step number. That holds because steps
        // are assigned in non-decreasing order.
        return (_actionStepNumbers.size() > 0) 
            ? ((Integer)_actionStepNumbers.lastElement()).intValue() + 1 
            :   0;
        
    }    
        
    /**
     * Initializes the values of the Resource's transient fields.
     */
    protected void initialize() {
        
        if (_vActions == null) {
            _vActions = new ExtVector();
            // The vectors are registered under the same keys that updateTransients reads back.
            put("_mapHistory", _vActions);
        }        
        if (_vActionExportStrings == null) {
            _vActionExportStrings = new ExtVector();
            put("_mapHistoryExport", _vActionExportStrings);
        }        
        
    }
    
    /**
     * Computes the recording step number of each stored action. Any set of
     * consecutive actions with the same event id is assigned the same recording
     * step number.
     * @return Vector a vector containing integers representing the recording step
     *      index of the map recording.
     */
    private Vector recalculateActionStepNumbers() {

        Vector ourVector = new Vector();
        ObjectId evtId = null;
        ObjectId currEventId = null;
        int currStep = 0;
        
        for (int i=0; i<getActionCount(); i++) {
            
            Action action = getActionAtIndex(i);
            // A null event id always starts a new step, so consecutive actions without an id each
            // form their own step.
            currEventId = action.getEventId();
            // If we've moved from one event id to another, then need to recalc
            // the step count
            if (currEventId == null || !currEventId.equals(evtId)) currStep++;
            // currStep is incremented before it is stored, so the first action gets step 0. Event
            // ids A, A, null, B give steps 0, 0, 1, 2.
            ourVector.add(i, new Integer(currStep-1));
            evtId = currEventId;
            
        }
                
        return ourVector;

    }

    /**
     * Given the action index, returns the step index that is associated with
     * this action index. If there are no step numbers, 0 is returned; otherwise
     * an invalid index throws an out of bounds exception.
     * @param int index the index of the action to look for.
     * @return int the index of the recording step.
     */
    public int getStepNumberForActionIndex(int index) {

        // Like getStepCount, this computes the step list when none exists yet.
        if (_actionStepNumbers==null) {
            _actionStepNumbers = recalculateActionStepNumbers();
        }
        if (_actionStepNumbers.size()==0) return 0;
        return ((Integer)_actionStepNumbers.elementAt(index)).intValue();
        
    }
        
    /**
     * Given a recorded step, returns the index of the last action that was
     * recorded as part of this step. If no index exists for the particular
     * recorded step number -1 is returned.
     * @param int step the step index of the recording to look for.
     * @return int the index of the action corresponding to the recorded step.
     */
    public int getLastActionIndexForStep(int step) {

        Integer stepInteger = new Integer(step);
        if (_actionStepNumbers==null) {
            _actionStepNumbers = recalculateActionStepNumbers();
        }
        // Integer.equals compares values, so lastIndexOf finds the step. Steps 0, 0, 1 looked up
        // with step 0 give index 1; a missing step gives -1.
        return _actionStepNumbers.lastIndexOf(stepInteger);
                
    }    

    public ExtDate getLastSavedRecordingDate() {
        // This field is set only by updateTransients and clear, never by updateHashtable.
        return _lastSavedRecordingDate;
    }
    
    /** The vector containing the recording step number of each action. */
    private transient Vector _actionStepNumbers = null;
    
    /** The last saved recording date. */
    private transient ExtDate _lastSavedRecordingDate = null;
    
    /** The vector containing the actions themselves. */
    private transient ExtVector _vActions;
    
    /** The vector containing the export strings for those actions. */
    private transient ExtVector _vActionExportStrings;
    
    /** Flag for indicating whether or not there are unrecorded changes that need to be dealt with. */
    public transient boolean _hasUnrecordedChanges = true;
    
    private static final int TRANSIENT_VARIABLE_COUNT = 3;
    
}
