package nlk.base;

import java.util.Hashtable;

import nlk.exception.CloneXcp;

/**
 * An object that may be stored in a BaseStorableObject's table as it is (a value of any other type
 * needs a public constructor from a String). A deep copy of a table replaces each such value by
 * its copy.
 */
public interface StorableObject
{
    /**
     * Makes a deep copy, recording each original and its copy in clonesAndOriginalsTable so that
     * objects reached twice are copied once.
     */
    Object clone(Hashtable clonesAndOriginalsTable) throws CloneXcp;
}
