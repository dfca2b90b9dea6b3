package nlk.event.cmap;

import core.base.Module;

/**
 * A big node (_ge) is to be, or was, expanded or collapsed: its expanded state is switched.
 */
public class CMapBigNodeExpandedStateChangedEvt extends CMapEntityEvt
{
    public CMapBigNodeExpandedStateChangedEvt()
    {
    }

    public CMapBigNodeExpandedStateChangedEvt(Module src)
    {
        super(src);
    }
}
