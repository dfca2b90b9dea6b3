package nlk.event.cmap;

import core.base.Module;

/**
 * Asks that the text of a node be set to _text.
 */
public class CMapModifyEntityTextEvt extends CMapModifyEntityEvt
{
    public String _text;

    public CMapModifyEntityTextEvt()
    {
    }

    public CMapModifyEntityTextEvt(Module src)
    {
        super(src);
    }
}
