/*
 * Records whether a connection goes both ways, alongside the generic fields of Action. The flag
 * lives in the transient field _biDirectionalValue and is copied into the action's table by
 * updateHashtable and back out by updateTransients. Both overrides call super first. A missing
 * entry, or any value but Boolean.TRUE, reads back as false.
 */
package nlk.util.storableEvents;

import java.util.Vector;

import nlk.exception.EssentialFieldMissingXcp;
import nlk.exception.IncompatibleVersionXcp;
import nlk.exception.VersionMismatchXcp;

/**
 * The record of a connection reversed, or made to go both ways or one way (_biDirectionalValue).
 */
public class ConnectionDirectionModifiedAction extends Action
{
    public transient boolean _biDirectionalValue;

    private static final String BIDIRECTIONAL_KEY = "bidirectional";

    private static final long serialVersionUID = 1880236594021315866L;

    public ConnectionDirectionModifiedAction(String actionId, String clientUserName, Vector vEntities)
    {
        super(actionId, clientUserName, vEntities, 1);
    }

    public void updateHashtable()
    {
        // The parent's fields go into the table first; then the flag is added under its own key.
        super.updateHashtable();
        put(BIDIRECTIONAL_KEY, Boolean.valueOf(_biDirectionalValue));
    }

    public void updateTransients() throws EssentialFieldMissingXcp, IncompatibleVersionXcp, VersionMismatchXcp
    {
        super.updateTransients();
        // Boolean.TRUE.equals avoids a cast and maps null or a non-Boolean entry to false instead
        // of throwing.
        _biDirectionalValue = Boolean.TRUE.equals(get(BIDIRECTIONAL_KEY));
    }
}
