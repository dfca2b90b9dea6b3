package nlk.synCollab.messages;

import nlk.base.ObjectId;

/**
 * A chat line of the client getClientId() to its session.
 */
public class ChatMessage extends Message
{
    private static final long serialVersionUID = -3509868645477792995L;

    public ChatMessage(ObjectId cmapResId, ObjectId clientId, String messageBody)
    {
        super(cmapResId, clientId);
        _messageBody = messageBody;
    }

    public String getMessageBody()
    {
        return _messageBody;
    }

    private final String _messageBody;
}
