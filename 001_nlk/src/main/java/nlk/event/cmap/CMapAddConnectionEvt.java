package nlk.event.cmap;

import core.base.Module;

/**
 * Asks that a connection (_ge, a GraphicalConnection) be added to a map; answered by CMapConnectionAddedEvt.
 */
public class CMapAddConnectionEvt extends CMapAddEntityEvt
{
    public CMapAddConnectionEvt()
    {
    }

    public CMapAddConnectionEvt(Module src)
    {
        super(src);
    }
}
