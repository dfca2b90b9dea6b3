package nlk.event.cmap;

import core.base.Module;

/**
 * A node (_ge) was taken out of a big node.
 */
public class CMapNodeRemovedFromBigNodeEvt extends CMapBigNodeChildrenModifiedEvt
{
    public CMapNodeRemovedFromBigNodeEvt()
    {
    }

    public CMapNodeRemovedFromBigNodeEvt(Module src)
    {
        super(src);
    }
}
