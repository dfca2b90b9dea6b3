package nlk.event.cmap;

import core.base.Module;

/**
 * Asks that a control point be added at (_x, _y).
 */
public class CMapAddEntityCtrlPtEvt extends CMapModifyEntityCtrlPtEvt
{
    public int _x;
    public int _y;

    public CMapAddEntityCtrlPtEvt(Module src)
    {
        super(src);
    }
}
