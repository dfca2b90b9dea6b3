package nlk.event.cmap;

import core.base.Module;
import java.util.Vector;

/**
 * Asks that graphical entities (_vEntities) be selected in a map view.
 */
public class CMapSelectVectorOfEntitiesEvt extends CMapEvt
{
    public Vector _vEntities;

    public CMapSelectVectorOfEntitiesEvt()
    {
    }

    public CMapSelectVectorOfEntitiesEvt(Module src)
    {
        super(src);
    }
}
