package nlk.event.cmap;

import core.base.Module;

/**
 * Style values were set on a graphical entity.
 */
public class CMapEntityStylesAddedEvt extends CMapEntityStylesModifiedEvt
{
    public CMapEntityStylesAddedEvt()
    {
    }

    public CMapEntityStylesAddedEvt(Module src)
    {
        super(src);
    }
}
