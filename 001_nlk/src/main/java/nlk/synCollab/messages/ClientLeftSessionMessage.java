package nlk.synCollab.messages;

import nlk.base.ObjectId;

/**
 * Tells the members of a session that the client getClientId() left it.
 */
public class ClientLeftSessionMessage extends Message
{
    private static final long serialVersionUID = -1819186831158518865L;

    public ClientLeftSessionMessage(ObjectId cmapResId, ObjectId clientId)
    {
        super(cmapResId, clientId);
    }
}
