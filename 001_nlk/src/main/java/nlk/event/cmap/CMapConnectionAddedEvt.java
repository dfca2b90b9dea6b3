package nlk.event.cmap;

import core.base.Module;

/**
 * A connection was added to a map (the reply to CMapAddConnectionEvt).
 */
public class CMapConnectionAddedEvt extends CMapEntityAddedEvt
{
    public CMapConnectionAddedEvt()
    {
    }

    public CMapConnectionAddedEvt(Module src)
    {
        super(src);
    }
}
