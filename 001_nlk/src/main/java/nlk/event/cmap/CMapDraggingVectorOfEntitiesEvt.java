package nlk.event.cmap;

import core.base.Module;
import java.util.Vector;

/**
 * Graphical entities are being dragged.
 */
public class CMapDraggingVectorOfEntitiesEvt extends CMapDraggingEntityEvt implements CMapVectorEvtInterface
{
    public Vector _vEntities;

    public CMapDraggingVectorOfEntitiesEvt()
    {
    }

    public CMapDraggingVectorOfEntitiesEvt(Module src)
    {
        super(src);
    }

    public Vector getEntities()
    {
        return _vEntities;
    }
}
