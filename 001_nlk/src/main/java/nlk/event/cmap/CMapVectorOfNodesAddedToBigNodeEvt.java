/*
 * Reports several nodes nested in a big node; getEntities returns the inherited _vNodes, as this
 * class declares no vector of its own.
 */
package nlk.event.cmap;

import core.base.Module;
import java.util.Vector;

/**
 * Nodes (_vNodes) were nested in a big node.
 */
public class CMapVectorOfNodesAddedToBigNodeEvt extends CMapNodeAddedToBigNodeEvt implements CMapVectorEvtInterface
{
    public CMapVectorOfNodesAddedToBigNodeEvt()
    {
    }

    public CMapVectorOfNodesAddedToBigNodeEvt(Module src)
    {
        super(src);
    }

    public Vector getEntities()
    {
        return _vNodes;
    }
}
