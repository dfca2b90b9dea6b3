package nlk.event.cmap;

import core.base.Module;

/**
 * Asks that a control point be removed.
 */
public class CMapRemoveEntityCtrlPtEvt extends CMapModifyEntityCtrlPtEvt
{
    public CMapRemoveEntityCtrlPtEvt(Module src)
    {
        super(src);
    }
}
