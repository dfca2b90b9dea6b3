package nlk.synCollab.utils;

import nlk.base.ObjectId;
import nlk.synCollab.messages.Message;

/** The collaboration connection as RTPSocketConnector uses it to tunnel a session's audio. */
public interface RTPSocketHelper
{
    void sendMultimediaMessage(Message msg);

    int getReceiveBufferSize();

    int getSendBufferSize();

    ObjectId getCmapResId();
}
