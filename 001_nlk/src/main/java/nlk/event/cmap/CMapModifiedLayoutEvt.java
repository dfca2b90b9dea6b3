package nlk.event.cmap;

/**
 * The nodes of a map view (_ge) were laid out anew.
 */
public class CMapModifiedLayoutEvt extends CMapEntityEvt
{
    public CMapModifyLayoutEvt _modifyLayoutRequestingEvt;
}
