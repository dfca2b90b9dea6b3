package nlk.synCollab.messages;

import nlk.base.ObjectId;

/**
 * One RTP data packet, or RTCP control packet, of a session's audio, tunnelled through the
 * collaboration connection.
 */
public class RTPMessage extends Message
{
    private static final long serialVersionUID = -938471087072095699L;

    public RTPMessage(ObjectId cmapResId, byte[] packet, boolean control)
    {
        super(cmapResId, null);
        _packet = packet;
        _control = control;
    }

    public byte[] getPacket()
    {
        return _packet;
    }

    /** True for an RTCP control packet, false for an RTP data packet. */
    public boolean isControl()
    {
        return _control;
    }

    private final byte[] _packet;
    private final boolean _control;
}
