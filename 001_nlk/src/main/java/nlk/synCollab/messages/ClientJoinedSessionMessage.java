/*
 * Carries a newly joined member's session info, its client id and shown name, under the map's
 * resource id.
 */
package nlk.synCollab.messages;

import nlk.base.ObjectId;
import nlk.synCollab.common.ClientSessionInfo;

/**
 * Tells the members of a session that a client joined it.
 */
public class ClientJoinedSessionMessage extends Message
{
    private static final long serialVersionUID = -1303130893659539263L;

    public ClientJoinedSessionMessage(ObjectId cmapResId, ClientSessionInfo sessionClientInfo)
    {
        // The message's client id is the joining client's own id, taken from the info, so a null
        // info fails here.
        super(cmapResId, sessionClientInfo.getClientId());
        _sessionClientInfo = sessionClientInfo;
    }

    public ClientSessionInfo getSessionClientInfo()
    {
        return _sessionClientInfo;
    }

    private final ClientSessionInfo _sessionClientInfo;
}
