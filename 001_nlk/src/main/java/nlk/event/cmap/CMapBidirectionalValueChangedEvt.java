package nlk.event.cmap;

/**
 * A connection (_ge) was made to go both ways, or one way.
 */
public class CMapBidirectionalValueChangedEvt extends CMapConnectionDirectionModifiedEvt
{
}
