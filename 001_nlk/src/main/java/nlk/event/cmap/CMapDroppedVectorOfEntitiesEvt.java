/*
 * Carries the dropped entities in _vEntities and hands them out through CMapVectorEvtInterface.
 */
package nlk.event.cmap;

import java.util.Vector;

/**
 * Dragged graphical entities were dropped.
 */
public class CMapDroppedVectorOfEntitiesEvt extends CMapDroppedEntityEvt implements CMapVectorEvtInterface
{
    public Vector _vEntities;

    public Vector getEntities()
    {
        return _vEntities;
    }
}
