/*
 * Reports that a graphical entity, held in the inherited _ge, was deselected.
 */
package nlk.event.cmap;

import core.base.Module;

/**
 * A graphical entity was deselected.
 */
public class CMapEntityDeselectedEvt extends CMapEntityEvt
{
    public CMapEntityDeselectedEvt()
    {
    }

    public CMapEntityDeselectedEvt(Module src)
    {
        super(src);
    }
}
