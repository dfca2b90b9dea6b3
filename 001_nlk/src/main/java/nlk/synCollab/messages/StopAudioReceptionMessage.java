package nlk.synCollab.messages;

import nlk.base.ObjectId;

/**
 * Sent by a client that stops listening to the audio of its session.
 */
public class StopAudioReceptionMessage extends Message
{
    private static final long serialVersionUID = -711393209866785322L;

    public StopAudioReceptionMessage(ObjectId cmapResId)
    {
        super(cmapResId, null);
    }
}
