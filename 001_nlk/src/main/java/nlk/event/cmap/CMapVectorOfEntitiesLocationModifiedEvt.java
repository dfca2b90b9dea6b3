package nlk.event.cmap;

import core.base.Module;
import java.util.Vector;

/**
 * Graphical entities were moved, each to the ExtPoint at the same index of _vExtPointValues.
 */
public class CMapVectorOfEntitiesLocationModifiedEvt extends CMapEntityLocationModifiedEvt implements CMapVectorEvtInterface
{
    public Vector _vEntities;
    public Vector _vExtPointValues;

    public CMapVectorOfEntitiesLocationModifiedEvt()
    {
    }

    public CMapVectorOfEntitiesLocationModifiedEvt(Module src)
    {
        super(src);
    }

    public Vector getEntities()
    {
        return _vEntities;
    }
}
