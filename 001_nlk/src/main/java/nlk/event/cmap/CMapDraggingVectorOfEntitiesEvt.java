/*
 * Carries the dragged entities in _vEntities and hands them out through CMapVectorEvtInterface.
 */
package nlk.event.cmap;

import java.util.Vector;

/**
 * Graphical entities are being dragged.
 */
public class CMapDraggingVectorOfEntitiesEvt extends CMapDraggingEntityEvt implements CMapVectorEvtInterface
{
    public Vector _vEntities;

    public Vector getEntities()
    {
        return _vEntities;
    }
}
