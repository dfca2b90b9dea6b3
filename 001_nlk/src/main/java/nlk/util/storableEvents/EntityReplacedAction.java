package nlk.util.storableEvents;

import java.util.Vector;

/**
 * The record of a graphical entity replaced by another; the entities are the old one, then the new one.
 */
public class EntityReplacedAction extends Action
{
    private static final long serialVersionUID = -4207890502962912647L;

    public EntityReplacedAction(String actionId, String clientUserName, Vector vEntities)
    {
        super(actionId, clientUserName, vEntities, 0);
    }
}
