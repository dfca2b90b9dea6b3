package nlk.util.storableEvents;

import java.util.Vector;

/**
 * The record of a change to a control point of a graphical entity.
 */
public class ControlPointAction extends Action
{
    private static final long serialVersionUID = -2873814386359996055L;

    public ControlPointAction(String actionId, String clientUserName, Vector vEntities)
    {
        super(actionId, clientUserName, vEntities, 0);
    }
}
