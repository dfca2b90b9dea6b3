package nlk.event.cmap;

import core.base.Module;

/**
 * A control point was added to a connection.
 */
public class CMapConnectionCtrlPtAddedEvt extends CMapEntityCtrlPtModifiedEvt
{
    public CMapConnectionCtrlPtAddedEvt()
    {
    }

    public CMapConnectionCtrlPtAddedEvt(Module src)
    {
        super(src);
    }
}
