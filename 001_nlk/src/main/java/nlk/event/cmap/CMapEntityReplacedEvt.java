package nlk.event.cmap;

import core.base.Module;
import nlk.base.GraphicalEntity;

/**
 * A graphical entity (_ge) was replaced by another (_geNew).
 */
public class CMapEntityReplacedEvt extends CMapEntityEvt
{
    public GraphicalEntity _geNew;

    public CMapEntityReplacedEvt()
    {
    }

    public CMapEntityReplacedEvt(Module src)
    {
        super(src);
    }
}
