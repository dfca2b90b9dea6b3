package nlk.event.cmap;

import core.base.Module;
import java.util.Vector;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalNode;

/**
 * Asks that nodes (_vNodes) be taken out of a big node (_geBigNode).
 */
public class CMapRemoveVectorOfNodesFromBigNodeEvt extends CMapEvt
{
    public GraphicalEntity _ge;
    public GraphicalNode _geBigNode;
    public Vector _vNodes;

    public CMapRemoveVectorOfNodesFromBigNodeEvt(Module src)
    {
        super(src);
    }
}
