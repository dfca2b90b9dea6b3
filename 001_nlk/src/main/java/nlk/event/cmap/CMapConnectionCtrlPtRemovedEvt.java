package nlk.event.cmap;

import core.base.Module;

/**
 * A control point was removed from a connection.
 */
public class CMapConnectionCtrlPtRemovedEvt extends CMapEntityCtrlPtModifiedEvt
{
    public CMapConnectionCtrlPtRemovedEvt()
    {
    }

    public CMapConnectionCtrlPtRemovedEvt(Module src)
    {
        super(src);
    }
}
