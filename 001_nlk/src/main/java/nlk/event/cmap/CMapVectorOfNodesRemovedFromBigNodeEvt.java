package nlk.event.cmap;

import core.base.Module;
import java.util.Vector;

/**
 * Nodes (_vNodes) were taken out of a big node.
 */
public class CMapVectorOfNodesRemovedFromBigNodeEvt extends CMapNodeRemovedFromBigNodeEvt implements CMapVectorEvtInterface
{
    public CMapVectorOfNodesRemovedFromBigNodeEvt()
    {
    }

    public CMapVectorOfNodesRemovedFromBigNodeEvt(Module src)
    {
        super(src);
    }

    public Vector getEntities()
    {
        return _vNodes;
    }
}
