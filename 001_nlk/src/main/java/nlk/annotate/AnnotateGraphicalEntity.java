package nlk.annotate;

import nlk.base.GraphicalEntity;

/**
 * The drawing of a note on a map.
 */
public class AnnotateGraphicalEntity extends GraphicalEntity
{
    private static final long serialVersionUID = 2797106346914651736L;

    public AnnotateGraphicalEntity(AnnotateEntity note)
    {
        super(0);
        setEntityRef(note);
    }
}
