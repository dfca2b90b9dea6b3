package nlk.event.cmap;

import core.base.Module;

/**
 * The nodes of a map view (_ge) were laid out anew.
 */
public class CMapModifiedLayoutEvt extends CMapEntityEvt
{
    public CMapModifyLayoutEvt _modifyLayoutRequestingEvt;

    public CMapModifiedLayoutEvt()
    {
    }

    public CMapModifiedLayoutEvt(Module src)
    {
        super(src);
    }
}
