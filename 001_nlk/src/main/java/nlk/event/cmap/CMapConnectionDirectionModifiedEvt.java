package nlk.event.cmap;

import core.base.Module;

/**
 * The direction of a connection (_ge) changed.
 */
public class CMapConnectionDirectionModifiedEvt extends CMapEntityEvt
{
    public CMapConnectionDirectionModifiedEvt()
    {
    }

    public CMapConnectionDirectionModifiedEvt(Module src)
    {
        super(src);
    }
}
