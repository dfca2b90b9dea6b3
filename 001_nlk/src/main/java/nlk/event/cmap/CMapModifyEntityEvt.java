package nlk.event.cmap;

import core.base.Module;
import nlk.base.GraphicalEntity;

/**
 * Asks that a graphical entity (_ge) be modified.
 */
public class CMapModifyEntityEvt extends CMapEvt
{
    public GraphicalEntity _ge;

    public CMapModifyEntityEvt()
    {
    }

    public CMapModifyEntityEvt(Module src)
    {
        super(src);
    }
}
