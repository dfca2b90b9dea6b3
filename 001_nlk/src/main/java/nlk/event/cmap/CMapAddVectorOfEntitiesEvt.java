package nlk.event.cmap;

import core.base.Module;
import java.util.Vector;

/**
 * Asks that graphical entities be added to a map.
 */
public class CMapAddVectorOfEntitiesEvt extends CMapAddEntityEvt
{
    public Vector _vEntities;

    public CMapAddVectorOfEntitiesEvt(Module src)
    {
        super(src);
    }
}
