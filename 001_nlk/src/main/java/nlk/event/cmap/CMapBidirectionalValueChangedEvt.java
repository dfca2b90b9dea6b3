package nlk.event.cmap;

import core.base.Module;

/**
 * A connection (_ge) was made to go both ways, or one way.
 */
public class CMapBidirectionalValueChangedEvt extends CMapConnectionDirectionModifiedEvt
{
    public CMapBidirectionalValueChangedEvt()
    {
    }

    public CMapBidirectionalValueChangedEvt(Module src)
    {
        super(src);
    }
}
