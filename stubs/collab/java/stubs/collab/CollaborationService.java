// STAND-IN for the collaboration service of a map server, which this code base does not hold (README: Stand-ins).
package stubs.collab;

import edu.uwf.io.CommHelper;
import edu.uwf.server.Service;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import nlk.base.ExtHashtable;
import nlk.base.ObjectId;
import nlk.resio.LockToken;
import nlk.resio.PrivServer;
import nlk.synCollab.common.ClientSessionInfo;
import nlk.synCollab.common.ExtSerByteArray;
import nlk.synCollab.messages.AbortCollaborationRequestMessage;
import nlk.synCollab.messages.ActionMessage;
import nlk.synCollab.messages.ChatMessage;
import nlk.synCollab.messages.ClientJoinedSessionMessage;
import nlk.synCollab.messages.ClientLeftSessionMessage;
import nlk.synCollab.messages.CollaborationRequestFromClientMessage;
import nlk.synCollab.messages.CollaborationRequestFromServiceMessage;
import nlk.synCollab.messages.CollaborationResponseFromClientMessage;
import nlk.synCollab.messages.CollaborationResponseFromServiceMessage;
import nlk.synCollab.messages.EstimateLatencyMessage;
import nlk.synCollab.messages.GetMapFromClientMessage;
import nlk.synCollab.messages.MapClosedMessage;
import nlk.synCollab.messages.Message;
import nlk.synCollab.messages.RTPMessage;
import nlk.synCollab.messages.SendMapToClientMessage;
import nlk.synCollab.messages.SessionMasterChangedMessage;
import nlk.synCollab.messages.StartAudioReceptionMessage;
import nlk.synCollab.messages.StopAudioReceptionMessage;
import nlk.synCollab.utils.CollaborationUtils;
import nlk.util.storableEvents.EntitySelectedAction;

/**
 * STAND-IN for the collaboration service of a map server, which is not part of this code base: a
 * relay on the map server's port (PrivServer hosts it as "CollaborationService") that runs
 * collaboration sessions on maps in the protocol of nlk.synCollab.client. It answers the version
 * handshake; passes a request on to the lock holder (over the connection its client keeps open for
 * this, see CollaborationUtils) or to the master of the map's running session, and the answer back
 * ("timeout" after REQUEST_TIMEOUT seconds); lets the requester join, asks the master for the map
 * and passes it on; numbers the edits of a session and passes each to the other members in that
 * order (a selection also back to its sender); passes chat lines to all members and audio packets
 * to the members that listen; tells the members who joins and leaves and who is the new master;
 * and releases the map's lock when the last member leaves. Every 20 seconds it sends each client a
 * latency message, which the client sends back; this keeps idle connections open.
 */
public class CollaborationService extends Service
{
    public static final String SERVICE_NAME = "CollaborationService";
    private static final int REQUEST_TIMEOUT = 30;

    public boolean initService()
    {
        _server = PrivServer.getPrivServer();
        _timer = new Timer("CollaborationService", true);
        _timer.schedule(new TimerTask()
        {
            public void run()
            {
                tick();
            }
        }, 1000, 1000);
        return true;
    }

    public boolean okToStopService()
    {
        _timer.cancel();
        for (Object c : _conns.toArray())
            ((Conn) c)._ch.closeConnection();
        return true;
    }

    public void restartService()
    {
    }

    public String getServiceType()
    {
        return null;
    }

    public Hashtable getAttributes()
    {
        return null;
    }

    public String getServiceName()
    {
        return SERVICE_NAME;
    }

    public Serializable requestToService(Serializable data, boolean bSocketFromClient)
    {
        return null;
    }

    /** Serves one client connection until it closes. */
    public void handleRequest(CommHelper ch, boolean bSocketFromClient)
    {
        Conn c = new Conn(ch);
        try
        {
            ch.getSocket().setSoTimeout(0);
            String hello = (String) ch.receiveObject();
            if (hello.startsWith(CollaborationUtils.REQUEST_LISTENER_MESSAGE + ":"))
            {
                c.send(_serviceId.toString());
                _listeners.put(new ObjectId(hello.substring(hello.indexOf(':') + 1)), c);
            }
            else if (!handshake(c, hello))
                return;
            _conns.addElement(c);
            while (true)
            {
                Object o = ch.receiveObject();
                int size = (o instanceof ExtSerByteArray) ? ((ExtSerByteArray) o).getSize() : 0;
                handle(c, (Message) ((o instanceof ExtSerByteArray) ? ((ExtSerByteArray) o).getDeserializedObject() : o), size);
            }
        }
        catch (Exception e)
        {
            // the client closed the connection
        }
        finally
        {
            synchronized (this)
            {
                leave(c);
                _conns.removeElement(c);
                _listeners.values().remove(c);
                for (Object r : _requests.values().toArray())
                    if (((Request) r)._requester == c)
                        _requests.values().remove(r);
            }
            ch.closeConnection();
        }
    }

    /**
     * Answers the client's version: compatible when the major versions agree (the lower version is
     * used), else newer or older. A lock holder that cannot be served is reported to the requester.
     */
    private boolean handshake(Conn c, String hello) throws Exception
    {
        String[] f = hello.split(":");
        String answer = "ClientVersionIncompatible";
        try
        {
            double v = Double.parseDouble(f[1]);
            if (!f[0].equals(CollaborationUtils.VERSION_MESSAGE))
                answer = "ClientVersionIncompatible";
            else if ((int) v == (int) VERSION)
                answer = CollaborationUtils.COMPATIBLE + ":" + Math.min(v, VERSION) + ":audio";
            else
                answer = (v > VERSION) ? "ClientVersionNewer" : "ClientVersionOlder";
        }
        catch (RuntimeException e)
        {
            // not a version message
        }
        c.send(answer);
        if (CollaborationUtils.isCompatible(answer))
            return true;
        if (f.length > 2)
            synchronized (this)
            {
                Request r = (Request) _requests.remove(new ObjectId(f[2]));
                if (r != null)
                    r._requester.send(new CollaborationResponseFromServiceMessage(r._msg.getCmapResId(), null,
                                                                                  "lock_holder_client_incompatible", null));
            }
        return false;
    }

    private synchronized void handle(Conn c, Message m, int size)
    {
        Session s = c._session;
        if (m instanceof CollaborationRequestFromClientMessage)
            request(c, (CollaborationRequestFromClientMessage) m);
        else if (m instanceof CollaborationResponseFromClientMessage)
            respond(c, (CollaborationResponseFromClientMessage) m);
        else if (m instanceof AbortCollaborationRequestMessage)
        {
            for (Object r : _requests.values().toArray())
                if (((Request) r)._requester == c)
                    _requests.values().remove(r);
        }
        else if (m instanceof MapClosedMessage)
            leave(c);
        else if (s == null)
            return;
        else if (m instanceof SendMapToClientMessage)
        {
            m.setEstimateBandwidth(System.currentTimeMillis());
            m.setMessageSize(size);
            Conn to = s.member(((SendMapToClientMessage) m).getRecipientClientId());
            if (to != null)
                to.send(m);
        }
        else if (m instanceof ActionMessage)
        {
            ((ActionMessage) m).getPacket().setServiceSequenceNumber(s._nextServiceSequence++);
            boolean echo = ((ActionMessage) m).getPacket().getAction() instanceof EntitySelectedAction;
            s.send(m, echo ? null : c, false);
        }
        else if (m instanceof ChatMessage)
            s.send(m, null, false);
        else if (m instanceof StartAudioReceptionMessage || m instanceof StopAudioReceptionMessage)
            c._listening = (m instanceof StartAudioReceptionMessage);
        else if (m instanceof RTPMessage)
            s.send(m, c, !((RTPMessage) m).isControl());
    }

    /**
     * Passes a request on to the master of the map's session, or else to the holder of the map's
     * lock on this server (the one the request names when the server has none).
     */
    private void request(Conn c, CollaborationRequestFromClientMessage m)
    {
        c._clientId = m.getClientId();
        c._name = m.getRequestingClientName();
        Request r = new Request(c, m);
        _requests.put(r._id, r);
        Session s = (Session) _sessions.get(m.getCmapResId());
        LockToken lock = _server.getLock(m.getCmapResId());
        ObjectId holder = (lock != null) ? lock.getHolderId() : m.getLockHolderClientId();
        Conn to = (s != null) ? s._master : (holder != null) ? (Conn) _listeners.get(holder) : null;
        if (to != null)
            to.send(new CollaborationRequestFromServiceMessage(m.getCmapResId(), r._id, m.getMapName(), c._clientId, c._name));
    }

    /**
     * Passes an answer on to its requester. Accepted: the lock holder's first acceptance starts the
     * session with it as master, also when the request has ended (the holder's client has handed
     * over its lock all the same, and the session keeps it until the holder leaves); the requester
     * gets the members already in the session, they learn that it joined, and the master is asked
     * for the map.
     */
    private void respond(Conn c, CollaborationResponseFromClientMessage m)
    {
        Request r = (Request) _requests.remove(m.getRecipientClientId());
        boolean accepted = m.getCollaborationResponse().equals("collaboration_accepted");
        if (r == null && !accepted)
            return;
        ObjectId resId = (r != null) ? r._msg.getCmapResId() : m.getCmapResId();
        if (!accepted)
        {
            r._requester.send(new CollaborationResponseFromServiceMessage(resId, m.getClientId(), m.getCollaborationResponse(), null));
            return;
        }
        Session s = (Session) _sessions.get(resId);
        if (s == null)
        {
            _sessions.put(resId, s = new Session(resId, m.getLockToken()));
            c._clientId = m.getClientId();
            c._name = m.getLockHolderClientName();
            c._session = s;
            s._members.addElement(s._master = c);
        }
        if (r == null)
            return;
        ExtHashtable clients = new ExtHashtable();
        for (int i = 0; i < s._members.size(); i++)
            clients.put(((Conn) s._members.elementAt(i))._clientId, ((Conn) s._members.elementAt(i)).info());
        r._requester.send(new CollaborationResponseFromServiceMessage(resId, m.getClientId(), "collaboration_accepted", clients));
        s.send(new ClientJoinedSessionMessage(resId, r._requester.info()), null, false);
        s._members.addElement(r._requester);
        r._requester._session = s;
        s._master.send(new GetMapFromClientMessage(resId, r._requester._clientId));
    }

    /** Takes a member out of its session; the last one out ends it and releases the map's lock. */
    private synchronized void leave(Conn c)
    {
        Session s = c._session;
        if (s == null)
            return;
        c._session = null;
        s._members.removeElement(c);
        s.send(new ClientLeftSessionMessage(s._resId, c._clientId), null, false);
        if (s._members.isEmpty())
        {
            _sessions.remove(s._resId);
            LockToken held = _server.getLock(s._resId);
            if (held != null && (held.equals(s._lockToken) || held.getHolderId().equals(_serviceId)))
                _server.unlockResource(held);
        }
        else if (s._master == c)
        {
            s._master = (Conn) s._members.firstElement();
            s.send(new SessionMasterChangedMessage(s._resId, s._master._clientId), null, false);
        }
    }

    /** Answers the requests that waited too long, and keeps the connections alive. */
    private synchronized void tick()
    {
        long now = System.currentTimeMillis();
        for (Object o : _requests.values().toArray())
        {
            Request r = (Request) o;
            if (now > r._deadline)
            {
                _requests.remove(r._id);
                r._requester.send(new CollaborationResponseFromServiceMessage(r._msg.getCmapResId(), null, "timeout", null));
            }
        }
        if (++_ticks % 20 == 0)
            for (Object c : _conns.toArray())
                if (!_listeners.containsValue(c))
                    ((Conn) c).send(new EstimateLatencyMessage(((Conn) c)._session == null ? null : ((Conn) c)._session._resId));
    }

    /** One client connection. */
    private static class Conn
    {
        Conn(CommHelper ch)
        {
            _ch = ch;
        }

        synchronized void send(Object o)
        {
            try
            {
                _ch.sendObject(o);
            }
            catch (Exception e)
            {
                _ch.closeConnection();
            }
        }

        ClientSessionInfo info()
        {
            return new ClientSessionInfo(_clientId, _name);
        }

        final CommHelper _ch;
        ObjectId _clientId;
        String _name;
        Session _session;
        boolean _listening;
    }

    /** The session on one map: its members in the order they joined, and its master. */
    private static class Session
    {
        Session(ObjectId resId, LockToken lockToken)
        {
            _resId = resId;
            _lockToken = lockToken;
        }

        /** Sends m to each member other than except; when listening, only to the members that listen. */
        void send(Message m, Conn except, boolean listening)
        {
            for (int i = 0; i < _members.size(); i++)
            {
                Conn c = (Conn) _members.elementAt(i);
                if (c != except && (c._listening || !listening))
                    c.send(m);
            }
        }

        Conn member(ObjectId clientId)
        {
            for (int i = 0; i < _members.size(); i++)
                if (((Conn) _members.elementAt(i))._clientId.equals(clientId))
                    return (Conn) _members.elementAt(i);
            return null;
        }

        final ObjectId _resId;
        final LockToken _lockToken;
        final Vector _members = new Vector();
        Conn _master;
        long _nextServiceSequence;
    }

    /** A request waiting for its answer. */
    private static class Request
    {
        Request(Conn requester, CollaborationRequestFromClientMessage msg)
        {
            _requester = requester;
            _msg = msg;
        }

        final ObjectId _id = new ObjectId();
        final Conn _requester;
        final CollaborationRequestFromClientMessage _msg;
        final long _deadline = System.currentTimeMillis() + REQUEST_TIMEOUT * 1000L;
    }

    /** The protocol version of this service. */
    private static final double VERSION = 1.0;

    private final ObjectId _serviceId = new ObjectId();
    private PrivServer _server;                             // the map server hosting this service
    private final Hashtable _listeners = new Hashtable();   // lock holder's client id -> its listener Conn
    private final Hashtable _sessions = new Hashtable();    // map id -> Session
    private final Hashtable _requests = new Hashtable();    // request id -> Request
    private final Vector _conns = new Vector();
    private Timer _timer;
    private int _ticks;
}
