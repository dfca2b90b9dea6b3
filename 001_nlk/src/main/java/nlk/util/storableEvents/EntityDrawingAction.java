package nlk.util.storableEvents;

import java.util.Vector;

/**
 * The record of an update of the drawing shown in a map view.
 */
public class EntityDrawingAction extends Action
{
    private static final long serialVersionUID = 3222633803992457977L;

    public EntityDrawingAction(String actionId, String clientUserName, Vector vEntities)
    {
        super(actionId, clientUserName, vEntities, 0);
    }
}
