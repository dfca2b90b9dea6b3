package nlk.synCollab.messages;

import nlk.base.ExtVector;
import nlk.base.ObjectId;

/**
 * Tells a client that another member took over entities it had selected and moved them: the ids of
 * the entities, their new positions and the name of the member that took them.
 */
public class EntitySelectionLostMessage extends Message
{
    private static final long serialVersionUID = -574318255068368594L;

    public EntitySelectionLostMessage(ObjectId cmapResId, ObjectId clientId, ExtVector entityIds,
                                      ExtVector entityPositions, String selectionGainedClientUserName)
    {
        super(cmapResId, clientId);
        _entityIds = entityIds;
        _entityPositions = entityPositions;
        _selectionGainedClientUserName = selectionGainedClientUserName;
    }

    public ExtVector getEntityIds()
    {
        return _entityIds;
    }

    public ExtVector getEntityPositions()
    {
        return _entityPositions;
    }

    public String getSelectionGainedClientUserName()
    {
        return _selectionGainedClientUserName;
    }

    private final ExtVector _entityIds;
    private final ExtVector _entityPositions;
    private final String _selectionGainedClientUserName;
}
