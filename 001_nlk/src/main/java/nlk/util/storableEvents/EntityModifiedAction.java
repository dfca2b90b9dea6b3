package nlk.util.storableEvents;

import java.util.Vector;

/**
 * The record of a change to graphical entities: text, location or style values.
 */
public class EntityModifiedAction extends Action
{
    private static final long serialVersionUID = 4405843793472883364L;

    public EntityModifiedAction(String actionId, String clientUserName, Vector vEntities)
    {
        super(actionId, clientUserName, vEntities, 0);
    }
}
