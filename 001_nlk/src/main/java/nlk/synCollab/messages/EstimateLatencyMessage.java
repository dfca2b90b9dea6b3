package nlk.synCollab.messages;

import nlk.base.ObjectId;

/**
 * Sent by the service to a client, which stamps it when it arrives and when it leaves again and
 * sends it back.
 */
public class EstimateLatencyMessage extends Message
{
    private static final long serialVersionUID = -1323442813252750061L;

    public EstimateLatencyMessage(ObjectId cmapResId)
    {
        super(cmapResId, null);
    }

    public void setClientArrivalTime(long time)
    {
        _clientArrivalTime = time;
    }

    public void setClientDepartureTime(long time)
    {
        _clientDepartureTime = time;
    }

    private long _clientArrivalTime;
    private long _clientDepartureTime;
}
