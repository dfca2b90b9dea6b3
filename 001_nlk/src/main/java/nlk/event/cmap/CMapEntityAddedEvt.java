package nlk.event.cmap;

import core.base.Module;

/**
 * A graphical entity was added to a map; a transient one is not saved with the map.
 */
public class CMapEntityAddedEvt extends CMapEntityEvt
{
    public boolean _bTransient;

    public CMapEntityAddedEvt()
    {
    }

    public CMapEntityAddedEvt(Module src)
    {
        super(src);
    }
}
