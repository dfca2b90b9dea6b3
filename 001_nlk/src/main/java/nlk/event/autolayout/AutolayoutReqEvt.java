package nlk.event.autolayout;

import core.base.Module;
import core.event.ModuleEvt;
import nlk.base.GraphicalConceptMap;

/**
 * Asks that the nodes of a map view (_gcmap) be laid out anew.
 */
public class AutolayoutReqEvt extends ModuleEvt
{
    public GraphicalConceptMap _gcmap;

    public AutolayoutReqEvt(Module src, GraphicalConceptMap gcmap)
    {
        super(src);
        _gcmap = gcmap;
    }
}
