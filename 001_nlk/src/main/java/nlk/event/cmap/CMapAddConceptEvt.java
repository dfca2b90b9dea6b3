package nlk.event.cmap;

/**
 * Asks that a concept (_ge, a GraphicalConcept) be added to a map.
 */
public class CMapAddConceptEvt extends CMapAddEntityEvt
{
}
