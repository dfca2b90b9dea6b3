package nlk.event.cmap;

import core.base.Module;

/**
 * Asks that nothing be selected in a map view.
 */
public class CMapDeselectAllEntitiesEvt extends CMapEvt
{
    public CMapDeselectAllEntitiesEvt()
    {
    }

    public CMapDeselectAllEntitiesEvt(Module src)
    {
        super(src);
    }
}
