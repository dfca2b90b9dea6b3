package nlk.event.cmap;

import core.base.Module;

/**
 * A dragged graphical entity was dropped.
 */
public class CMapDroppedEntityEvt extends CMapEntityEvt
{
    public CMapDroppedEntityEvt()
    {
    }

    public CMapDroppedEntityEvt(Module src)
    {
        super(src);
    }
}
