package nlk.event.cmap;

import core.base.Module;

/**
 * A graphical entity was deleted from a map.
 */
public class CMapEntityDeletedEvt extends CMapEntityEvt
{
    public boolean _bTransient;

    public CMapEntityDeletedEvt()
    {
    }

    public CMapEntityDeletedEvt(Module src)
    {
        super(src);
    }
}
