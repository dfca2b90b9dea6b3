package nlk.base;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import nlk.exception.CloneXcp;
import nlk.exception.DuplicateElementXcp;
import nlk.exception.EssentialFieldMissingXcp;
import nlk.exception.IncompatibleVersionXcp;
import nlk.exception.ItemNotFoundXcp;
import nlk.exception.VersionMismatchXcp;
import nlk.util.EmptyEnumeration;

/**
 * A model object that may be shown: it keeps its graphical representations, each kept under its
 * own id and drawn in a graphical container (a view).
 */
public class Entity extends BaseStorableObject
{
    /** The graphical reps of this entity, keyed by their ids; null while there are none. */
    protected transient ExtHashtable _graphicalReps;

    private static final String GRAPHICAL_REPS_KEY = "_graphicalReps";

    private static final int TRANSIENT_VARIABLE_COUNT = 1;

    private static final long serialVersionUID = 2904391468130815513L;

    public Entity(int numUserKeys)
    {
        super(numUserKeys + TRANSIENT_VARIABLE_COUNT);
    }

    public Entity(ObjectId id, int numUserKeys)
    {
        super(id, numUserKeys + TRANSIENT_VARIABLE_COUNT);
    }

    /**
     * Adds a graphical rep: ge drawn in container gc, or, with no ge, the container gc itself.
     */
    protected void protectedAddGraphicalRepRef(GraphicalContainer gc, GraphicalEntity ge)
            throws DuplicateElementXcp
    {
        GraphicalEntity rep = (null != ge) ? ge : gc;
        if (null == rep)
            throw new NullPointerException("ge");
        if (null == _graphicalReps) {
            _graphicalReps = new ExtHashtable(3);
            put(GRAPHICAL_REPS_KEY, _graphicalReps);
        } else if (_graphicalReps.containsKey(rep.getId()))
            throw new DuplicateElementXcp(rep.getId().toString());
        if (null != ge && null != gc && null == ge.getGraphicalContainerRef())
            ge.setGraphicalContainerRef(gc);
        _graphicalReps.put(rep.getId(), rep);
        setModified();
    }

    public void removeGraphicalRep(ObjectId id) throws ItemNotFoundXcp
    {
        if (null == _graphicalReps || null == _graphicalReps.remove(id))
            throw new ItemNotFoundXcp(id.toString());
        setModified();
    }

    public Enumeration getGraphicalRepRefs()
    {
        return (null == _graphicalReps) ? EmptyEnumeration.ENUMERATION : _graphicalReps.elements();
    }

    public int getNumGraphicalReps()
    {
        return (null == _graphicalReps) ? 0 : _graphicalReps.size();
    }

    /**
     * The container with id deletedContainerId was replaced: the reps drawn in it are now drawn
     * in replacement, and a rep that was that container is replaced by it.
     */
    public void replaceGraphicalRep(ObjectId deletedContainerId, GraphicalContainer replacement)
            throws ItemNotFoundXcp, DuplicateElementXcp
    {
        if (null == _graphicalReps)
            return;
        if (null != _graphicalReps.remove(deletedContainerId))
            protectedAddGraphicalRepRef(null, replacement);
        for (Enumeration e = _graphicalReps.elements(); e.hasMoreElements();) {
            GraphicalEntity ge = (GraphicalEntity) e.nextElement();
            if (deletedContainerId.equals(ge.getGraphicalContainerId()))
                ge.setGraphicalContainerRef(replacement);
        }
    }

    /** A copy with a new id and no graphical reps. */
    public Object copyForGUICutCopyPaste(Hashtable clonesAndOriginalsTable) throws CloneXcp
    {
        if (null != clonesAndOriginalsTable && clonesAndOriginalsTable.containsKey(this))
            return clonesAndOriginalsTable.get(this);
        Entity copy = (Entity) super.copyForGUICutCopyPaste(clonesAndOriginalsTable);
        copy._graphicalReps = null;
        copy.remove(GRAPHICAL_REPS_KEY);
        return copy;
    }

    public Object CloneConvertRefsToIDsAndAddToHT(Hashtable clonesAndOriginalsTable) throws CloneXcp
    {
        if (null == clonesAndOriginalsTable)
            clonesAndOriginalsTable = new Hashtable(5);
        else if (clonesAndOriginalsTable.containsKey(this))
            return clonesAndOriginalsTable.get(this);
        Entity copy = (Entity) super.CloneConvertRefsToIDsAndAddToHT(clonesAndOriginalsTable);
        copy._graphicalReps = null;
        copy.remove(GRAPHICAL_REPS_KEY);
        if (null != _graphicalReps) {
            copy._graphicalReps = new ExtHashtable(_graphicalReps.size() * 2 + 1);
            for (Enumeration e = _graphicalReps.elements(); e.hasMoreElements();) {
                GraphicalEntity ge = (GraphicalEntity) ((GraphicalEntity) e.nextElement())
                        .CloneConvertRefsToIDsAndAddToHT(clonesAndOriginalsTable);
                copy._graphicalReps.put(ge.getId(), ge);
            }
            copy.put(GRAPHICAL_REPS_KEY, copy._graphicalReps);
        }
        return copy;
    }

    public void ConvertIDsToRefs(Hashtable newObjsTable, Vector visitedObjsByThis)
            throws IncompatibleVersionXcp, EssentialFieldMissingXcp, VersionMismatchXcp
    {
        if (null == visitedObjsByThis)
            visitedObjsByThis = new Vector(11);
        else if (visitedObjsByThis.contains(this))
            return;
        super.ConvertIDsToRefs(newObjsTable, visitedObjsByThis);
        readFields();
        for (Enumeration e = getGraphicalRepRefs(); e.hasMoreElements();)
            ((GraphicalEntity) e.nextElement()).ConvertIDsToRefs(newObjsTable, visitedObjsByThis);
    }

    public void updateTransients()
            throws IncompatibleVersionXcp, EssentialFieldMissingXcp, VersionMismatchXcp
    {
        super.updateTransients();
        readFields();
    }

    /**
     * Reads the fields back from the table, after loading and after ids were turned back into
     * references; each subclass reads its own after calling this.
     */
    protected void readFields() throws IncompatibleVersionXcp, EssentialFieldMissingXcp
    {
        try {
            _graphicalReps = (ExtHashtable) get(GRAPHICAL_REPS_KEY);
        } catch (ClassCastException e) {
            throw new IncompatibleVersionXcp();
        }
    }

    public String toString()
    {
        return getClass().getName() + ":" + getId();
    }
}
