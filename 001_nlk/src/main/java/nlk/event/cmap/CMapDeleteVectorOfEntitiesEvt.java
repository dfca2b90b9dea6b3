package nlk.event.cmap;

import core.base.Module;
import java.util.Vector;

/**
 * Asks that graphical entities be deleted from a map.
 */
public class CMapDeleteVectorOfEntitiesEvt extends CMapDeleteEntityEvt
{
    public Vector _vEntities;

    public CMapDeleteVectorOfEntitiesEvt()
    {
    }

    public CMapDeleteVectorOfEntitiesEvt(Module src)
    {
        super(src);
    }
}
