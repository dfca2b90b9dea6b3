package nlk.event.cmap;

import core.base.Module;

/**
 * The text (label) of a node was set to _text.
 */
public class CMapEntityTextModifiedEvt extends CMapEntityModifiedEvt
{
    public String _text;

    public CMapEntityTextModifiedEvt()
    {
    }

    public CMapEntityTextModifiedEvt(Module src)
    {
        super(src);
    }
}
