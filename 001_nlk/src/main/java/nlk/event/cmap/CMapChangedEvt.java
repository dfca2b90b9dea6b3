package nlk.event.cmap;

import core.base.Module;

/**
 * A map was changed: the common type of the notifications that follow a change.
 */
public class CMapChangedEvt extends CMapEvt
{
    public CMapChangedEvt()
    {
    }

    public CMapChangedEvt(Module src)
    {
        super(src);
    }
}
