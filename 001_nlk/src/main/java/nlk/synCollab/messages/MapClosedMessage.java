package nlk.synCollab.messages;

import nlk.base.ObjectId;

/**
 * Sent by a client that leaves the session on a map (it closed the map's window).
 */
public class MapClosedMessage extends Message
{
    private static final long serialVersionUID = 829156915892194584L;

    public MapClosedMessage(ObjectId cmapResId, ObjectId clientId)
    {
        super(cmapResId, clientId);
    }
}
