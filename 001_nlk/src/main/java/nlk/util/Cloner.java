package nlk.util;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import nlk.base.BaseStorableObject;
import nlk.base.ExtHashtable;
import nlk.base.ExtVector;
import nlk.base.StorableObject;
import nlk.exception.CloneXcp;

/**
 * Deep copying of storable objects.
 */
public class Cloner
{
    /**
     * Replaces each storable value in the table of clone (a shallow copy) by its copy: the one
     * already recorded in originalsToClones, or a new one.
     */
    public static void deepCopy(BaseStorableObject clone, Hashtable originalsToClones) throws CloneXcp
    {
        Vector keys = new Vector();
        for (Enumeration e = clone.getKeys(); e.hasMoreElements();)
            keys.addElement(e.nextElement());
        for (int i = 0; i < keys.size(); i++) {
            String key = (String) keys.elementAt(i);
            Object value = clone.get(key);
            Object copy = copyOf(value, originalsToClones);
            if (copy != value)
                clone.put(key, copy);
        }
    }

    /**
     * The copy of value: value itself if it is not storable, otherwise the recorded copy or a new
     * one. Lists and tables belong to one owner and are always copied anew.
     */
    public static Object copyOf(Object value, Hashtable originalsToClones) throws CloneXcp
    {
        if (!(value instanceof StorableObject))
            return value;
        if (!(value instanceof ExtVector) && !(value instanceof ExtHashtable)) {
            Object copy = originalsToClones.get(value);
            if (null != copy)
                return copy;
        }
        return ((StorableObject) value).clone(originalsToClones);
    }
}
