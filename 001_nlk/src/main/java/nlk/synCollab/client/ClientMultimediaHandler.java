/*
 * Runs two-way audio chat over RTP, carrying RTP packets through an RTPSocketHelper connection
 * instead of an RTP socket of its own. The constructor builds an RTPManager on an
 * RTPSocketConnector that wraps the helper, registers for new incoming streams, and prepares a
 * capture processor that outputs GSM over RTP. Packets from the service enter through
 * handleRTPMessage; each new incoming stream gets a player stored under its SSRC. The start and
 * stop methods first send a control message through the helper, then drive the processor, send
 * stream and players. The _isReceiving and _isTransmitting flags let disposeClient stop active
 * sessions before releasing resources.
 */
package nlk.synCollab.client;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.media.Format;
import javax.media.Manager;
import javax.media.MediaLocator;
import javax.media.Player;
import javax.media.Processor;
import javax.media.ProcessorModel;
import javax.media.format.AudioFormat;
import javax.media.protocol.ContentDescriptor;
import javax.media.protocol.DataSource;
import javax.media.rtp.RTPManager;
import javax.media.rtp.ReceiveStream;
import javax.media.rtp.ReceiveStreamListener;
import javax.media.rtp.SendStream;
import javax.media.rtp.event.NewReceiveStreamEvent;
import javax.media.rtp.event.ReceiveStreamEvent;

import nlk.synCollab.messages.RTPMessage;
import nlk.synCollab.messages.StartAudioReceptionMessage;
import nlk.synCollab.messages.StartAudioTransmissionMessage;
import nlk.synCollab.messages.StopAudioReceptionMessage;
import nlk.synCollab.messages.StopAudioTransmissionMessage;
import nlk.synCollab.utils.RTPSocketConnector;
import nlk.synCollab.utils.RTPSocketHelper;

/**
 * Implements ReceiveStreamListener so the RTPManager calls update when incoming streams appear.
 */
public class ClientMultimediaHandler implements ReceiveStreamListener {

    // ---------------------------- PUBLIC METHODS ----------------------------

    public ClientMultimediaHandler(CollaborationClient client, RTPSocketHelper socketHelper) {
        if (client == null)
            throw new NullPointerException ("client");
        if (socketHelper == null)
            throw new NullPointerException ("helper");

        _client = client;
        _socketHelper = socketHelper;
        // The manager sends through the connector, so outgoing RTP travels over the helper;
        // incoming packets must be fed in through handleRTPMessage.
        _socketConnector = new RTPSocketConnector (socketHelper);
        _rtpManager = RTPManager.newInstance();
        _rtpManager.initialize (_socketConnector);
        _rtpManager.addReceiveStreamListener (this);

        // If capture setup fails, _isMicrophoneAvailable stays false and the handler can still
        // receive audio.
        try {
            _isMicrophoneAvailable = initializeTransmitRTPManager (
                new MediaLocator ("dsound://"));
        } catch (Exception e) {
            System.out.println ("VoiceChatClient::initialize: " +
                "Exception initializing");
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when the processor is realized and its output data source is obtained; on
     * failure _transmitSource stays unset.
     */
    private boolean initializeTransmitRTPManager (MediaLocator locator) {

        System.out.println
            ("VoiceChatClient::initializeTransmitRTPManager: initializing");

        try {
            // A single target format with RAW_RTP content makes the processor output RTP-ready
            // packets for the send stream.
            Format[] formats = { AUDIO_FORMAT };
            ContentDescriptor cd =
                new ContentDescriptor (ContentDescriptor.RAW_RTP);

            ProcessorModel pm =
                new ProcessorModel (locator, formats, cd);

            // Blocks until the processor reaches the realized state or fails.
            _transmitProcessor = Manager.createRealizedProcessor (pm);

            System.out.println ("processor created");
            _transmitSource = _transmitProcessor.getDataOutput();
        } catch (Exception e) {
            System.out.println ("VoiceChatClient::initializeTransmitRTPManager: " +
              "Exception initializing transmit RTPManager");
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public void handleRTPMessage (RTPMessage message) {
        // Incoming RTP packets from the service go into the connector, where the RTPManager reads
        // them.
        _socketConnector.transferPacket (message);
    }

    public boolean isMicrophoneAvailable() { return _isMicrophoneAvailable;}

    public void disposeClient() {
        // Active sessions are stopped first so their stop messages go out while the manager still
        // exists.
        if (_isReceiving)
            stopAudioReception();
        if (_isTransmitting)
            stopAudioTransmission();

        // Steps run in order; an exception at any step skips the rest and is only printed.
        try {
            Enumeration players = _receiveStreamPlayers.elements();
            while (players.hasMoreElements())
                ((Player) players.nextElement()).close();
            _receiveStreamPlayers.clear();
            _rtpManager.removeTargets( "closing");
            _rtpManager.dispose();
            _transmitProcessor.stop();
            _transmitProcessor.close();
            _rtpManager = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startAudioTransmission() {

        System.out.println ("ClientMultimediaHandler::startTransmitting: " +
            "starting transmission");
        try {
            // The processor is started before the send stream is made; stream index 0 is the first
            // stream of the processor's output.
            _transmitProcessor.start();
            _transmitStream = _rtpManager.createSendStream (_transmitSource, 0);

            System.out.println ("stream=" + _transmitStream.getSSRC());

            // The start message carries the map id and the SSRC of the new send stream.
            StartAudioTransmissionMessage message =
                new StartAudioTransmissionMessage (_client.getCmapResId(), _transmitStream.getSSRC());

            _socketHelper.sendMultimediaMessage (message);

            _transmitStream.getSSRC();
            // The stream starts only after the message is sent, and _isTransmitting is set only if
            // every step succeeded.
            _transmitStream.start();
            _isTransmitting = true;

        } catch (Exception e) {
            System.out.println ("ClientMultimediaHandler::startTransmitting: " +
              "Exception starting stream transmission");
            e.printStackTrace();
        }
    }

    public void stopAudioTransmission() {
        System.out.println ("ClientMultimediaHandler::stopTransmitting: " +
            "stopping transmission");
        try {
            // The stop message goes out before the stream is closed. The processor is stopped but
            // not closed, so a later start reuses it and creates a new send stream.
            StopAudioTransmissionMessage message =
                new StopAudioTransmissionMessage (_client.getCmapResId());

            _socketHelper.sendMultimediaMessage (message);

            _transmitStream.stop();
            _transmitStream.close();
            _transmitProcessor.stop();
            _isTransmitting = false;

        } catch (Exception e) {
            System.out.println ("ClientMultimediaHandler::stopTransmitting: " +
              "Exception stopping stream transmission");
            e.printStackTrace();
        }
    }

    public void startAudioReception() {
        System.out.println ("ClientMultimediaHandler::startReceiving: " +
            "starting receive");
        try {
            // The service is told first, then the flag is set and players already created by
            // update are started.
            StartAudioReceptionMessage message =
                new StartAudioReceptionMessage (_client.getCmapResId());
            _socketHelper.sendMultimediaMessage (message);
            _isReceiving = true;

            Enumeration keys = _receiveStreamPlayers.elements();
            while (keys.hasMoreElements()) {
                Player curPlayer = (Player) keys.nextElement();
                curPlayer.start();
            }

        } catch (Exception e) {
            System.out.println ("ClientMultimediaHandler::startReceiving: " +
                "Exception starting receive");
            e.printStackTrace();
        }
    }

    public void stopAudioReception() {
        System.out.println ("ClientMultimediaHandler::stopReceiving: " +
            "stopping receive");
        try {
            StopAudioReceptionMessage message =
                new StopAudioReceptionMessage (_client.getCmapResId());
            _socketHelper.sendMultimediaMessage(message);

            // Each stored player is stopped.
            Enumeration keys = _receiveStreamPlayers.elements();
            while (keys.hasMoreElements()) {
                Player curPlayer = (Player) keys.nextElement();
                curPlayer.stop();
                _receiveStreamPlayers.remove (curPlayer);
            }

            _isReceiving = false;
        } catch (Exception e) {
            System.out.println ("ClientMultimediaHandler::stopReceiving: " +
              "Exception stopping receive");
            e.printStackTrace();
        }
    }

    public void update (ReceiveStreamEvent event) {

        try {
            // Only NewReceiveStreamEvent is handled; every other event type is ignored.
            if (! (event instanceof NewReceiveStreamEvent))
                return;

            System.out.println ("ClientMultimediaHandler::update: " +
                "receiving stream");

            ReceiveStream stream = event.getReceiveStream();
            if (stream == null)
                return;

            DataSource dataSource = stream.getDataSource();

            if (dataSource != null) {
                System.out.println ("About to create player");
                // The player is realized and started at once, whether or not reception was
                // started.
                Player player = Manager.createRealizedPlayer (dataSource);
                System.out.println ("starting player " + player.getClass());
                player.start();
                // Keyed by SSRC, so there is one entry per sender; a repeated SSRC replaces the
                // earlier player in the table.
                Long key = new Long (stream.getSSRC());
                _receiveStreamPlayers.put (key, player);
            }
        } catch (Exception e) {
            System.out.println ("ClientMultimediaHandler::update: " +
                "Exception handling ReceiveStreamEvent");
            e.printStackTrace();
        }
    }

    // - - - - - - - - - - - - - - - - ATTRIBUTES - - - - - - - - - - - - - - -

    // Mapping of sync source IDs to their players.
    private Hashtable _receiveStreamPlayers = new Hashtable();

    private CollaborationClient _client;
    /**
     * Carries both control messages and RTP packets to the service.
     */
    private RTPSocketHelper _socketHelper;
    private RTPSocketConnector _socketConnector;
    /**
     * Set once by the constructor from the capture setup result.
     */
    private boolean _isMicrophoneAvailable;
    private Processor _transmitProcessor;
    private DataSource _transmitSource;
    private SendStream _transmitStream;
    private RTPManager _rtpManager;
    /**
     * Track active sessions so disposeClient stops only what is running.
     */
    private boolean _isReceiving = false, _isTransmitting = false;
    /**
     * GSM over RTP, the one output format requested from the capture processor.
     */
    private static final Format AUDIO_FORMAT = new AudioFormat ("gsm/rtp");
}
