package nlk.event.cmap;

/**
 * A control point of a connection was moved.
 */
public class CMapConnectionCtrlPtLocationModifiedEvt extends CMapEntityCtrlPtModifiedEvt
{
}
