package nlk.event.cmap;

import core.base.Module;

/**
 * A node (_ge) was nested in a big node.
 */
public class CMapNodeAddedToBigNodeEvt extends CMapBigNodeChildrenModifiedEvt
{
    public CMapNodeAddedToBigNodeEvt()
    {
    }

    public CMapNodeAddedToBigNodeEvt(Module src)
    {
        super(src);
    }
}
