package nlk.util.storableEvents;

import java.util.Vector;

/**
 * The record of a change to a big node: expanded or collapsed, nodes nested or taken out.
 */
public class BigNodeAction extends Action
{
    private static final long serialVersionUID = -2986360959204237477L;

    public BigNodeAction(String actionId, String clientUserName, Vector vEntities)
    {
        super(actionId, clientUserName, vEntities, 0);
    }
}
