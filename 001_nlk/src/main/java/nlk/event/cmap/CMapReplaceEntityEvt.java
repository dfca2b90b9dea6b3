package nlk.event.cmap;

import core.base.Module;
import nlk.base.GraphicalEntity;

/**
 * Asks that a graphical entity (_ge) be replaced by another (_geNew).
 */
public class CMapReplaceEntityEvt extends CMapEvt
{
    public GraphicalEntity _ge;
    public GraphicalEntity _geNew;

    public CMapReplaceEntityEvt()
    {
    }

    public CMapReplaceEntityEvt(Module src)
    {
        super(src);
    }
}
