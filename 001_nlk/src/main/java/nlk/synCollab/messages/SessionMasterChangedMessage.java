package nlk.synCollab.messages;

import nlk.base.ObjectId;

/**
 * Tells the members of a session that getClientId() is its new master, the member that sends
 * the map to those who join.
 */
public class SessionMasterChangedMessage extends Message
{
    private static final long serialVersionUID = 1545757739852862140L;

    public SessionMasterChangedMessage(ObjectId cmapResId, ObjectId newMasterClientId)
    {
        super(cmapResId, newMasterClientId);
    }
}
