package nlk.event.cmap;

import nlk.base.GraphicalConceptMap;

/**
 * Asks that the nodes of a map view (_gcmap) be laid out anew.
 */
public class CMapModifyLayoutEvt extends CMapEvt
{
    public GraphicalConceptMap _gcmap;
}
