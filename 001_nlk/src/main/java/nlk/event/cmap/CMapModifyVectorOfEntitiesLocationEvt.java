package nlk.event.cmap;

import core.base.Module;
import java.util.Vector;

/**
 * Asks that graphical entities be moved, each to the ExtPoint at the same index of _vExtPointValues.
 */
public class CMapModifyVectorOfEntitiesLocationEvt extends CMapModifyEntityEvt
{
    public Vector _vEntities;
    public Vector _vExtPointValues;
    public int _x;
    public int _y;

    public CMapModifyVectorOfEntitiesLocationEvt()
    {
    }

    public CMapModifyVectorOfEntitiesLocationEvt(Module src)
    {
        super(src);
    }
}
