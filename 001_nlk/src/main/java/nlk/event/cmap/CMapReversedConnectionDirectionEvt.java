package nlk.event.cmap;

/**
 * A connection (_ge) was reversed.
 */
public class CMapReversedConnectionDirectionEvt extends CMapConnectionDirectionModifiedEvt
{
}
