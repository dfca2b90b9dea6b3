package nlk.event.cmap;

import core.base.Module;

/**
 * Style values were taken off a graphical entity.
 */
public class CMapEntityStylesRemovedEvt extends CMapEntityStylesModifiedEvt
{
    public CMapEntityStylesRemovedEvt()
    {
    }

    public CMapEntityStylesRemovedEvt(Module src)
    {
        super(src);
    }
}
