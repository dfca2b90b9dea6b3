package nlk.synCollab.messages;

import nlk.base.ObjectId;

/**
 * Asks the session master for its map, to be sent to the joining client getClientId().
 */
public class GetMapFromClientMessage extends Message
{
    private static final long serialVersionUID = -507025055522795436L;

    public GetMapFromClientMessage(ObjectId cmapResId, ObjectId requestingClientId)
    {
        super(cmapResId, requestingClientId);
    }
}
