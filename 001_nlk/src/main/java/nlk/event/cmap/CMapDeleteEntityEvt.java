package nlk.event.cmap;

import core.base.Module;
import nlk.base.GraphicalEntity;

/**
 * Asks that a graphical entity (_ge) be deleted from a map.
 */
public class CMapDeleteEntityEvt extends CMapEvt
{
    public GraphicalEntity _ge;

    public CMapDeleteEntityEvt()
    {
    }

    public CMapDeleteEntityEvt(Module src)
    {
        super(src);
    }
}
