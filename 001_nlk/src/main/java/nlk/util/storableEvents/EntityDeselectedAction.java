package nlk.util.storableEvents;

import java.util.Vector;

/**
 * The record of a graphical entity deselected in a map view.
 */
public class EntityDeselectedAction extends Action
{
    private static final long serialVersionUID = 1279939632070881329L;

    public EntityDeselectedAction(String actionId, String clientUserName, Vector vEntities)
    {
        super(actionId, clientUserName, vEntities, 0);
    }
}
