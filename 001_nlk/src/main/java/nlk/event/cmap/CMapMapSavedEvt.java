package nlk.event.cmap;

import core.base.Module;

/**
 * A map was saved; _xcp is the failure, or null.
 */
public class CMapMapSavedEvt extends CMapEvt
{
    public Exception _xcp;

    public CMapMapSavedEvt()
    {
    }

    public CMapMapSavedEvt(Module src)
    {
        super(src);
    }
}
