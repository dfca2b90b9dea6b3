package nlk.event.cmap;

import core.base.Module;

/**
 * A graphical entity or its entity was modified.
 */
public class CMapEntityModifiedEvt extends CMapEntityEvt
{
    public CMapEntityModifiedEvt()
    {
    }

    public CMapEntityModifiedEvt(Module src)
    {
        super(src);
    }
}
