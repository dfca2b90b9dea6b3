package nlk.synCollab.messages;

import java.io.Serializable;

import nlk.base.ObjectId;

/**
 * A message between a collaboration client and the collaboration service. It names the map of the
 * session and the client it is about: the sender, the requester, the leaver or the new master, as
 * each kind says. A message flagged for bandwidth estimation carries the time it left and its
 * size, which its receiver sends back in an EstimateBandwidthMessage.
 */
public abstract class Message implements Serializable
{
    private static final long serialVersionUID = 1329818047238096043L;

    protected Message(ObjectId cmapResId, ObjectId clientId)
    {
        _cmapResId = cmapResId;
        _clientId = clientId;
    }

    public ObjectId getCmapResId()
    {
        return _cmapResId;
    }

    public ObjectId getClientId()
    {
        return _clientId;
    }

    public boolean isEstimatingBandwidth()
    {
        return _estimateBandwidth;
    }

    /** Flags the message for bandwidth estimation; departureTime is when it leaves its sender. */
    public void setEstimateBandwidth(long departureTime)
    {
        _estimateBandwidth = true;
        _serviceDepartureTime = departureTime;
    }

    public long getServiceDepartureTime()
    {
        return _serviceDepartureTime;
    }

    /** The size in bytes of the message as the service sent it. */
    public long getMessageSize()
    {
        return _messageSize;
    }

    public void setMessageSize(long messageSize)
    {
        _messageSize = messageSize;
    }

    private final ObjectId _cmapResId;
    private final ObjectId _clientId;
    private boolean _estimateBandwidth;
    private long _serviceDepartureTime;
    private long _messageSize;
}
