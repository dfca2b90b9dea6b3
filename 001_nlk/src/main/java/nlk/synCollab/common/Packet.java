package nlk.synCollab.common;

import java.io.Serializable;

import nlk.util.storableEvents.Action;

/**
 * One edit on its way through a session: the Action, the number its client gave it (0, 1, 2, ...
 * per client) and the number the service gave it (0, 1, 2, ... per session), in which order every
 * member receives the edits.
 */
public class Packet implements Serializable
{
    private static final long serialVersionUID = -2561490448810513624L;

    public Packet(Action action, long clientSequenceNumber)
    {
        _action = action;
        _clientSequenceNumber = clientSequenceNumber;
    }

    public Action getAction()
    {
        return _action;
    }

    public long getClientSequenceNumber()
    {
        return _clientSequenceNumber;
    }

    public long getServiceSequenceNumber()
    {
        return _serviceSequenceNumber;
    }

    /** Set by the service when it passes the packet on. */
    public void setServiceSequenceNumber(long serviceSequenceNumber)
    {
        _serviceSequenceNumber = serviceSequenceNumber;
    }

    private final Action _action;
    private final long _clientSequenceNumber;
    private long _serviceSequenceNumber;
}
