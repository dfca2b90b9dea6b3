package nlk.base;

import java.awt.Rectangle;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import nlk.exception.DuplicateElementXcp;
import nlk.exception.EssentialFieldMissingXcp;
import nlk.exception.IncompatibleVersionXcp;
import nlk.exception.ItemNotFoundXcp;

/**
 * A graphical entity that holds others: a map view. It keeps its graphical entities in the order
 * they were added, enters each as a graphical rep of its entity, draws them (connections below
 * nodes, big nodes below the nodes they hold) and finds the one at a point.
 */
public abstract class GraphicalContainer extends GraphicalEntity
{
    protected transient ExtVector _graphicalEntities;

    private static final String GRAPHICAL_ENTITIES_KEY = "_graphicalEntities";

    private static final int TRANSIENT_VARIABLE_COUNT = 1;

    private static final long serialVersionUID = 1199458031866231442L;

    protected GraphicalContainer(int subclassFieldCount)
    {
        super(subclassFieldCount + TRANSIENT_VARIABLE_COUNT);
        _graphicalEntities = new ExtVector();
        put(GRAPHICAL_ENTITIES_KEY, _graphicalEntities);
    }

    protected GraphicalContainer(ObjectId id, int subclassFieldCount)
    {
        super(id, subclassFieldCount + TRANSIENT_VARIABLE_COUNT);
        _graphicalEntities = new ExtVector();
        put(GRAPHICAL_ENTITIES_KEY, _graphicalEntities);
    }

    /** Adds ge to this view and to the graphical reps of its entity. */
    public void addGraphicalEntityRef(GraphicalEntity ge) throws DuplicateElementXcp
    {
        if (_graphicalEntities.containsElementWithId(ge.getId()))
            throw new DuplicateElementXcp(ge.getId().toString());
        ge.setGraphicalContainerRef(this);
        if (null != ge.getEntityRef())
            ge.getEntityRef().protectedAddGraphicalRepRef(this, ge);
        _graphicalEntities.addElement(ge);
        setModified();
    }

    /** Takes the graphical entity out of this view and out of the graphical reps of its entity. */
    public void removeGraphicalEntity(ObjectId id) throws ItemNotFoundXcp
    {
        GraphicalEntity ge = (GraphicalEntity) _graphicalEntities.getElementWithId(id);
        if (null == ge)
            throw new ItemNotFoundXcp(id.toString());
        _graphicalEntities.removeElement(ge);
        if (null != ge.getEntityRef())
            try {
                ge.getEntityRef().removeGraphicalRep(id);
            } catch (ItemNotFoundXcp e) {
                // the entity did not list it
            }
        setModified();
    }

    public GraphicalEntity getGraphicalEntityRef(ObjectId id) throws ItemNotFoundXcp
    {
        GraphicalEntity ge = (GraphicalEntity) _graphicalEntities.getElementWithId(id);
        if (null == ge)
            throw new ItemNotFoundXcp(id.toString());
        return ge;
    }

    public boolean containsGraphicalEntity(ObjectId id)
    {
        return _graphicalEntities.containsElementWithId(id);
    }

    public Enumeration getGraphicalEntityRefs()
    {
        return _graphicalEntities.elements();
    }

    /** The entities in drawing order: connections, then expanded big nodes, then the rest. */
    public Vector getGraphicalEntitiesInDrawingOrder()
    {
        Vector first = new Vector(), middle = new Vector(), last = new Vector();
        for (Enumeration e = _graphicalEntities.elements(); e.hasMoreElements();) {
            GraphicalEntity ge = (GraphicalEntity) e.nextElement();
            if (ge instanceof GraphicalConnection)
                first.addElement(ge);
            else if (ge instanceof GraphicalNode && ((GraphicalNode) ge).isExpanded())
                middle.addElement(ge);
            else
                last.addElement(ge);
        }
        first.addAll(middle);
        first.addAll(last);
        return first;
    }

    /** The visible entity drawn topmost at (x, y), or null. */
    public GraphicalEntity getGraphicalEntityAt(DrawingContext dgc, int x, int y)
    {
        Vector order = getGraphicalEntitiesInDrawingOrder();
        for (int i = order.size() - 1; i >= 0; i--) {
            GraphicalEntity ge = (GraphicalEntity) order.elementAt(i);
            if (ge.isPtInSelectableArea(dgc, x, y))
                return ge;
        }
        return null;
    }

    /**
     * Lays out every entity of the view but the hidden connections, whose nodes may not be set;
     * "bounds" is the union of the visible ones.
     */
    public Hashtable computeGraphicalData(DrawingContext dgc)
    {
        Rectangle bounds = null;
        for (Enumeration e = _graphicalEntities.elements(); e.hasMoreElements();) {
            GraphicalEntity ge = (GraphicalEntity) e.nextElement();
            if (ge.isVisible() || !(ge instanceof GraphicalConnection))
                ge.computeGraphicalData(dgc);
            if (ge.isVisible())
                bounds = (null == bounds) ? ge.getBounds(dgc) : bounds.union(ge.getBounds(dgc));
        }
        Hashtable data = new Hashtable(3);
        data.put("bounds", (null == bounds) ? new Rectangle() : bounds);
        putTrans(dgc, data);
        return data;
    }

    public Rectangle getBounds(DrawingContext dgc)
    {
        return (Rectangle) computeGraphicalData(dgc).get("bounds");
    }

    public void drawEntity(DrawingContext dgc)
    {
        Vector order = getGraphicalEntitiesInDrawingOrder();
        for (int i = 0; i < order.size(); i++)
            ((GraphicalEntity) order.elementAt(i)).drawEntity(dgc);
    }

    protected void readFields() throws IncompatibleVersionXcp, EssentialFieldMissingXcp
    {
        try {
            _graphicalEntities = (ExtVector) get(GRAPHICAL_ENTITIES_KEY);
        } catch (ClassCastException e) {
            throw new IncompatibleVersionXcp();
        }
        if (null == _graphicalEntities)
            throw new EssentialFieldMissingXcp(GRAPHICAL_ENTITIES_KEY);
    }
}
