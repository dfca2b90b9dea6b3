package nlk.base;

import java.util.Enumeration;
import java.util.Hashtable;

import nlk.exception.CloneXcp;
import nlk.util.Cloner;

/**
 * A table that may be stored in a BaseStorableObject's table. A deep copy copies the storable
 * values; a value kept under its own id is kept under its copy's id.
 */
public class ExtHashtable extends Hashtable implements StorableObject
{
    private static final long serialVersionUID = -1730411207946123374L;

    public ExtHashtable()
    {
        super();
    }

    public ExtHashtable(int initialCapacity)
    {
        super(initialCapacity);
    }

    public Object clone(Hashtable clonesAndOriginalsTable) throws CloneXcp
    {
        ExtHashtable clone = new ExtHashtable(size() * 2 + 1);
        for (Enumeration e = keys(); e.hasMoreElements();) {
            Object key = e.nextElement();
            Object value = get(key);
            Object copy = Cloner.copyOf(value, clonesAndOriginalsTable);
            if ((value instanceof Base) && key.equals(((Base) value).getId()))
                key = ((Base) copy).getId();
            clone.put(key, copy);
        }
        return clone;
    }
}
