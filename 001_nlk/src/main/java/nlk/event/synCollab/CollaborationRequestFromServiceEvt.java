package nlk.event.synCollab;

import core.base.Module;
import core.event.ModuleEvt;

import nlk.base.ObjectId;
import nlk.synCollab.messages.CollaborationRequestFromServiceMessage;

/**
 * A request to collaborate on a map this client holds, passed on by the collaboration service of the
 * map's server (serverId), which is known by collaborationServiceId.
 */
public class CollaborationRequestFromServiceEvt extends ModuleEvt
{
    private static final long serialVersionUID = 630657998294089420L;

    public CollaborationRequestFromServiceEvt()
    {
        super(null);
    }

    public CollaborationRequestFromServiceEvt(Module src, ObjectId serverId, ObjectId collaborationServiceId,
                                              CollaborationRequestFromServiceMessage requestMsg)
    {
        super(src);
        _serverId = serverId;
        _collaborationServiceId = collaborationServiceId;
        _requestMsg = requestMsg;
    }

    public ObjectId getServerId()
    {
        return _serverId;
    }

    public ObjectId getCollaborationServiceId()
    {
        return _collaborationServiceId;
    }

    public CollaborationRequestFromServiceMessage getRequestMsg()
    {
        return _requestMsg;
    }

    private ObjectId _serverId;
    private ObjectId _collaborationServiceId;
    private CollaborationRequestFromServiceMessage _requestMsg;
}
