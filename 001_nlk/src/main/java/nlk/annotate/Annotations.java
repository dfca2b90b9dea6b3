/*
 * Holds the AnnotateGraphicalEntity notes of a map in one ExtVector kept in the storable table
 * under the key _annotations. The constructor registers the new vector under that key, and
 * readFields replaces the field with the vector loaded under the same key.
 */
package nlk.annotate;

import java.util.Enumeration;

import nlk.base.ExtVector;
import nlk.base.Resource;
import nlk.exception.EssentialFieldMissingXcp;
import nlk.exception.IncompatibleVersionXcp;

/**
 * The notes on a map, stored with it as its annotation part.
 */
public class Annotations extends Resource
{
    private transient ExtVector _annotations = new ExtVector();

    private static final long serialVersionUID = 5318005723197702563L;

    public Annotations()
    {
        // 1 matches the single transient field.
        super(1);
        put("_annotations", _annotations);
    }

    public int getNumAnnotations()
    {
        return _annotations.size();
    }

    /** The notes, AnnotateGraphicalEntity objects. */
    public Enumeration getAnnotationRefs()
    {
        return _annotations.elements();
    }

    protected void readFields() throws IncompatibleVersionXcp, EssentialFieldMissingXcp
    {
        super.readFields();
        _annotations = (ExtVector) get("_annotations");
    }
}
