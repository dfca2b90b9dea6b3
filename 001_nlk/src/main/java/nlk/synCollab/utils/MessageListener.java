package nlk.synCollab.utils;

import nlk.synCollab.messages.Message;

/** Receives the messages that arrive from the collaboration service, and the loss of its connection. */
public interface MessageListener
{
    void receiveMessage(Message msg);

    void disconnectClientFromService();
}
