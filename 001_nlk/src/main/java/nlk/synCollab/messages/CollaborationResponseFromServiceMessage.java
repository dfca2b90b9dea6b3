package nlk.synCollab.messages;

import nlk.base.ExtHashtable;
import nlk.base.ObjectId;

/**
 * The service's answer to a client's request to collaborate: "collaboration_accepted",
 * "collaboration_denied", "timeout" or "lock_holder_client_incompatible". getClientId() is the
 * client that answered; an acceptance carries the ClientSessionInfo of each member already in the
 * session, by client id.
 */
public class CollaborationResponseFromServiceMessage extends Message
{
    private static final long serialVersionUID = 2858506705511340780L;

    public CollaborationResponseFromServiceMessage(ObjectId cmapResId, ObjectId clientId, String response,
                                                   ExtHashtable sessionClients)
    {
        super(cmapResId, clientId);
        _response = response;
        _sessionClients = sessionClients;
    }

    public String getCollaborationResponse()
    {
        return _response;
    }

    public ExtHashtable getSessionClients()
    {
        return _sessionClients;
    }

    private final String _response;
    private final ExtHashtable _sessionClients;
}
