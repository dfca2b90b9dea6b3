package nlk.event.cmap;

import core.base.Module;

/**
 * A connection (_ge) was reversed.
 */
public class CMapReversedConnectionDirectionEvt extends CMapConnectionDirectionModifiedEvt
{
    public CMapReversedConnectionDirectionEvt()
    {
    }

    public CMapReversedConnectionDirectionEvt(Module src)
    {
        super(src);
    }
}
