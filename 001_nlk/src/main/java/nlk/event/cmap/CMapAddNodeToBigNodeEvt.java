package nlk.event.cmap;

import core.base.Module;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalNode;

/**
 * Asks that a node (_ge) be nested in a big node (_geBigNode).
 */
public class CMapAddNodeToBigNodeEvt extends CMapEvt
{
    public GraphicalEntity _ge;
    public GraphicalNode _geBigNode;

    public CMapAddNodeToBigNodeEvt()
    {
    }

    public CMapAddNodeToBigNodeEvt(Module src)
    {
        super(src);
    }
}
