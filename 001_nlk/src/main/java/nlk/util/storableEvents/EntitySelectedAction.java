package nlk.util.storableEvents;

import java.util.Vector;

/**
 * The record of a graphical entity selected in a map view.
 */
public class EntitySelectedAction extends Action
{
    private static final long serialVersionUID = -1926245660628247928L;

    public EntitySelectedAction(String actionId, String clientUserName, Vector vEntities)
    {
        super(actionId, clientUserName, vEntities, 0);
    }
}
