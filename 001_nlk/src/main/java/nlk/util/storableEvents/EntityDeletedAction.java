package nlk.util.storableEvents;

import java.util.Vector;

/**
 * The record of graphical entities deleted from a map.
 */
public class EntityDeletedAction extends Action
{
    private static final long serialVersionUID = -3932426189138190279L;

    public EntityDeletedAction(String actionId, String clientUserName, Vector vEntities)
    {
        super(actionId, clientUserName, vEntities, 0);
    }
}
