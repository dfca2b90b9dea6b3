package nlk.event.cmap;

import core.base.Module;
import nlk.base.GraphicalEntity;

/**
 * A graphical entity of a map was changed.
 */
public class CMapEntityEvt extends CMapChangedEvt
{
    public GraphicalEntity _ge;

    public CMapEntityEvt()
    {
    }

    public CMapEntityEvt(Module src)
    {
        super(src);
    }
}
