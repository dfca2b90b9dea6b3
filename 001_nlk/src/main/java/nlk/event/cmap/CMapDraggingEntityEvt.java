package nlk.event.cmap;

import core.base.Module;

/**
 * A graphical entity is being dragged.
 */
public class CMapDraggingEntityEvt extends CMapEntityEvt
{
    public CMapDraggingEntityEvt()
    {
    }

    public CMapDraggingEntityEvt(Module src)
    {
        super(src);
    }
}
