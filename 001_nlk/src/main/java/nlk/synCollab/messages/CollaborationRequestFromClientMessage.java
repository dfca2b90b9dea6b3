package nlk.synCollab.messages;

import nlk.base.ObjectId;

/**
 * A client's request to collaborate on a map whose lock another client holds. The service passes
 * it on to the lock holder, or to the session master when a session on the map runs.
 */
public class CollaborationRequestFromClientMessage extends Message
{
    private static final long serialVersionUID = -2273109484057453223L;

    public CollaborationRequestFromClientMessage(ObjectId cmapResId, String mapName, ObjectId lockHolderClientId,
                                                 ObjectId requestingClientId, String requestingClientName,
                                                 String requestingClientRTPCName)
    {
        super(cmapResId, requestingClientId);
        _mapName = mapName;
        _lockHolderClientId = lockHolderClientId;
        _requestingClientName = requestingClientName;
        _requestingClientRTPCName = requestingClientRTPCName;
    }

    public String getMapName()
    {
        return _mapName;
    }

    public ObjectId getLockHolderClientId()
    {
        return _lockHolderClientId;
    }

    public String getRequestingClientName()
    {
        return _requestingClientName;
    }

    private final String _mapName;
    private final ObjectId _lockHolderClientId;
    private final String _requestingClientName;
    /** The RTCP name of the requester's audio. */
    private final String _requestingClientRTPCName;
}
