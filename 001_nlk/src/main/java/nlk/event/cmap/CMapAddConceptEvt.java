package nlk.event.cmap;

import core.base.Module;

/**
 * Asks that a concept (_ge, a GraphicalConcept) be added to a map.
 */
public class CMapAddConceptEvt extends CMapAddEntityEvt
{
    public CMapAddConceptEvt()
    {
    }

    public CMapAddConceptEvt(Module src)
    {
        super(src);
    }
}
