package nlk.event.cmap;

import core.base.Module;

/**
 * Asks that a control point be moved to (_x, _y).
 */
public class CMapModifyEntityCtrlPtLocationEvt extends CMapModifyEntityCtrlPtEvt
{
    public int _x;
    public int _y;

    public CMapModifyEntityCtrlPtLocationEvt(Module src)
    {
        super(src);
    }
}
