package nlk.synCollab.messages;

import java.util.Vector;

import nlk.base.ConceptMap;
import nlk.base.ObjectId;

/**
 * The map of the session, sent by the member getClientId() to a joining client, with its transient
 * entities (which a ConceptMap does not serialize), the last service sequence number its sender
 * applied and the client sequence number of its sender's last own edit.
 */
public class SendMapToClientMessage extends Message
{
    private static final long serialVersionUID = -3821476085417705291L;

    public SendMapToClientMessage(ObjectId cmapResId, ObjectId senderClientId, ObjectId recipientClientId,
                                  ConceptMap cmap, Vector transientEntities, long lastConfirmedServiceSequence,
                                  long lastAppliedClientSequence)
    {
        super(cmapResId, senderClientId);
        _recipientClientId = recipientClientId;
        _cmap = cmap;
        _transientEntities = transientEntities;
        _lastConfirmedServiceSequence = lastConfirmedServiceSequence;
        _lastAppliedClientSequence = lastAppliedClientSequence;
    }

    public ObjectId getRecipientClientId()
    {
        return _recipientClientId;
    }

    public ConceptMap getCmap()
    {
        return _cmap;
    }

    public Vector getTransientEntities()
    {
        return _transientEntities;
    }

    public long getLastConfirmedServiceSequence()
    {
        return _lastConfirmedServiceSequence;
    }

    public long getLastAppliedClientSequence()
    {
        return _lastAppliedClientSequence;
    }

    private final ObjectId _recipientClientId;
    private final ConceptMap _cmap;
    private final Vector _transientEntities;
    private final long _lastConfirmedServiceSequence;
    private final long _lastAppliedClientSequence;
}
