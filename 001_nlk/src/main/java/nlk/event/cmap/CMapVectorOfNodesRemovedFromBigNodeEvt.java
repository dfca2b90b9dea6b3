package nlk.event.cmap;

import java.util.Vector;

/**
 * Nodes (_vNodes) were taken out of a big node.
 */
public class CMapVectorOfNodesRemovedFromBigNodeEvt extends CMapNodeRemovedFromBigNodeEvt implements CMapVectorEvtInterface
{
    public Vector getEntities()
    {
        return _vNodes;
    }
}
