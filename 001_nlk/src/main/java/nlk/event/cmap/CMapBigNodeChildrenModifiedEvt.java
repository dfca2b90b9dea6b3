package nlk.event.cmap;

import core.base.Module;
import java.util.Vector;
import nlk.base.GraphicalNode;

/**
 * The nodes (_vNodes) nested in a big node (_geBigNode) changed.
 */
public class CMapBigNodeChildrenModifiedEvt extends CMapEntityModifiedEvt
{
    public GraphicalNode _geBigNode;
    public Vector _vNodes;

    public CMapBigNodeChildrenModifiedEvt()
    {
    }

    public CMapBigNodeChildrenModifiedEvt(Module src)
    {
        super(src);
    }
}
