package nlk.event.cmap;

import core.base.Module;
import nlk.base.GraphicalEntity;

/**
 * Asks that a graphical entity (_ge) and its entity be added to the map of _cmapComp.
 */
public class CMapAddEntityEvt extends CMapEvt
{
    public GraphicalEntity _ge;
    public boolean _bTransient;

    public CMapAddEntityEvt()
    {
    }

    public CMapAddEntityEvt(Module src)
    {
        super(src);
    }
}
