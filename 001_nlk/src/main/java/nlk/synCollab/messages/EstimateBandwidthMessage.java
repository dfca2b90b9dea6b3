package nlk.synCollab.messages;

import nlk.base.ObjectId;

/**
 * A client's answer to a message flagged for bandwidth estimation: the time the service sent that
 * message and its size.
 */
public class EstimateBandwidthMessage extends Message
{
    private static final long serialVersionUID = 3271144391817610759L;

    public EstimateBandwidthMessage(ObjectId cmapResId, long serviceDepartureTime, long messageSize)
    {
        super(cmapResId, null);
        _departureTime = serviceDepartureTime;
        _size = messageSize;
    }

    /** Marks this as the answer to a map sent to the client. */
    public void setReplyingToSendMapToClientMsg()
    {
        _replyingToSendMapToClientMsg = true;
    }

    private final long _departureTime;
    private final long _size;
    private boolean _replyingToSendMapToClientMsg;
}
