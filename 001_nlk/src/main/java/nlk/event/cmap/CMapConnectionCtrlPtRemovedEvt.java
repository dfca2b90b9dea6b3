package nlk.event.cmap;

/**
 * A control point was removed from a connection.
 */
public class CMapConnectionCtrlPtRemovedEvt extends CMapEntityCtrlPtModifiedEvt
{
}
