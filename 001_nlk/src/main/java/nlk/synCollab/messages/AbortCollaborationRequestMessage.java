package nlk.synCollab.messages;

import nlk.base.ObjectId;

/**
 * Sent by a requesting client that cancels its request to collaborate on a map.
 */
public class AbortCollaborationRequestMessage extends Message
{
    private static final long serialVersionUID = -1941183112630865181L;

    public AbortCollaborationRequestMessage(ObjectId cmapResId, ObjectId clientId)
    {
        super(cmapResId, clientId);
    }
}
