package nlk.synCollab.messages;

import nlk.base.ObjectId;
import nlk.synCollab.common.Packet;

/**
 * One edit of the client getClientId() to the session's map. The service numbers its packet and
 * passes it on in that order.
 */
public class ActionMessage extends Message
{
    private static final long serialVersionUID = 768904991721349600L;

    public ActionMessage(ObjectId cmapResId, ObjectId clientId, Packet packet)
    {
        super(cmapResId, clientId);
        _packet = packet;
    }

    public Packet getPacket()
    {
        return _packet;
    }

    private final Packet _packet;
}
