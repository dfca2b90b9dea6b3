package nlk.event.cmap;

import core.base.Module;
import nlk.base.GraphicalEntity;

/**
 * Asks that a control point (_ctrlPt) of a graphical entity (_ge) be changed.
 */
public class CMapModifyEntityCtrlPtEvt extends CMapEvt
{
    public GraphicalEntity _ge;
    public int _ctrlPt;

    public CMapModifyEntityCtrlPtEvt()
    {
    }

    public CMapModifyEntityCtrlPtEvt(Module src)
    {
        super(src);
    }
}
