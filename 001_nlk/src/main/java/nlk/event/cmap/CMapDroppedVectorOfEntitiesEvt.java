package nlk.event.cmap;

import core.base.Module;
import java.util.Vector;

/**
 * Dragged graphical entities were dropped.
 */
public class CMapDroppedVectorOfEntitiesEvt extends CMapDroppedEntityEvt implements CMapVectorEvtInterface
{
    public Vector _vEntities;

    public CMapDroppedVectorOfEntitiesEvt()
    {
    }

    public CMapDroppedVectorOfEntitiesEvt(Module src)
    {
        super(src);
    }

    public Vector getEntities()
    {
        return _vEntities;
    }
}
