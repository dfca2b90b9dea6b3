package nlk.synCollab.messages;

import nlk.base.ObjectId;

/**
 * Sent by a client that stops sending audio to its session.
 */
public class StopAudioTransmissionMessage extends Message
{
    private static final long serialVersionUID = -3471148750501345109L;

    public StopAudioTransmissionMessage(ObjectId cmapResId)
    {
        super(cmapResId, null);
    }
}
