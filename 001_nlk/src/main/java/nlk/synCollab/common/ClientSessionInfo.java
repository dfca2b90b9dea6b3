package nlk.synCollab.common;

import java.io.Serializable;

import nlk.base.ObjectId;

/** A member of a collaboration session: its client id and the name it shows to the others. */
public class ClientSessionInfo implements Serializable
{
    private static final long serialVersionUID = 3102750864237856863L;

    public ClientSessionInfo(ObjectId clientId, String clientName)
    {
        _clientId = clientId;
        _clientName = clientName;
    }

    public ObjectId getClientId()
    {
        return _clientId;
    }

    public String getClientName()
    {
        return _clientName;
    }

    /** The name, as lists show it. */
    public String toString()
    {
        return _clientName;
    }

    private final ObjectId _clientId;
    private final String _clientName;
}
