package nlk.synCollab.messages;

import nlk.base.ObjectId;
import nlk.resio.LockToken;

/**
 * The answer of the lock holder or session master getClientId() to a request, named by the id the
 * service gave it. The lock holder's first acceptance also carries its name, its RTCP name and the
 * token of its lock, which goes to the service with the session.
 */
public class CollaborationResponseFromClientMessage extends Message
{
    private static final long serialVersionUID = -847776254752160257L;

    /**
     * @param recipientClientId the id of the request answered; the service passes the answer on to
     * the client that made it.
     */
    public CollaborationResponseFromClientMessage(ObjectId recipientClientId, ObjectId cmapResId, ObjectId clientId,
                                                  String response)
    {
        super(cmapResId, clientId);
        _recipientClientId = recipientClientId;
        _response = response;
    }

    public ObjectId getRecipientClientId()
    {
        return _recipientClientId;
    }

    /** "collaboration_accepted" or "collaboration_denied". */
    public String getCollaborationResponse()
    {
        return _response;
    }

    public String getLockHolderClientName()
    {
        return _lockHolderClientName;
    }

    public void setLockHolderClientName(String name)
    {
        _lockHolderClientName = name;
    }

    public void setLockHolderClientRTPCName(String rtpcName)
    {
        _lockHolderClientRTPCName = rtpcName;
    }

    public LockToken getLockToken()
    {
        return _lockToken;
    }

    public void setLockToken(LockToken token)
    {
        _lockToken = token;
    }

    private final ObjectId _recipientClientId;
    private final String _response;
    private String _lockHolderClientName;
    private String _lockHolderClientRTPCName;
    private LockToken _lockToken;
}
