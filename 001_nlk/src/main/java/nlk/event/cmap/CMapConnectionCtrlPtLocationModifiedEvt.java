package nlk.event.cmap;

import core.base.Module;

/**
 * A control point of a connection was moved.
 */
public class CMapConnectionCtrlPtLocationModifiedEvt extends CMapEntityCtrlPtModifiedEvt
{
    public CMapConnectionCtrlPtLocationModifiedEvt()
    {
    }

    public CMapConnectionCtrlPtLocationModifiedEvt(Module src)
    {
        super(src);
    }
}
