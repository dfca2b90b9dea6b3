/*
 * Reports several graphical entities deleted at once; _vEntities holds them and getEntities
 * returns them.
 */
package nlk.event.cmap;

import core.base.Module;
import java.util.Vector;

/**
 * Graphical entities were deleted from a map.
 */
public class CMapVectorOfEntitiesDeletedEvt extends CMapEntityDeletedEvt implements CMapVectorEvtInterface
{
    public Vector _vEntities;

    public CMapVectorOfEntitiesDeletedEvt()
    {
    }

    public CMapVectorOfEntitiesDeletedEvt(Module src)
    {
        super(src);
    }

    /**
     * Returns the stored vector itself, null until a sender sets _vEntities.
     */
    public Vector getEntities()
    {
        return _vEntities;
    }
}
