package nlk.event.cmap;

import core.base.Module;

/**
 * A graphical entity was moved to (_x, _y).
 */
public class CMapEntityLocationModifiedEvt extends CMapEntityModifiedEvt
{
    public int _x;
    public int _y;

    public CMapEntityLocationModifiedEvt()
    {
    }

    public CMapEntityLocationModifiedEvt(Module src)
    {
        super(src);
    }
}
