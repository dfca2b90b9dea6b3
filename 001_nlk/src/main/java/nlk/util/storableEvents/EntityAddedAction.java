package nlk.util.storableEvents;

import java.util.Vector;

/**
 * The record of graphical entities added to a map.
 */
public class EntityAddedAction extends Action
{
    private static final long serialVersionUID = -3125439412777020266L;

    public EntityAddedAction(String actionId, String clientUserName, Vector vEntities)
    {
        super(actionId, clientUserName, vEntities, 0);
    }
}
