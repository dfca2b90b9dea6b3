package nlk.event.cmap;

import core.base.Module;

/**
 * Asks that a connection (_ge) go both ways or one way.
 */
public class CMapSetBidirectionalValueEvt extends CMapModifyEntityEvt
{
    public boolean _bidirectional;

    public CMapSetBidirectionalValueEvt()
    {
    }

    public CMapSetBidirectionalValueEvt(Module src)
    {
        super(src);
    }
}
