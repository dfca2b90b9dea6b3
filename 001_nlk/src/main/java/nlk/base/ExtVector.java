package nlk.base;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import nlk.exception.CloneXcp;
import nlk.util.Cloner;

/**
 * An ordered list that may be stored in a BaseStorableObject's table. Elements that are Base
 * objects can be found by id. A deep copy copies the storable elements.
 */
public class ExtVector implements StorableObject, Serializable, Cloneable
{
    private static final long serialVersionUID = 5517318760459830712L;

    private Vector _elements;

    private transient boolean _modified = true;

    public ExtVector()
    {
        _elements = new Vector();
    }

    public ExtVector(int initialCapacity)
    {
        _elements = new Vector(initialCapacity);
    }

    /** Makes a list of the elements of v; later changes to v do not reach it. */
    public ExtVector(Vector v)
    {
        _elements = new Vector(v);
    }

    public void addElement(Object o)
    {
        _elements.addElement(o);
        _modified = true;
    }

    public boolean removeElement(Object o)
    {
        _modified = true;
        return _elements.removeElement(o);
    }

    public void removeAllElements()
    {
        _elements.removeAllElements();
        _modified = true;
    }

    public Enumeration elements()
    {
        return _elements.elements();
    }

    public boolean contains(Object o)
    {
        return _elements.contains(o);
    }

    public int size()
    {
        return _elements.size();
    }

    public boolean isEmpty()
    {
        return _elements.isEmpty();
    }

    public Object elementAt(int index)
    {
        return _elements.elementAt(index);
    }

    public Object lastElement()
    {
        return _elements.lastElement();
    }

    /** The list itself, as a Vector. */
    public Vector getVector()
    {
        return _elements;
    }

    public Object getElementWithId(ObjectId id)
    {
        for (int i = 0; i < _elements.size(); i++) {
            Object o = _elements.elementAt(i);
            if ((o instanceof Base) && ((Base) o).getId().equals(id))
                return o;
        }
        return null;
    }

    public boolean containsElementWithId(ObjectId id)
    {
        return null != getElementWithId(id);
    }

    public boolean removeElementWithId(ObjectId id)
    {
        Object o = getElementWithId(id);
        return (null != o) && removeElement(o);
    }

    public boolean isModified()
    {
        return _modified;
    }

    public void clearModified()
    {
        _modified = false;
    }

    /** A list of the same elements. */
    public Object clone() throws CloneNotSupportedException
    {
        ExtVector clone = (ExtVector) super.clone();
        clone._elements = (Vector) _elements.clone();
        return clone;
    }

    /** A list of the copies of the elements. */
    public Object clone(Hashtable clonesAndOriginalsTable) throws CloneXcp
    {
        ExtVector clone = new ExtVector(_elements.size());
        for (int i = 0; i < _elements.size(); i++)
            clone._elements.addElement(Cloner.copyOf(_elements.elementAt(i), clonesAndOriginalsTable));
        return clone;
    }
}
