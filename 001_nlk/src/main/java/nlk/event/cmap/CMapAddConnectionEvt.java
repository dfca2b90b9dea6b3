package nlk.event.cmap;

/**
 * Asks that a connection (_ge, a GraphicalConnection) be added to a map; answered by CMapConnectionAddedEvt.
 */
public class CMapAddConnectionEvt extends CMapAddEntityEvt
{
}
