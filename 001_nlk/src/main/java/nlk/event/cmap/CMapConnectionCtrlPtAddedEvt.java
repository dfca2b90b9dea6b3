package nlk.event.cmap;

/**
 * A control point was added to a connection.
 */
public class CMapConnectionCtrlPtAddedEvt extends CMapEntityCtrlPtModifiedEvt
{
}
