/*
 * Reports several graphical entities added at once; _vEntities holds them and getEntities returns
 * them.
 */
package nlk.event.cmap;

import core.base.Module;
import java.util.Vector;

/**
 * Graphical entities were added to a map.
 */
public class CMapVectorOfEntitiesAddedEvt extends CMapEntityAddedEvt implements CMapVectorEvtInterface
{
    public Vector _vEntities;

    public CMapVectorOfEntitiesAddedEvt()
    {
    }

    public CMapVectorOfEntitiesAddedEvt(Module src)
    {
        super(src);
    }

    /**
     * Hands out the stored vector itself, not a copy.
     */
    public Vector getEntities()
    {
        return _vEntities;
    }
}
