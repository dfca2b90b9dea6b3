package nlk.synCollab.client;

import core.base.Core;
import core.base.Module;

import edu.uwf.io.CommHelper;

import java.util.Hashtable;

import nlk.base.ObjectId;
import nlk.event.synCollab.CollaborationRequestFromServiceEvt;
import nlk.resio.RequestHandler;
import nlk.synCollab.common.ExtSerByteArray;
import nlk.synCollab.messages.CollaborationRequestFromServiceMessage;
import nlk.synCollab.utils.CollaborationUtils;

/**
 * The connection a client keeps to the collaboration service of a map server on which it holds a
 * lock: the first request to collaborate on a map it holds arrives here, before the client has a
 * session on it, and is posted as a CollaborationRequestFromServiceEvt, each on a thread of its
 * own (its handler asks the user). One per client and server; it ends when the connection does.
 */
class CollaborationRequestReceiver extends Thread
{
    /** Starts the client's receiver for the server unless one runs. */
    static synchronized void listen(Core core, Module mod, ObjectId clientId, ObjectId serverId)
    {
        String key = clientId + "@" + serverId;
        if (serverId != null && !_receivers.containsKey(key))
            _receivers.put(key, new CollaborationRequestReceiver(core, mod, clientId, serverId));
    }

    private CollaborationRequestReceiver(Core core, Module mod, ObjectId clientId, ObjectId serverId)
    {
        super("CollaborationRequestReceiver " + serverId);
        _core = core;
        _mod = mod;
        _clientId = clientId;
        _serverId = serverId;
        setDaemon(true);
        start();
    }

    public void run()
    {
        CommHelper ch = null;
        try
        {
            ch = RequestHandler.talkToService(_serverId, "CollaborationService");
            ch.getSocket().setSoTimeout(0);
            ch.sendObject(CollaborationUtils.getRequestListenerMessage(_clientId));
            final ObjectId serviceId = new ObjectId((String) ch.receiveObject());
            while (true)
            {
                Object o = ch.receiveObject();
                final CollaborationRequestFromServiceMessage msg = (CollaborationRequestFromServiceMessage)
                    ((o instanceof ExtSerByteArray) ? ((ExtSerByteArray) o).getDeserializedObject() : o);
                new Thread("CollaborationRequest " + msg.getRequestId())
                {
                    public void run()
                    {
                        try
                        {
                            _core.postModuleEvt(new CollaborationRequestFromServiceEvt(_mod, _serverId, serviceId, msg));
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }.start();
            }
        }
        catch (Throwable t)
        {
            System.out.println("CollaborationRequestReceiver: no more requests from server " + _serverId + ": " + t);
        }
        if (ch != null)
            ch.closeConnection();
        synchronized (CollaborationRequestReceiver.class)
        {
            _receivers.remove(_clientId + "@" + _serverId);
        }
    }

    private static final Hashtable _receivers = new Hashtable();   // "client id@server id" -> receiver
    private final Core _core;
    private final Module _mod;
    private final ObjectId _clientId;
    private final ObjectId _serverId;
}
