package nlk.util.storableEvents;

import java.util.Vector;

/**
 * The record of the nodes of a map view laid out anew, with their new locations.
 */
public class EntityLayoutAction extends Action
{
    private static final long serialVersionUID = -957258394773072553L;

    public EntityLayoutAction(String actionId, String clientUserName, Vector vEntities)
    {
        super(actionId, clientUserName, vEntities, 0);
    }
}
