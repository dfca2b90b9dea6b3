package nlk.synCollab.messages;

import nlk.base.ObjectId;

/**
 * A request to collaborate, as the service hands it to the lock holder or session master: the
 * requester getClientId() and the id the service gave the request, which the answer names.
 */
public class CollaborationRequestFromServiceMessage extends Message
{
    private static final long serialVersionUID = 3358985696273244520L;

    public CollaborationRequestFromServiceMessage(ObjectId cmapResId, ObjectId requestId, String mapName,
                                                  ObjectId requestingClientId, String requestingClientName)
    {
        super(cmapResId, requestingClientId);
        _requestId = requestId;
        _mapName = mapName;
        _requestingClientName = requestingClientName;
    }

    public ObjectId getRequestId()
    {
        return _requestId;
    }

    public String getMapName()
    {
        return _mapName;
    }

    public ObjectId getRequestingClientId()
    {
        return getClientId();
    }

    public String getRequestingClientName()
    {
        return _requestingClientName;
    }

    private final ObjectId _requestId;
    private final String _mapName;
    private final String _requestingClientName;
}
