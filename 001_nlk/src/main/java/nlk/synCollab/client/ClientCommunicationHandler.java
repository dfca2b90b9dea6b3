/*
 * Connects this client to a collaboration service and carries its messages both ways. init opens
 * the connection, exchanges version strings and, only when the reply is compatible, starts this
 * object as a thread whose run loop receives objects, turns them into Message instances and passes
 * each to the listener. sendMessage wraps each outgoing message in an ExtSerByteArray on the same
 * connection. The receive loop and the senders share _commHelper and the _runReceiveThread flag.
 * Any receive or send failure goes through handleServiceConnectionLost, which ends the loop,
 * closes the connection and notifies the listener once.
 */
package nlk.synCollab.client;

import edu.uwf.io.CommException;
import edu.uwf.io.CommHelper;

import java.util.Hashtable;

import nlk.base.ObjectId;
import nlk.exception.SerByteArrayDeserializationXcp;
import nlk.resio.RequestHandler;
import nlk.synCollab.common.ExtSerByteArray;
import nlk.synCollab.messages.EstimateLatencyMessage;
import nlk.synCollab.messages.Message;
import nlk.synCollab.utils.CollaborationUtils;
import nlk.synCollab.utils.MessageListener;
import nlk.synCollab.utils.RTPSocketHelper;

public class ClientCommunicationHandler extends Thread implements RTPSocketHelper {

    // ---------------------------- PUBLIC METHODS ----------------------------

    public ClientCommunicationHandler(CollaborationClient listener) {
        // The listener is required because the receive loop and connection-loss handling call it
        // without a null check.
        if (listener == null)
            throw new NullPointerException("client");

        _listener = listener;
    }

    /**
     * Returns the server's reply string, or "failed" if anything along the way throws; the receive
     * thread is started only for a compatible reply.
     */
    public String init(ObjectId collaborationServerId, ObjectId cMapResId) {
        if (collaborationServerId == null)
            throw new NullPointerException("collaborationServerId");
        try {
            _commHelper = RequestHandler.talkToService(collaborationServerId,
                    "CollaborationService");
            // Disabling Nagle's algorithm sends small messages at once, which also keeps the
            // latency timestamps close to real send times.
            _commHelper.getSocket().setTcpNoDelay(true);

            String versionMessage;
            // The version message includes the map id only when one is given.
            if (cMapResId != null) {
                versionMessage = CollaborationUtils
                        .getVersionMessage(cMapResId);
            } else {
                versionMessage = CollaborationUtils.getVersionMessage();
            }

            _commHelper.sendObject(versionMessage);

            // The reply must be a String; any other object throws a ClassCastException, which the
            // catch below turns into "failed".
            String response = (String) _commHelper.receiveObject();

            if (CollaborationUtils.isCompatible(response)) {

                // Version number and capabilities are set before start(), so they are ready by the
                // time messages arrive.
                _usageVersionNumber = CollaborationUtils
                        .getVersionNumberFromResponse(response);
                _collaborativeCapabilities = CollaborationUtils
                        .getCollaborativeCapabilitiesFromMessage(response);
                System.out
                        .println("LT-CollaborationClientHandler: usageVerNum="
                                + _usageVersionNumber);
                start();

            }

            return response;

        } catch (Throwable xcp) {
            System.out
                    .println("ClientCommunicationHandler::init: CommHelper could not establish a connection "
                            + "and/or verify protocols versions.");
            (xcp.getCause() != null ? xcp.getCause() : xcp).printStackTrace();
        }
        return "failed";
    }

    public void run() {
        String methodName = "ClientCommunicationHandler::run";

        Object curObject = null;
        Message curMess = null;

        // The flag is checked only between receives, so a stop request takes effect after the
        // current blocking receive returns or throws.
        while (shouldRunReceiveThread()) {
            try {

                curObject = _commHelper.receiveObject();
                curMess = null;

                // Objects arrive either wrapped as ExtSerByteArray or as plain Message; a wrapped
                // one that fails to deserialize is dropped and the loop goes on.
                if (curObject instanceof ExtSerByteArray) {
                    ExtSerByteArray curBytes = (ExtSerByteArray) curObject;
                    try {
                        curMess = (Message) curBytes.getDeserializedObject();

                    } catch (SerByteArrayDeserializationXcp deX) {
                        System.out.println(methodName
                                + ": Exception while trying to deserialize object.");
                        deX.printStackTrace();
                    }

                } else {
                    // An object that is not a Message throws a ClassCastException here, which the
                    // catch below treats as a lost connection.
                    curMess = (Message) curObject;
                }
                if (curMess != null) {

                    // The arrival time is stamped before the listener sees the message, so
                    // listener processing is not counted.
                    if (curMess instanceof EstimateLatencyMessage) {
                        ((EstimateLatencyMessage) curMess)
                                .setClientArrivalTime(System
                                        .currentTimeMillis());
                    }

                    _listener.receiveMessage(curMess);

                }
            } catch (Exception xcp) {
                System.out.println(methodName
                        + ": Exception while receiving messages.");
                (xcp.getCause() != null ? xcp.getCause() : xcp).printStackTrace();
                // Clears the run flag, so the loop ends after this pass.
                handleServiceConnectionLost();
            }
        }
    }

    public void sendMessage(Message mToSend) {
        try {
            // The departure time is set before wrapping, so it travels inside the serialized
            // bytes.
            if (mToSend instanceof EstimateLatencyMessage) {

                ((EstimateLatencyMessage) mToSend)
                        .setClientDepartureTime(System.currentTimeMillis());
            }

            ExtSerByteArray curExtSer = new ExtSerByteArray(mToSend);
            // Client and map ids are copied onto the wrapper only when both are present.
            if ((mToSend.getClientId() != null)
                    && (mToSend.getCmapResId() != null)) {
                curExtSer.setClientId(mToSend.getClientId()
                        .toString());
                curExtSer.setMapId(mToSend.getCmapResId().toString());
            }
            _commHelper.sendObject(curExtSer);

        } catch (CommException cX) {
            System.out
                    .println("ClientCommunicationHandler::sendMessage: CommException while sending messages");
            handleServiceConnectionLost();
        } catch (Exception ex) {
            System.out
                    .println("ClientCommunicationHandler::sendMessage: Exception while sending messages");
            ex.printStackTrace();
            handleServiceConnectionLost();
        }
    }

    // --------------------- RTPSocketHelper Implementation ---------------------

    public void sendMultimediaMessage(Message mToSend) {
        sendMessage(mToSend);
    }

    public int getReceiveBufferSize() {
        int curReceiveBufferSize = -1;
        try {
            curReceiveBufferSize = _commHelper.getSocket()
                    .getReceiveBufferSize();
        } catch (Exception e) {
        }
        return curReceiveBufferSize;
    }

    public int getSendBufferSize() {

        int curSendBufferSize = -1;
        try {

            curSendBufferSize = _commHelper.getSocket().getSendBufferSize();
        } catch (Exception e) {
        }
        return curSendBufferSize;
    }

    public ObjectId getCmapResId() {
        return ((CollaborationClient) _listener).getCmapResId();
    }

    public boolean isCommHelperClosed() {
        // A local copy makes the null check and getSocket() use the same reference even if
        // closeCommHelper clears the field meanwhile.
        CommHelper commHelper = _commHelper;
        if ((commHelper != null)
                && (!commHelper.getSocket().isClosed())) {
            return (false);
        } else {
            return true;
        }
    }

    public synchronized void stopReceiveThread() {
        _runReceiveThread = false;
    }

    public synchronized void closeCommHelper() {
        // Not null-safe; handleServiceConnectionLost calls this at most once per running session.
        _commHelper.closeConnection();
        _commHelper = null;
    }

    public void handleServiceConnectionLost() {
        boolean wasRunning;
        // Reading and clearing the flag under one lock means that when the receive thread and a
        // sender fail together, only the first sees wasRunning true; closing and notifying happen
        // outside the lock.
        synchronized (this) {
            wasRunning = shouldRunReceiveThread();
            stopReceiveThread();
        }
        if (wasRunning) {

            closeCommHelper();
            _listener.disconnectClientFromService();
        }
    }

    public double getUsageVersionNumber() {
        return _usageVersionNumber;
    }

    public boolean hasCollaborativeCapability(String cap) {
        // Hashtable.contains tests values, not keys.
        return (_collaborativeCapabilities.contains(cap));

    }

    /**
     * Synchronized so the receive thread sees a stop made by another thread.
     */
    private synchronized boolean shouldRunReceiveThread() {
        return _runReceiveThread;
    }

    // -------------------------- ATTRIBUTES --------------------------

    private boolean _runReceiveThread = true;
    /**
     * Set by init and cleared by closeCommHelper.
     */
    private CommHelper _commHelper;
    private MessageListener _listener;
    private double _usageVersionNumber; // Client usage of protocol
    /**
     * Filled by init from the server's reply.
     */
    private Hashtable _collaborativeCapabilities;
}
