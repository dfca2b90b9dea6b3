package nlk.synCollab.messages;

import nlk.base.ObjectId;

/**
 * Sent by a client that starts listening to the audio of its session.
 */
public class StartAudioReceptionMessage extends Message
{
    private static final long serialVersionUID = 4007644971360916096L;

    public StartAudioReceptionMessage(ObjectId cmapResId)
    {
        super(cmapResId, null);
    }
}
