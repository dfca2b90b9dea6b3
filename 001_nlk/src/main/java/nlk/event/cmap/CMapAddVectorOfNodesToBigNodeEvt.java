package nlk.event.cmap;

import core.base.Module;
import java.util.Vector;

/**
 * Asks that nodes (_vNodes) be nested in a big node.
 */
public class CMapAddVectorOfNodesToBigNodeEvt extends CMapAddNodeToBigNodeEvt
{
    public Vector _vNodes;

    public CMapAddVectorOfNodesToBigNodeEvt(Module src)
    {
        super(src);
    }
}
