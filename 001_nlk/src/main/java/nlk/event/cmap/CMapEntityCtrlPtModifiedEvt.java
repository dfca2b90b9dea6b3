package nlk.event.cmap;

import core.base.Module;

/**
 * A control point (_ctrlPt) of a graphical entity was changed, to (_x, _y).
 */
public class CMapEntityCtrlPtModifiedEvt extends CMapEntityModifiedEvt
{
    public int _ctrlPt;
    public int _x;
    public int _y;

    public CMapEntityCtrlPtModifiedEvt()
    {
    }

    public CMapEntityCtrlPtModifiedEvt(Module src)
    {
        super(src);
    }
}
