package nlk.event.cmap;

import core.base.Module;

/**
 * Asks that a connection (_ge) be reversed.
 */
public class CMapReverseConnectionDirectionEvt extends CMapModifyEntityEvt
{
    public CMapReverseConnectionDirectionEvt(Module src)
    {
        super(src);
    }
}
