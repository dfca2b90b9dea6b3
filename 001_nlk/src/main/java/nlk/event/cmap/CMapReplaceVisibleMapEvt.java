package nlk.event.cmap;

import core.event.ModuleEvt;
import nlk.base.ConceptMap;
import nlk.util.CMapComponent;

/**
 * Asks that the map view _cmapComp show the map _cmap in place of the one it shows.
 */
public class CMapReplaceVisibleMapEvt extends ModuleEvt
{
    public ConceptMap _cmap;

    public CMapComponent _cmapComp;

    public CMapReplaceVisibleMapEvt()
    {
        super(null);
    }
}
