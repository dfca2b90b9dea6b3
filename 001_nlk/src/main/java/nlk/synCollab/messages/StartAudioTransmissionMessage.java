package nlk.synCollab.messages;

import nlk.base.ObjectId;

/**
 * Sent by a client that starts sending audio to its session, with the RTP synchronization source
 * of its stream.
 */
public class StartAudioTransmissionMessage extends Message
{
    private static final long serialVersionUID = -1845463114548795792L;

    public StartAudioTransmissionMessage(ObjectId cmapResId, long ssrc)
    {
        super(cmapResId, null);
        _ssrc = ssrc;
    }

    public long getSsrc()
    {
        return _ssrc;
    }

    private final long _ssrc;
}
