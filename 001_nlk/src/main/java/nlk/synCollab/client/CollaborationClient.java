package nlk.synCollab.client;

import core.base.Core;
import core.base.CoreWnd;
import core.util.CoreOptionPane;
import core.util.CoreProgressDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.ImageIcon;

import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.Connection;
import nlk.base.Entity;
import nlk.base.ExtHashtable;
import nlk.base.LinkingPhrase;
import nlk.base.Node;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.cmap.CMapWnd;
import nlk.cmapSidePanel.CMapSidePanelButton;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.event.cmap.CMapEvt;
import nlk.event.cmap.CMapModifyVectorOfEntitiesLocationEvt;
import nlk.event.cmap.CMapReplaceVisibleMapEvt;
import nlk.event.resourceLockMod.UnlockResourceEvt;
import nlk.event.resourceManager.GetResourceLockEvt;
import nlk.event.resourceManager.GetResourceLockRepEvt;
import nlk.event.synCollab.CollaborationSessionMasterChangedEvt;
import nlk.event.synCollab.CollaborationStartedEvt;
import nlk.exception.resio.ResioXcp;
import nlk.resio.LockToken;
import nlk.resourceViewers.ResourceWnd;
import nlk.synCollab.client.gui.CollaborationSidePanel;
import nlk.synCollab.common.ClientSessionInfo;
import nlk.synCollab.common.Packet;
import nlk.synCollab.messages.AbortCollaborationRequestMessage;
import nlk.synCollab.messages.ActionMessage;
import nlk.synCollab.messages.ChatMessage;
import nlk.synCollab.messages.ClientJoinedSessionMessage;
import nlk.synCollab.messages.ClientLeftSessionMessage;
import nlk.synCollab.messages.CollaborationRequestFromClientMessage;
import nlk.synCollab.messages.CollaborationRequestFromServiceMessage;
import nlk.synCollab.messages.CollaborationResponseFromClientMessage;
import nlk.synCollab.messages.CollaborationResponseFromServiceMessage;
import nlk.synCollab.messages.EntitySelectionLostMessage;
import nlk.synCollab.messages.EstimateBandwidthMessage;
import nlk.synCollab.messages.EstimateLatencyMessage;
import nlk.synCollab.messages.GetMapFromClientMessage;
import nlk.synCollab.messages.MapClosedMessage;
import nlk.synCollab.messages.Message;
import nlk.synCollab.messages.RTPMessage;
import nlk.synCollab.messages.SendMapToClientMessage;
import nlk.synCollab.messages.SessionMasterChangedMessage;
import nlk.synCollab.utils.CollaborationLogger;
import nlk.synCollab.utils.CollaborationStorableEventHandler;
import nlk.synCollab.utils.MessageListener;
import nlk.util.CMapComponent;
import nlk.util.ServerList;
import nlk.util.storableEvents.Action;
import nlk.util.storableEvents.BigNodeAction;
import nlk.util.storableEvents.ConnectionDirectionModifiedAction;
import nlk.util.storableEvents.ControlPointAction;
import nlk.util.storableEvents.EntityAddedAction;
import nlk.util.storableEvents.EntityDeletedAction;
import nlk.util.storableEvents.EntityDeselectedAction;
import nlk.util.storableEvents.EntityDrawingAction;
import nlk.util.storableEvents.EntityLayoutAction;
import nlk.util.storableEvents.EntityModifiedAction;
import nlk.util.storableEvents.EntityReplacedAction;
import nlk.util.storableEvents.EntitySelectedAction;

/**
 * This class represents the client side of a collaboration session. 
 * It accesses the collaboration service as appropriate 
 * and invokes the GUI appropriately.
 * The various instances of this class are tracked by the CollaborationMod.
 * @see nlk.synCollab.client.CollaborationMod
 * @see nlk.synCollab.client.gui.CollaborationSidePanel
 */
public class CollaborationClient implements MessageListener
{
    /** The Core object. */
	private Core                            _core;
	
	/** The CollaborationMod object.*/
	private CollaborationMod               _collaborationMod;
	
	/** The ObjectId of the collaboration map resource. */
	private ObjectId                       _cmapResId;

	/** Name of the client user on the local machine. */
	private String                         _clientName;
	
	/** The CMapComponent to communicate with the CMapWnd and the ConceptMap. */
    private CMapComponent                  _cmapComponent;

	/** The CollaborationStorableEventHandler to handle received actions. */
	private CollaborationStorableEventHandler _storableEvtHandler;
	
    /** A flag indicating whether the map is being collaborated upon or not. */
    private boolean _isCmapUnderCollaboration          = false;
    
    /** The ClientCommunicationHandler to communicate with the server. */
    private ClientCommunicationHandler       _commHandler;
    
	/** The ClientMultimediaHandler to handle multimedia interactions. */
	private ClientMultimediaHandler         _multimediaHandler;
	
	/** The CoreProgressDialog to indicate various progress states. */
	private CoreProgressDialog             _progressDialog;
	
	/** The ID of the client who sent the map. */
	private ObjectId                       _mapSenderId;
	
	/** Boolean flag indicating whether the cmap has been received or not. */
	private boolean                        _haveReceivedCmap     = false;
	
	/** Vector to hold ActionMessage messages that arrive before the cmap. */
	private Vector                         _waitingQueue;
	
	/** Sequence number of the last confirmed service action received with the map. */
	private long                           _receivedConfirmedServiceSequence;
	
	/** Sequence number of the last applied client action received with the map. */
	private long                           _receivedAppliedClientSequence;
	
	/** Sequence number value to assign to client requests. */
	private long _sequenceNumberGenerator = 0;
	
	/** The last applied local action sequence. */
	private long _lastAppliedLocalSequence = -1;

	/** The last confirmed service action sequence. */
	private long _lastServiceConfirmedSequence = -1;
	
	/** Flag indicating whether we need to verify the client sequence numbers. */
	private boolean  _verifyClientSequence         = true;
	
    /** The CollaborationSidePanel associated with this client. */
	private CollaborationSidePanel _collaborationSidePanel;
	
	/** The CollaborationLogger to log collaboration activity. */
	private CollaborationLogger _logger;
	
	/** The NORMAL icon to display on the side panel button. */
	private ImageIcon        _sidePanelButtonNormalIcon;
	
	/** The ALERTING icon to display on the side panel button. */
	private ImageIcon        _sidePanelButtonNewMessageIcon;
	
	/** Flag indicating whether side panel icon is shifting or not. */
	private boolean _isSwitchSidePanelIconThreadRunning;
	
	/** The type of button on the side panel. */
	protected static final String SIDE_PANEL_BUTTON_TYPE = "synchronous_collaboration";
	
	/** The position of the button on the side panel. */
	private static final int SIDE_PANEL_BUTTON_POSITION = 300;
	
	/** The NORMAL icon for the side panel button. */
	private static final String SIDE_PANEL_BUTTON_NORMAL_ICON_NAME  = "images/chat2.gif";
	
	/** The ALERTING icon for the side panel button. */
	private static final String SIDE_PANEL_BUTTON_NEW_MESSAGE_ICON_NAME = "images/chat1.gif";
	
	/** Cached class used to load the side panel icons. */
	static Class collaborationModClass;
	
    /**
	 * Private helper object that manages a thread to shift icons when new messages
	 * arrive and the collaboration side panel is not displayed.
	 */
	private static class SwitchSidePanelIconThread extends Thread
	{
		 private final CollaborationClient outer;
		 public SwitchSidePanelIconThread( CollaborationClient collaborationClient )
		 {
		     super();
		     outer = collaborationClient;
		     // The running flag is set before start, so invokeSwitchSidePanelIcon cannot start a
		     // second thread while this one is alive.
		     outer._isSwitchSidePanelIconThreadRunning = true;
		     start();
		 }
		 
		 public void run() 
		 {  
		     CMapSidePanelButton cmSidePanelButton   = 
		         ((CMapWnd)outer._cmapComponent.getContainingCoreWnd()).getSidePanel().getSidePanelButton(SIDE_PANEL_BUTTON_TYPE);
		     // Icons alternate once a second, which is a two-second cycle, until the side panel
		     // button is displayed or removed. An exception in one cycle is printed and the loop continues.
		     while ( (cmSidePanelButton!=null) && (outer._collaborationSidePanel != null) && (!cmSidePanelButton.isSideButtonDisplayed()) )
		     {
		         try
		         {
		             cmSidePanelButton.setSideButtonNormalIcon( outer._sidePanelButtonNewMessageIcon );
		             sleep( 1000 );
		             cmSidePanelButton.setSideButtonNormalIcon( outer._sidePanelButtonNormalIcon);
		             sleep( 1000 );
		         } catch (Exception doNothing) {
		              System.out.println("CollaborationClient::SwitchSidePanelIconThread::run: Exception inside the SwitchIconThread");
		         }
		     }
		     // The normal icon is restored before the running flag is cleared.
		     if( cmSidePanelButton !=null )
		         cmSidePanelButton.setSideButtonNormalIcon( outer._sidePanelButtonNormalIcon);// restore to Normal
		     outer._isSwitchSidePanelIconThreadRunning = false;
		 }
	}
	
	/**
	 * Private helper to handle CollaborationRequestFromServiceMessages, which
	 * arrive when "this" CollaborationClient is handling an existing collaboration session.
	 */
    private static class CollaborationRequestHandlerThread extends Thread
    {
        private CollaborationRequestFromServiceMessage _requestMessage;
        private final CollaborationClient              outer;
        
        public CollaborationRequestHandlerThread( CollaborationClient collaborationClient, CollaborationRequestFromServiceMessage msg )
        {
            super();
            outer = collaborationClient;
            if ( msg == null )
                throw new NullPointerException( "msg" );
            _requestMessage = msg;
            // The thread starts itself, so creating it is enough to run the request.
            start();
        }
        public void run()
        {
            // The two nulls and the final true are passed as they stand, for a request that
            // arrives while this client already runs a session.
            outer._collaborationMod.handleCollaborationRequestFromService( null, null, _requestMessage, true );
        }
    }
    
	/**
	 * Creates a new instance and initializes the logger.
	 * @param core the instance of the core.
	 * @param module the instance of the CollaborationMod.
	 * @param cmapComp the CMapComponent associated with this client.
	 * @param cmapResId the ObjectId of the concept map resource being collaborated upon.
	 * @throws NullPointerException if any of the given parameters are null.
	 */
	public CollaborationClient( Core core, CollaborationMod module, CMapComponent cmapComp, ObjectId cmapResId )
	{
		// Every argument is required, and a null one throws before any field is set.
		if ( core == null )
			throw new NullPointerException( "core" );
		if ( module == null )
			throw new NullPointerException( "module" );
		if ( cmapComp == null )
			throw new NullPointerException( "cmapComponent" );
		if ( cmapResId == null )
			throw new NullPointerException( "cmapResId" );
		_core = core;
		_collaborationMod = module;
		_cmapComponent = cmapComp;
		_cmapResId = cmapResId;
		_haveReceivedCmap = false;
		// The queue exists from construction because actions can arrive before the map does.
		_waitingQueue = new Vector();
        initializeLogger();
	}
	
	/**
	 * Receives and processes Messages. Implements the <code>MessageListener.receiveMessage</code>
	 * method. Specifies what to do depending upon the type of message.
	 * @param msg the received Message object.
	 */
	public void receiveMessage(Message msg)
	{
        try {
            // see if we must reply to a bandwidth estimate
            if( msg.isEstimatingBandwidth() )
            {
                // The bandwidth reply is sent before the message is dispatched. It is flagged when
                // it answers a map transfer.
                EstimateBandwidthMessage estBwMsg = new EstimateBandwidthMessage(msg.getCmapResId(), msg.getServiceDepartureTime(), msg.getMessageSize());
                if( msg instanceof SendMapToClientMessage )
                    estBwMsg.setReplyingToSendMapToClientMsg();
                _commHandler.sendMessage(estBwMsg);
            }

            if( msg instanceof ActionMessage)
                handleActionMsg( (ActionMessage)msg );
            else if( msg instanceof EntitySelectionLostMessage )
                handleEntitySelectionLostMessage( (EntitySelectionLostMessage)msg );
            else if( msg instanceof ChatMessage )
                handleChatMessage( (ChatMessage)msg );
            else if( msg instanceof CollaborationRequestFromServiceMessage )
                new CollaborationRequestHandlerThread(this,(CollaborationRequestFromServiceMessage)msg ); //must get a new thread
            else if( msg instanceof CollaborationResponseFromServiceMessage )
                handleCollaborationResponseMsg( (CollaborationResponseFromServiceMessage)msg );
            else if( msg instanceof GetMapFromClientMessage )
                handleGetMapFromClientMsg( (GetMapFromClientMessage)msg );
            else if( msg instanceof SendMapToClientMessage )
                handleSendMapToClientMsg( (SendMapToClientMessage)msg );
            else if( msg instanceof EstimateLatencyMessage )
                _commHandler.sendMessage( (EstimateLatencyMessage)msg );
            else if( msg instanceof ClientJoinedSessionMessage )
                handleClientJoinedSessionMessage( (ClientJoinedSessionMessage)msg );
            else if( msg instanceof ClientLeftSessionMessage )
                handleClientLeftSessionMessage( (ClientLeftSessionMessage)msg );
            else if( msg instanceof SessionMasterChangedMessage )
                handleSessionMasterChangedMessage( (SessionMasterChangedMessage)msg );
            else if ( (_multimediaHandler != null) && (msg instanceof RTPMessage) )
                _multimediaHandler.handleRTPMessage( (RTPMessage)msg );
        } catch (Exception e) {
            // Exceptions are caught here so that one bad message does not stop delivery of later
            // ones.
            System.out.println("CollaborationClient::receiveMessage: received exception processing message.");
            e.printStackTrace();
        }
	} // receive Message

	public void disconnectClientFromService()
	{
	    // The state is captured first because endCollaboration clears both flags. The captured
	    // values decide which of the three messages is shown: request never accepted, map never
	    // received, or connection lost.
	    boolean wasCmapUnderCollaboration = isCmapUnderCollaboration();
	    boolean haveReceivedCmap          = _haveReceivedCmap;
	    endCollaboration();
	    if( !wasCmapUnderCollaboration )
	        showCmapWndAsUntitled( _collaborationMod._i18n.getString("unavailable"),
	                               _collaborationMod._i18n.getString("failedAttempt") + " " +
	                               _collaborationMod._i18n.getString("saveAsOption")         ,2);
	    else if ( !haveReceivedCmap )
	        showCmapWndAsUntitled( _collaborationMod._i18n.getString("unavailable"),
	                _collaborationMod._i18n.getString("failedMapRetrieval") + " " +
	                _collaborationMod._i18n.getString("saveAsOption")         ,2);
	    else
	        showCmapWndAsUntitled( _collaborationMod._i18n.getString("serviceErrorTitle"),
	               _collaborationMod._i18n.getString("connectionLost") + " " +
	               _collaborationMod._i18n.getString("saveAsOption")         ,2);
	}
	
	/**
	 * Sends the specified message to the server. If the communication handler has not
	 * been instantiated we do not attempt to send the message.
	 * @param msg the Message to be sent to the server.
	 */
	public synchronized void sendMessageToServer(Message msg)
	{
		// Messages are silently skipped until a communication handler exists or after it has been
		// closed.
		if ( _commHandler != null )
		    _commHandler.sendMessage(msg);
	}
	
	//////////////////////////////////////////////////////////////
	//
	// Multimedia interaction invocation methods.
	//
	//////////////////////////////////////////////////////////////
    /** Starts the Audio transmission. */
	public void startAudioTransmission()
	{
	    if( _multimediaHandler != null )
	        _multimediaHandler.startAudioTransmission();
	}
	
    /** Stops the Audio transmission. */
	public void stopAudioTransmission()
	{
	    if( _multimediaHandler != null )
	        _multimediaHandler.stopAudioTransmission();
	}
	
    /** Starts the Audio reception. */
	public void startAudioReception()
	{
	    if( _multimediaHandler != null )
	        _multimediaHandler.startAudioReception();
	}
	
    /** Stops the Audio reception. */
	public void stopAudioReception()
	{
	    if( _multimediaHandler != null )
	        _multimediaHandler.stopAudioReception();
	}
	
	/**
	 * Retrieves the CollaborationMod that initially instantiated this CollaborationClient.
	 * @return the CollaborationMod that initially instantiated this CollaborationClient.
	 */
	public CollaborationMod getCollaborationMod()
	{
		return _collaborationMod;
	}
	
	/**
	 * Retrieves the ClientCommunicationHandler utilized for communication with the
	 * collaboration service for this CollaborationClient.
	 * @return the ClientCommunicationHandler utilized for communication with the
	 * collaboration service for this CollaborationClient.
	 */
	public ClientCommunicationHandler getClientCommunicationHandler()
	{
		return _commHandler;
	}
	
	/**
	 * Retrieves the ObjectId of the resource being collaborated.
	 * @return the ObjectId of the resource being collaborated.
	 */
	public ObjectId getCmapResId()
	{
		return _cmapResId;
	}
	
	/**
	 * Initializes the communication handler for a requesting client, using a null
	 * lock holder client id.
	 */
    protected String initRequestingClientCommunicationHandler(ObjectId ownerClientId )
    {
        // A requesting client has no lock holder, so null is passed as the CLPId.
        return initLockHolderClientCommunicationHandler( ownerClientId, null);
    }
    
    /**
     * Initializes the communication handler if it has not been created yet.
     * @return the result of the handler initialization, or "CollaborationProtocolVersionCompatible"
     * if the handler already exists.
     */
	protected String initLockHolderClientCommunicationHandler( ObjectId initialClientId, ObjectId CLPId)
	{
	    // The handler is created and initialised only once. Later calls report compatibility
	    // without contacting the service again.
	    if ( _commHandler == null )
	    {
	        _commHandler = new ClientCommunicationHandler( this );
	        return _commHandler.init( initialClientId, CLPId );
	    }
	    return "CollaborationProtocolVersionCompatible";
	}
	
	/** 
	* Starts the collaboration session between the clients and sets flags appropriately.
	* @param initialClientId         the ObjectId of the initial client.
	* @param sessionClients          the information about the clients already in the session.
	*/
	protected void startCollaboration( ObjectId initialClientId, ExtHashtable sessionClients )
	{
		String methodName = "CollaborationClient::startCollaboration";
		_logger.logMessage( _cmapResId, methodName, "entered", 2 );
		
		setIsCmapUnderCollaboration( true );
		_storableEvtHandler = new CollaborationStorableEventHandler( _core, _collaborationMod, _clientName );
		// Change events are registered only for the first concurrent session, keeping one
		// registration shared across all clients.
		int numSessions = _collaborationMod.incrementNumCollaborationSessions();
		if( numSessions == 1 )
		{
			_logger.logMessage( _cmapResId, methodName, "about to register event handlers", 2 );
            _collaborationMod.registerForCmapChangedEvents();
		}
		try
		{
		    CollaborationStartedEvt startedEvt = new CollaborationStartedEvt( _collaborationMod, _cmapResId, initialClientId );
		    _collaborationMod._core.postModuleEvt( startedEvt );
        } catch ( Exception e ) {
            _logger.logMessage( _cmapResId, methodName, "caught exception posting CollaborationStartedEvt - ", e, 2 );
            System.out.println(methodName+": Exception while posting CollaborationStartedEvt.");
        }
            
        // _commHandler must already exist here. Audio handling is set up only when the service
        // reports the "audio" capability.
        if( _commHandler.hasCollaborativeCapability( "audio" ) )
            _multimediaHandler = new ClientMultimediaHandler( this , _commHandler );
		addCollaborationComponentsToCmapWnd( sessionClients );
		// _collaborationSidePanel is created by addCollaborationComponentsToCmapWnd on the line
		// above.
		_collaborationSidePanel.addContact(new ClientSessionInfo(_collaborationMod.getClientId(), _clientName));
		_logger.logMessage( _cmapResId, methodName, "leaving", 2 );
	}
	
	/**
	 * Sends a CollaborationRequestFromClientMessage to the server, requesting collaboration.
	 * @param evt the GetResourceLockRepEvt that signals a lock by another client.
	 * @throws NullPointerException if the given GetResourceLockRepEvt is null.
	 */
	protected void makeCollaborationRequest( GetResourceLockRepEvt evt )
	{
		String methodName = "CollaborationMod::makeRequestToService";
		_logger.logMessage( _cmapResId, methodName, "entered", 2 );
		
		ResourceInfo resInfo = evt.getLockInfo().getResourceInfo();
		CollaborationRequestFromClientMessage msg = 
			new CollaborationRequestFromClientMessage( _cmapResId, 
			                                           resInfo.getResourceName(), 
													   evt.getLockInfo().getClientId(), 
													   _collaborationMod.getClientId(), 
			                                           _clientName,
			                                           _collaborationMod.getClientRTPCName());
		String msgString = _collaborationMod._i18n.getString("requestCollaboration");
		String commentString = _collaborationMod._i18n.getString("waitForAnswer");
		// The dialog is created before the request is sent, because handleCollaborationResponseMsg
		// treats a missing dialog as a cancelled request.
		createAndShowProgressDialog( msgString, commentString );
		
		_logger.logMessage( _cmapResId, methodName, "about to send CollaborationRequestFromClientMessage", 2 );
		sendMessageToServer( msg );
		_logger.logMessage( _cmapResId, methodName, "sent CollaborationRequestFromClientMessage", 2 );
		_logger.logMessage( _cmapResId, methodName, "leaving", 2 );
	}
	
	/**
	 * Sends a CollaborationResponseFromClientMessage to the server, specifying the
	 * clients response to the collaboration request from the service. If the request
	 * was accepted the collaboration is started and the lock is transferred to the service.
	 * @param cmapId             the ObjectId of the collaboration concept map resource.
	 * @param recipientClientId  the ObjectId of the client receiving the response.
	 * @param clientName         the name of the local client.
	 * @param response           the response to send to the CollaborationService.
	 * @param skipStart          flag that indicates skipping the startCollaboration method.
	 */
    protected void makeCollaborationResponse
    ( 
          ObjectId cmapId,
    	  ObjectId recipientClientId,
    	  String clientName,
    	  String  response, 
    	  boolean skipStart
    )
    {
        String methodName = "CollaborationClient::makeCollaborationResponse";
        _logger.logMessage( _cmapResId, methodName, "entered", 2 );
        
        CollaborationResponseFromClientMessage msg = 
        	new CollaborationResponseFromClientMessage( recipientClientId,_cmapResId, _collaborationMod.getClientId(), response );
        // start collaboration if we are not forwarding or aborting.
        if ( (response.equals("collaboration_accepted")) && (!skipStart ))
        {
            _clientName = clientName;

            // The lock holder already has the map locally, so it counts as received. Sequences of
            // -1 let every action numbered 0 or higher pass both checks.
            _haveReceivedCmap = true;
            _receivedAppliedClientSequence    = -1;
            _receivedConfirmedServiceSequence = -1;
            
            // The session is started before the lock is transferred, and the returned token is
            // attached to the response. A denial, a forward or skipStart sends the bare response.
            startCollaboration(_collaborationMod.getClientId(), new ExtHashtable());
            LockToken token = _collaborationMod.transferLockToService(this, cmapId);
            msg.setLockHolderClientName(_clientName);
            msg.setLockHolderClientRTPCName(_collaborationMod.getClientRTPCName());
            msg.setLockToken(token);
        }
        sendMessageToServer(msg);
            
        _logger.logMessage( _cmapResId, methodName, "leaving", 2 );	
    }
	
	/**
	 * Ends the collaboration session by calling endCollaboration( true ).
	 */
	protected void endCollaboration()
	{
		endCollaboration( true );
	}
	
	/**
	 * Ends the collaboration session. Postconditions: The collaboration session
	 * has been terminated and the client has been removed from the CollaborationMod.
	 * @param closeLogger     flag indicating whether the CollaborationLogger should be closed or not.
	 */
	protected synchronized void endCollaboration( boolean closeLogger )
	{
		// Passing false keeps the logger open, so a caller can still log after ending, as
		// handleCollaborationResponseMsg does before logMessageAndClose.
		if ( ( closeLogger ) && ( _logger != null ) )
		{
			_logger.close();
			_logger = null;
		}
		
		if ( _progressDialog != null )
		{
			_progressDialog.dispose();
			_progressDialog = null;
		}
		if ( _commHandler != null && !_commHandler.isCommHelperClosed() )
		{
			// The receive thread is stopped before the close message is sent and the helper is
			// closed. MapClosedMessage is sent only while the map is under collaboration.
			_commHandler.stopReceiveThread();
            if ( _isCmapUnderCollaboration )
			{
		        MapClosedMessage mapClosedMsg = new MapClosedMessage( _cmapResId, _collaborationMod.getClientId() );
				_commHandler.sendMessage(mapClosedMsg);
			}
			_commHandler.closeCommHelper();
			_commHandler = null;
		}
		
	    if( _multimediaHandler != null )
	    {
	        _multimediaHandler.disposeClient();
	        _multimediaHandler = null;
	    }
	    //flush out pending locks, don't grant them
	    ConceptMap cm = _cmapComponent.getGraphicalConceptMapRef().getConceptMapRef();
	    GetResourceLockRepEvt waitingServerLockRepEvt =
	       (GetResourceLockRepEvt)cm.removeTrans( CollaborationMod.GET_RESOURCE_LOCK_REP_EVT_KEY ); 
	    if( waitingServerLockRepEvt != null )// send back an exception
	    {
	        // A lock reply still waiting on the map is reposted carrying an exception, so the
	        // pending lock is refused rather than granted.
	        waitingServerLockRepEvt._exception = new ResioXcp( 30, "" );
	        cm.getResourceInfoRef().removeTrans( "CMVM_REQUESTED_LOCK_TOKEN" );
	        _collaborationMod.repostGetResourceLockRepEvt( waitingServerLockRepEvt );
	    }
	    if ( isCmapUnderCollaboration() )
		{
			setIsCmapUnderCollaboration( false );
			_mapSenderId = null;
			_haveReceivedCmap = false;
			_waitingQueue  = null;
			System.out.println("CollaborationClient::endCollaboration: number of active collaboration sessions is " + _collaborationMod.getNumCollaborationSessions());
			System.out.println("CollaborationClient::endCollaboration: about to decrement collaboration sessions counter");
			// This decrement pairs with the increment in startCollaboration. Change events are
			// unregistered when the last session ends.
			int numSessions = _collaborationMod.decrementNumCollaborationSessions();
			if( numSessions <= 0 )
			{
	            _collaborationMod.unregisterForCmapChangedEvents();
			}
            System.out.println("CollaborationClient::endCollaboration: decremented collaboration sessions counter");
			System.out.println("CollaborationClient::endCollaboration: number of active collaboration sessions left is " + _collaborationMod.getNumCollaborationSessions());
		}
		// The client is removed from the module on every path, whether or not a session was
		// running.
		_collaborationMod.removeClient( _cmapResId );
	}

    /**
     * Rebuilds the incoming and outgoing connection references of all nodes
     * from the connections of the given map.
     */
    protected void makeMapConsistent( ConceptMap cmap )
    {
        Enumeration conceptRefs = cmap.getConceptRefs();
        while( conceptRefs.hasMoreElements() )
        {
            Concept concept = (Concept)conceptRefs.nextElement();
            // Connection lists on every concept and linking phrase are emptied first, so that the
            // rebuild below does not duplicate references.
            concept.removeAllIncomingConnections();
            concept.removeAllOutgoingConnections();
        }
        Enumeration lpRefs = cmap.getLinkingPhraseRefs();
        while( lpRefs.hasMoreElements() )
        {
            LinkingPhrase linkingPhrase = (LinkingPhrase)lpRefs.nextElement();
            linkingPhrase.removeAllIncomingConnections();
            linkingPhrase.removeAllOutgoingConnections();
        }
        Enumeration connectionRefs = cmap.getConnectionRefs();
        while( connectionRefs.hasMoreElements() )
        {
            Connection connection = (Connection)connectionRefs.nextElement();
            // The first node of a connection gains it as outgoing and the second node gains it as
            // incoming. A failure on either node is ignored and the rebuild continues.
            Node node = connection.getFirstNodeRef();
            try {// failures are ignored
                node.addOutgoingConnectionRef( connection );
            } catch (Exception ex) {}
            node = connection.getSecondNodeRef();
            try {// failures are ignored
                node.addIncomingConnectionRef( connection );
            } catch (Exception ex) {}
        }
    }

    /** 
     * Synchronized method to send an ActionMessage to the server.
     */
    protected synchronized void sendActionToServer
    (
	    ObjectId cmapResId,
        ObjectId clientId,
	    Packet action
	)
	{
	    if ( _commHandler != null )
	    {
	        _commHandler.sendMessage( new ActionMessage( cmapResId, clientId, action ) );
	        // This value is what handleGetMapFromClientMsg later reports as the last applied local
	        // sequence. It is recorded only when the message was actually handed to a handler.
	        _lastAppliedLocalSequence = action.getClientSequenceNumber();
	    }
	}
	
	/**
	 * Synchronized accessor method that sets whether the map is currently being collaborated upon.
	 * @param collaborating a boolean that indicates whether the map is being collaborated upon.
	 */
	protected synchronized void setIsCmapUnderCollaboration( boolean collaborating )
	{
		_isCmapUnderCollaboration = collaborating;
	}
	
	/**
	 * Accessor method that sets the CMapComponent of the collaboration concept map.
	 * @param cmc the CMapComponent of the collaboration concept map.
	 * @throws NullPointerException if cmc is null.
	 */
	protected void setCmapComponent( CMapComponent cmc )
	{
		if ( cmc == null )
			throw new NullPointerException( "cmc" );
		_cmapComponent = cmc;
	}
	
	/**
	 * Accessor method that sets the ObjectId of the collaboration concept map.
	 * @param cmapResId the ObjectId of the collaboration concept map.
	 * @throws NullPointerException if cmapResId is null.
	 */
	protected void setCmapResId( ObjectId cmapResId )
	{
		if ( cmapResId == null )
			throw new NullPointerException( "cmapResId" );
		_cmapResId = cmapResId;
	}
	
	/**
	 * Accessor method that sets the name of the client on the local machine.
	 * @param clientName the name of the client on the local machine.
	 */
	protected void setClientName( String clientName )
	{
		_clientName = clientName;
	}
	
	/**
	 * Synchronized accessor that retrieves whether the map is currently being collaborated upon.
	 * @return boolean that indicates whether the map is being collaborated upon.
	 */
	protected synchronized boolean isCmapUnderCollaboration()
	{
	    return _isCmapUnderCollaboration;
	}
	
	/**
	 * Accessor method that retrieves the CMapComponent of the collaboration concept map.
	 * @return the CMapComponent of the collaboration concept map.
	 */
	protected CMapComponent getCmapComponent()
	{
		return _cmapComponent;
	}
	
	/** 
	 * Synchronized accessor method that retrieves the next value for the sequence number.
	 */
	protected synchronized long getNextSequenceNumber()
	{
	    // Numbers start at 0, and each call returns the current value before incrementing.
	    return _sequenceNumberGenerator++;
	}
	
	/**
	 * Accessor method that retrieves the name of the client on the local machine.
	 * @return the name of the client on the local machine.
	 */
	protected String getClientName()
	{
		return _clientName;
	}
	
	/**
	 * Accessor method that retrieves the CollaborationSidePanel associated with this client.
	 * @return the CollaborationSidePanel associated with this client.
	 */
	protected CollaborationSidePanel getCollaborationSidePanel()
	{
		return _collaborationSidePanel;
	}
	
	/**
	 * Accessor method that retrieves the CollaborationStorableEventHandler to handle received actions.
	 * @return the CollaborationStorableEventHandler to handle received actions.
	 */
	protected CollaborationStorableEventHandler getStorableEventHandler()
	{
		return _storableEvtHandler;
	}
	
	/**
	 * Accessor method that retrieves the CollaborationLogger to log collaboration activity.
	 * @return the CollaborationLogger to log collaboration activity.
	 */
	protected CollaborationLogger getLogger()
	{
		return _logger;
	}
	
	/**
	 * Creates a new CollaborationLogger from the IP address of the client, the IP address of the
	 * server, and the String "CLIENT".
	 */
	private void initializeLogger()
	{
		 // The server address comes from the map's cached server id. The logger is created in the
		 // constructor so every later method can log until endCollaboration closes it.
		 ObjectId servId = _cmapComponent.getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef().getCachedServerId();
		 ServerInfo info = ServerList.getServerList().getServerInfo( servId );
		 String clientIPAddr = _collaborationMod.getClientIPAddress();
		 String servIPAddr   = info.getIPAddress();
		 _logger = new CollaborationLogger( clientIPAddr, servIPAddr, "CLIENT" );
		 _logger.logMessage( _cmapResId, "", "*****StartingCollaboration", 2 );
	}
	
	/**
	 * Creates and displays a CoreProgressDialog with the specified mode string and comment string.
	 * @param modeStr the mode string for the CoreProgressDialog.
	 * @param commentStr the comment string for the CoreProgressDialog.
	 */
	private void createAndShowProgressDialog( String modeStr, String commentStr )
	{
		_progressDialog = new CoreProgressDialog( modeStr, 
	       								 	      commentStr, 
	   									 	      "", 
                                          		  1, 
	   										 	  _cmapComponent.getContainingCoreWnd(), 
                                          		  true );
	    // Add listener to progress dialog cancel button.
	    ActionListener cancelListener = new ActionListener()
	    {
	        public void actionPerformed( ActionEvent evt )
	        {
	            handleProgressDialogCancelled();
	        }
	    };
	    _progressDialog.addCancelActionListener( cancelListener );
	    _progressDialog.showDialog( 1, true );
	}
	
	/**
	 * Handles the cancel button push event for the CoreProgressDialog.
	 * Postconditions: the abort message has been sent and the collaboration has ended.
	 */
	private void handleProgressDialogCancelled()
	{
		// 1. Send an AbortCollaborationRequestMessage to the service so that it doesnt try to make a transfer
		// to this client.
		AbortCollaborationRequestMessage msg = new AbortCollaborationRequestMessage(_cmapResId, _collaborationMod.getClientId());
		// The abort must be sent before endCollaboration, because ending closes the communication
		// handler and sendMessageToServer then sends nothing.
		sendMessageToServer( msg );
		// 2. Clean up variables.
		endCollaboration();
	}
	
	/**
	 * Adds the collaboration component to the cmapWnd object.
	 * Postconditions: the new collaboration-specific components are added to the 
	 * CMapWnd object to visually handle multiple clients.
	 * @param sessionClients the information about the client already in the session.
	 */
	private void addCollaborationComponentsToCmapWnd( ExtHashtable sessionClients )
	{
		String methodName = "CollaborationClient::addCollaborationComponentsToCmapWnd";
		_logger.logMessage( _cmapResId, methodName, "entered", 2 );
		
		try
		{ 
			CMapWnd cmapWnd = (CMapWnd)_cmapComponent.getContainingCoreWnd();
			_collaborationSidePanel =  new CollaborationSidePanel( cmapWnd, this , sessionClients);
	
			// The icons are loaded relative to the CollaborationMod class, which is looked up once
			// and cached in a static field.
			_sidePanelButtonNormalIcon = new ImageIcon((collaborationModClass == null ? (collaborationModClass = classForName("nlk.synCollab.client.CollaborationMod")) : collaborationModClass ).getResource(SIDE_PANEL_BUTTON_NORMAL_ICON_NAME));
			_sidePanelButtonNewMessageIcon = new ImageIcon((collaborationModClass == null ? (collaborationModClass = classForName("nlk.synCollab.client.CollaborationMod")) : collaborationModClass ).getResource(SIDE_PANEL_BUTTON_NEW_MESSAGE_ICON_NAME));
			String internationalTitle = _collaborationMod._i18n.getString( "synCollab" );
			cmapWnd.getSidePanel().addSidePanelButton( _sidePanelButtonNormalIcon, 
			           								   null, 
			           								   null, 
			           								   internationalTitle, 
			           								   SIDE_PANEL_BUTTON_TYPE, 
			           								   _collaborationSidePanel, 
			           								   _collaborationMod, 
			           								   SIDE_PANEL_BUTTON_POSITION );
			cmapWnd.getSidePanel().getSidePanelButton( SIDE_PANEL_BUTTON_TYPE ).expandParentSidePanel();

			// Vote for enabling the save chat menu item.
			cmapWnd.setMenuItemEnableVote(_collaborationMod, "File/SaveChat", true );

		}
		catch ( Exception e )
		{
			// A failure here is logged and swallowed, and the collaboration setup continues.
			_logger.logMessage( _cmapResId, methodName, "caught exception creating chat window - ", e, 2 );
		    System.out.println(methodName+": Exception while creating CollaborationSidePanel.");
		    e.printStackTrace();
		}
		_logger.logMessage( _cmapResId, methodName, "leaving", 2 );
	}
	
	/**
	 * Removes the collaboration components from the CMapWnd object.
	 * Postconditions: the collaboration side panel button has been removed
	 * from the CMapWnd object.
	 */
	private void removeCollaborationComponentsFromCmapWnd()
	{
		CMapWnd cmapWnd = (CMapWnd)_cmapComponent.getContainingCoreWnd();
		if ( _collaborationSidePanel != null )
		{
			try
			{
				cmapWnd.getSidePanel().removeSidePanelButton( SIDE_PANEL_BUTTON_TYPE );
			}
			catch( Exception e )
			{
			}
			_collaborationSidePanel = null;
		}
		try
		{
			cmapWnd.setMenuItemEnableVote(_collaborationMod, "File/SaveChat", false );
		}
		catch( Exception e )
		{
		    System.out.println("CollaborationClient::endCollaboration: Exception while setting save chat menu item voting.");
		}
	}
	
	/**
	 * When the collaboration goes wrong, the CollaborationClient transforms the map into an untitled one
	 * and releases the resource lock.
	 * 
	 * @param dialogTitle       the title of the message dialog.
	 * @param dialogStr         the text of the message dialog.
	 * @param messageType       the type of the message dialog.
	 */
	protected void showCmapWndAsUntitled(String dialogTitle, String dialogStr, int messageType)
	{
		if ( _cmapComponent != null )
		{
			removeCollaborationComponentsFromCmapWnd();
			
			ConceptMap cmap = _cmapComponent.getGraphicalConceptMapRef().getConceptMapRef();
			ResourceInfo oldResInfo = cmap.getResourceInfoRef();
			CoreWnd cmapWnd = _cmapComponent.getContainingCoreWnd();
			// Without a window the method returns early. The map then keeps its old resource info
			// and the unlock is not posted.
			if( cmapWnd == null )
			    return;
			CoreOptionPane.showMessage( cmapWnd, dialogTitle, dialogStr, messageType);
			
			// MAP_MODIFIED is removed from the old info before the transient entries are copied,
			// then set explicitly on the new info together with SAVED_ONCE.
			oldResInfo.removeTrans( "MAP_MODIFIED" );
			ResourceInfo newResInfo = new ResourceInfo( _collaborationMod._i18n.getString("untitled"),
					                                    oldResInfo.getResourceDescription(),
					                                    oldResInfo.getResourceOwner(),
					                                    oldResInfo.getResourceCreator(),
					                                    oldResInfo.getResourceMIMETypeRef() );
			// The project and server ids are carried over so the untitled map keeps its location
			// for a later save.
			newResInfo.cacheProjectId( oldResInfo.getCachedProjectId() );
			newResInfo.cacheServerId( oldResInfo.getCachedServerId() );
			
			Enumeration keys = oldResInfo.getTransKeys();
			while ( keys.hasMoreElements() )
			{
				Object key = keys.nextElement();
				newResInfo.putTrans( key, oldResInfo.getTrans( key ) );
			}
			newResInfo.putTrans( "SAVED_ONCE", new Integer(0) );
			newResInfo.putTrans( "MAP_MODIFIED", new Integer(1) );
			try {// failures are ignored
			    newResInfo.cacheResourceRef( cmap );
			} catch ( Exception dontcare ) {}
            
            
	        cmap.setResourceInfoRef( newResInfo );
	        if ( cmapWnd instanceof ResourceWnd )
	            ((ResourceWnd)cmapWnd).setResourceInfo( newResInfo );
	        cmapWnd.setTitle( newResInfo.getResourceName() );
	        // release the resource, we dont need collaboration permissions anymore
	        try {
	            // The unlock uses the old info's server and project ids, because the new info no
	            // longer names this resource.
	            UnlockResourceEvt resourceUnlockEvt =
	              new UnlockResourceEvt( _collaborationMod,
	                                     oldResInfo.getCachedServerId(),
	                                     oldResInfo.getCachedProjectId(),
	                                     _cmapResId,
	                                     null );
	            _core.postModuleEvt( resourceUnlockEvt );
	        } catch(Exception ex) { ex.printStackTrace(); }
		}
	}
	
	/**
	 * Handles a CollaborationResponseFromServiceMessage.
	 * Preconditions: the client has received a response from the collaboration service
	 * to its collaboration request.
	 * Postconditions: the client has been notified of the response.
	 * 
	 * @param msg the CollaborationResponseFromServiceMessage.
	 * @throws NullPointerException if msg is null.
	 */
	private void handleCollaborationResponseMsg( CollaborationResponseFromServiceMessage msg )
	{
		String methodName              = "CollaborationMod::handleCollaborationResponseMsg";
		ObjectId cmapResId             = msg.getCmapResId();
		_logger.logMessage( cmapResId, methodName, "entered", 2 );
		ConceptMap cmap                = _cmapComponent.getGraphicalConceptMapRef().getConceptMapRef();
		GetResourceLockRepEvt repostEvt  = 
		    (GetResourceLockRepEvt)cmap.getTrans( CollaborationMod.GET_RESOURCE_LOCK_REP_EVT_KEY );
		// A null dialog means the request was cancelled and already cleaned up, so the response is
		// ignored. The pending event is read from the map before this check.
		if ( _progressDialog == null ) // we just aborted
		    return;
		_progressDialog.dispose();
		_progressDialog = null;
		// Outcomes are handled as follows. Accepted keeps the client and reposts the event. Denied
		// and incompatible remove the client without reposting. Timeout with a retry keeps the
		// client without reposting, and timeout without a retry reposts and removes it. Any other
		// response reposts and removes.
		boolean removeClient = true;
		boolean repostOriginalEvent = true;
		if (msg.getCollaborationResponse().equals("collaboration_accepted"))
		{
			handleCollaborationAcceptedResponse( msg.getClientId(), msg.getSessionClients(), repostEvt );
			removeClient = false;
		}
		else if (msg.getCollaborationResponse().equals("collaboration_denied"))
		{
			handleCollaborationDeniedResponse();
			repostOriginalEvent = false;
		}
		else if (msg.getCollaborationResponse().equals("timeout"))
		{
			boolean collaborationAttempted = handleCollaborationTimeoutResponse( repostEvt );
			removeClient = ( !collaborationAttempted );
			repostOriginalEvent = removeClient;
		}
		else if (msg.getCollaborationResponse().equals("lock_holder_client_incompatible"))
		{
			handleLockHolderClientIncompatibleResponse();
			repostOriginalEvent = false;
		}
		if ( repostOriginalEvent )
		{
			_collaborationMod.repostGetResourceLockRepEvt( repostEvt );
			// The stored event is removed only after it has been reposted.
			cmap.removeTrans( CollaborationMod.GET_RESOURCE_LOCK_REP_EVT_KEY );
		}
		if ( removeClient )
		{
			endCollaboration( false );
			_collaborationMod.removeClient( _cmapResId );
			_logger.logMessageAndClose( cmapResId, methodName, "leaving", 2 );
		}
		else
		    _logger.logMessage( cmapResId, methodName, "leaving", 2 );
	}
	
	/**
	 * Handles the case in which a collaboration request is accepted.
	 * Postconditions: the progress dialog is shown and the collaboration has started.
	 * 
	 * @param repostEvt the GetResourceLockRepEvt to repost.
	 */
	private void handleCollaborationAcceptedResponse( ObjectId cmapPartnerClientId, ExtHashtable sessionClients, GetResourceLockRepEvt repostEvt )
	{
		String methodName = "CollaborationMod::handleCollaborationAcceptedResponse";
		_logger.logMessage( _cmapResId, methodName, "entered", 2 );

		// The exception on the lock reply is cleared before the caller reposts it, so it reports
		// no failure.
		repostEvt._exception = null;
		String msgString = _collaborationMod._i18n.getString( "startCollaboration" );
		String commentString = _collaborationMod._i18n.getString( "acceptAndRetrieve" );
		// A new progress dialog is shown while the map is fetched. handleSendMapToClientMsg
		// disposes it and ignores the map if it is gone.
		createAndShowProgressDialog( msgString, commentString );
		
		startCollaboration(cmapPartnerClientId, sessionClients);
		
		_logger.logMessage( _cmapResId, methodName, "leaving", 2 );
	}
	
	/**
	 * Handles the case in which a collaboration request is denied.
	 */
	private void handleCollaborationDeniedResponse()
	{
		String methodName = "CollaborationMod::handleCollaborationDeniedResponse";
		_logger.logMessage( _cmapResId, methodName, "entered", 2 );
		
		endCollaboration( false );
		showCmapWndAsUntitled( _collaborationMod._i18n.getString("requestDenied"),
		                _collaborationMod._i18n.getString("collaborationDenied") + " " +
		                _collaborationMod._i18n.getString("saveAsOption")        ,
                        2);
		_logger.logMessage( _cmapResId, methodName, "leaving", 2 );
	}
	
	/**
	 * Handles the case in which a collaboration request times out without being responded to.
	 * @param evt the GetResourceLockRepEvt of the request.
	 * @return whether the request was attempted again.
	 */
	private boolean handleCollaborationTimeoutResponse( GetResourceLockRepEvt evt )
	{
		return handleFailedCollaborationAttempt(evt,  _collaborationMod._i18n.getString("requestTimeout"));
	}
    
	/**
	 * Asks the user whether a failed collaboration attempt should be tried again and,
	 * if so, reposts the originating GetResourceLockEvt.
	 * @return whether the request was attempted again.
	 */
	private boolean handleFailedCollaborationAttempt( GetResourceLockRepEvt evt, String errorMsg )
	{
		String methodName = "CollaborationClient::handleFailedCollaborationTimeoutAttempt";
		_logger.logMessage( _cmapResId, methodName, "entered", 2 );
		
		// ask the client what it wants to do
		int acceptOption = 0;
		int denyOption = 1;
		String[] responses = new String[2];
		responses[acceptOption] = _collaborationMod._i18n.getString("yes" );
		responses[denyOption] = _collaborationMod._i18n.getString("no" );
		int response = CoreOptionPane.showMessage( _cmapComponent.getContainingCoreWnd(),
				_collaborationMod._i18n.getString("unavailable"),
				errorMsg + _collaborationMod._i18n.getString("tryAgain" ),
				responses, responses[acceptOption], 2 );
		// Option indices 0 and 1 map to yes and no. The return value is the index of the chosen
		// option.
		if( response == acceptOption )
		{
			GetResourceLockEvt evt2 = (GetResourceLockEvt)evt.getOriginatingEvt();
			// The key marks the reposted lock request as part of a collaboration attempt. The
			// method returns true even if posting it throws.
			evt2.putTrans( CollaborationMod.COLLABORATION_GET_RESOURCE_LOCK_EVT_KEY, "true" );
			try
			{
			    _core.postModuleEvt( evt2 );
			}
			catch( Exception e )
			{
			    System.out.println(methodName+": Exception while intercepting "+
					               "CreateResourceAndGetLockRepEvt and placing "+
					               "CollaborationRunningKey.");
			}
		    _logger.logMessage( _cmapResId, methodName, "leaving", 2 );
			return true;
		}
		_logger.logMessage( _cmapResId, methodName, "leaving", 2 );
		return false;
	}
	
	/**
	 * Handles the case in which a lock holder client is incompatible with the requesting client.
	 */
	private void handleLockHolderClientIncompatibleResponse()
	{
		String methodName = "CollaborationMod::handleLockHolderClientIncompatibleResponse";
		_logger.logMessage( _cmapResId, methodName, "entered", 2 );
		
		endCollaboration( false );
		showCmapWndAsUntitled( _collaborationMod._i18n.getString("unavailable"),
				   _collaborationMod._i18n.getString("lockHolderIncompatible") + " " +
				   _collaborationMod._i18n.getString("saveAsOption")         ,2);
		_logger.logMessage( _cmapResId, methodName, "leaving", 2 );
	}
	
	/**
	 * Handles a GetMapFromClientMessage by sending the local map and its transient entities
	 * to the requesting client in a SendMapToClientMessage.
	 * 
	 * @param msg the GetMapFromClientMessage.
	 */
	private void handleGetMapFromClientMsg( GetMapFromClientMessage msg )
	{
		String methodName = "CollaborationClient::handleGetMapFromClientMsg";
		_logger.logMessage( _cmapResId, methodName, "entered", 2 );
		
		try
	    {
		    ConceptMap cmap = _cmapComponent.getGraphicalConceptMapRef().getConceptMapRef();
            Enumeration transientEntities = cmap.getTransientEntityRefs();
            Vector vEntities = new Vector();
            while (transientEntities.hasMoreElements())
            {
                vEntities.addElement( transientEntities.nextElement() );
            }
		    // The last confirmed service sequence and the last applied local sequence travel with
		    // the map. The receiver uses them to drop actions the map already contains. Both are
		    // -1 if this client has applied nothing yet.
		    SendMapToClientMessage sendMapMsg = new SendMapToClientMessage( msg.getCmapResId(), 
		    																_collaborationMod.getClientId(),
		    																msg.getClientId(), 
			                                                                cmap,
			                                                                vEntities,
		    		                                                        _lastServiceConfirmedSequence,
		    		                                                        _lastAppliedLocalSequence );
		    //issue the bandwidth estimation request.
		    sendMapMsg.setEstimateBandwidth(System.currentTimeMillis());
		    _logger.logMessage( _cmapResId, methodName, "about to send SendMapToClientMessage", 2 );
		    _commHandler.sendMessage( sendMapMsg );
	    }
	    catch ( Exception e )
	    {
	        System.out.println(methodName+": exception handling message");
	        e.printStackTrace();
	        _logger.logMessage( _cmapResId, methodName, "caught exception - ", e, 4 );
	    }
	    _logger.logMessage( _cmapResId, methodName, "leaving", 2 );
	}
	
	/**
	 * Handles the scenario in which a client joins the map session. Postcondition: the client
	 * is added to the side panel contacts.
	 * @param cjsm the ClientJoinedSessionMessage that was received from the service.
	 */
	private void handleClientJoinedSessionMessage( ClientJoinedSessionMessage cjsm )
	{
		String methodName = "CollaborationClient::handleClientJoinedSessionMessage";
		_logger.logMessage( _cmapResId, methodName, "entered", 2 );
		if( isCmapUnderCollaboration() )
		{
			_collaborationSidePanel.addContact( cjsm.getSessionClientInfo() );
			invokeSwitchSidePanelIcon();
		}
		_logger.logMessage( _cmapResId, methodName, "leaving", 2 );
	}
	
	/**
	 * Handles the scenario in which a client leaves the map session. Postcondition: the client
	 * is removed from the side panel contacts.
	 * @param clsm the ClientLeftSessionMessage that was received from the service.
	 */
	private void handleClientLeftSessionMessage( ClientLeftSessionMessage clsm )
	{
		String methodName = "CollaborationClient::handleClientLeftSessionMessage";
		_logger.logMessage( _cmapResId, methodName, "entered", 2 );
		if( isCmapUnderCollaboration() )
		{
			ObjectId leavingSessionClientId = clsm.getClientId();
			if ( _collaborationSidePanel != null )
			{
			    _collaborationSidePanel.removeContact( leavingSessionClientId );
			    invokeSwitchSidePanelIcon();
			}
			
			// If the client that leaves the session is the one that sent us the map,
			// then we need to stop verifying the client sequence numbers
			if ( ( _verifyClientSequence ) && ( clsm.getClientId().equals( _mapSenderId ) ) )
			{
				// The map sender's sequence can no longer reach the received value once it has
				// left, so verification stops here.
				System.out.println("CollaborationClient::isValidClientSequence: setting _verifyClientSequence=false");
				_verifyClientSequence = false;
			}
		}
		_logger.logMessage( _cmapResId, methodName, "leaving", 2 );
	}
		
	private void handleSessionMasterChangedMessage( SessionMasterChangedMessage scm )
	{
		String methodName = "CollaborationClient::handleSessionMasterChangedMessage";
		_logger.logMessage( _cmapResId, methodName, "entered", 2 );
		CollaborationSessionMasterChangedEvt sessionMasterChangedEvt =
			new CollaborationSessionMasterChangedEvt( _collaborationMod, scm.getClientId(), scm.getCmapResId() );
		try
		{
			_logger.logMessage( _cmapResId, methodName, "posting CollaborationSessionMasterChangedEvt", 2 );
			// A failure to post the event is printed and logged, and message handling carries on.
			_collaborationMod._core.postModuleEvt( sessionMasterChangedEvt );
		}
		catch ( Exception e )
		{
			e.printStackTrace();
			_logger.logMessage( _cmapResId, methodName, "Exception posting CollaborationSessionMasterChangedEvt", 2 );
		}
		_logger.logMessage( _cmapResId, methodName, "leaving", 2 );
	}
	
	/**
	 * Handles the scenario in which a chat message is received for the client. Postcondition: the message 
	 * is passed to the side panel.
	 */
	private void handleChatMessage( ChatMessage txtMsg )
	{
		if( _collaborationSidePanel != null )
		{
			_collaborationSidePanel.receiveMessage( txtMsg.getClientId(), txtMsg.getMessageBody() );
			invokeSwitchSidePanelIcon();
		}
		
	}

	/**
	 * Handles a SendMapToClientMessage.
	 * Preconditions: a client has requested the map from another edit client.
	 * Postconditions: the map has been retrieved and the CMap in the CMapWnd has been replaced.
	 * The waiting queue has been flushed.
	 * 
	 * @param msgxfr the SendMapToClientMessage.
	 */
	private void handleSendMapToClientMsg( SendMapToClientMessage msgxfr )
	{
	    String methodName = "CollaborationClient::handleSendMapToClient";
		_logger.logMessage( _cmapResId, methodName, "entered", 2 );
	    
	    try {
	    // A null dialog means the user cancelled the request, so a map arriving afterwards is
	    // discarded.
	    if ( _progressDialog == null )// we aborted
	        return;
	    _progressDialog.dispose();
	    _progressDialog = null;
		// A second map is ignored once one has been received, but only after the progress dialog
		// has been disposed.
		if ( _haveReceivedCmap ) //safe to return
			return;
	    //Make sure that the map is in a valid state prior to displaying it
	    ConceptMap cmap = msgxfr.getCmap();
        cmap.makeConsistent();
        
        Enumeration transientEntities = msgxfr.getTransientEntities().elements();
        while (transientEntities.hasMoreElements())
        {
            Entity tmpEntity = (Entity) transientEntities.nextElement();
            msgxfr.getCmap().addTransientEntityRef( tmpEntity );
        }

		if ( _cmapComponent != null )
		{
		    CMapReplaceVisibleMapEvt clipboard = new CMapReplaceVisibleMapEvt();
		    clipboard._cmap = cmap;
		    clipboard._cmapComp = _cmapComponent;
		    _core.postModuleEvt( clipboard );
			_logger.logMessage( _cmapResId, methodName, "replaced Cmap in CMapWnd", 2 );
			
			// The sequence fields and the sender id must be set before _haveReceivedCmap is set
			// and the queue is flushed. Both queued and later actions are filtered against these
			// values.
			_receivedAppliedClientSequence    = msgxfr.getLastAppliedClientSequence();
			_receivedConfirmedServiceSequence = msgxfr.getLastConfirmedServiceSequence();
			_mapSenderId                      = msgxfr.getClientId();
			// Setting this to true is what routes later ActionMessages in handleActionMsg straight
			// to performAction instead of to the waiting queue.
			_haveReceivedCmap                 = true;
			dequeueWaitingMessages();
		}
	    
	    } catch (Exception exception) {
	        exception.printStackTrace();
			_logger.logMessage( _cmapResId, methodName, "exception occurred - ", exception, 4 );
	        showCmapWndAsUntitled( _collaborationMod._i18n.getString("serviceErrorTitle"),
                _collaborationMod._i18n.getString("accessError") + " " +
                _collaborationMod._i18n.getString("saveAsOption"),2);
	    }
		_logger.logMessage( _cmapResId, methodName, "leaving", 2 );
	}

    /**
     * Handles an EntitySelectionLostMessage. Preconditions: a client's selection
     * has been taken away by a requesting client which then moved it to 
     * another position. Postconditions: the entities are moved.
     *
     * @param msgxfr the EntitySelectionLostMessage.
     * @throws NullPointerException if msg is null.
     */
    private void handleEntitySelectionLostMessage( EntitySelectionLostMessage msgxfr )
    {
        if ( msgxfr == null )
            throw new NullPointerException( "msg" );
        // The moved entity ids and positions are passed to the map as one location event, tagged
        // with the name of the client that took the selection.
        CMapModifyVectorOfEntitiesLocationEvt evt = new CMapModifyVectorOfEntitiesLocationEvt( _collaborationMod );
        evt._vEntities = msgxfr.getEntityIds().getVector();
        evt._vExtPointValues = msgxfr.getEntityPositions().getVector();
        evt._cmapComp = _cmapComponent;
        evt._name = msgxfr.getSelectionGainedClientUserName();
        try {
            _core.postModuleEvt( evt );
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
	
	/**
	 * Handles an ActionMessage. Preconditions: action has been received from another
	 * Client. Postconditions: the action has been applied to the local CMapWnd after checking
	 * for ordering problems, or queued if the map has not been received yet.
	 * 
	 * @param msg the ActionMessage.
	 */
	private void handleActionMsg( ActionMessage msg )
	{
		// If we have received the map then process all messages of interest. Otherwise, save
		// those messages of interest on the waiting queue.
		if ( _haveReceivedCmap )
		{
			if ( ( isValidServiceSequence( msg ) ) && ( isValidClientSequence( msg ) ) )
			{
			    try {
			        performAction( msg, _cmapComponent );
			    }
			    catch (NullPointerException npe) {
			        npe.printStackTrace();
			    }
			}
		}
		else
		{
			// Actions that arrive before the map are held in order. They are filtered by sequence
			// and applied by dequeueWaitingMessages once the map is in place.
			_waitingQueue.addElement( msg );
		}
	}
	
	/**
	 * Dequeues all of the waiting messages from the Queue and applies them to the local CMapWnd.
	 */
	private void dequeueWaitingMessages()
	{
		// Messages are applied in arrival order, and each one passes the same sequence filters as
		// a live action.
		while ( !_waitingQueue.isEmpty() )
		{
			ActionMessage msg = (ActionMessage)_waitingQueue.firstElement();
			if ( ( isValidServiceSequence( msg ) ) && ( isValidClientSequence( msg ) ) )
			    performAction( msg, _cmapComponent );
			_waitingQueue.remove(msg);
		}
		// The queue is discarded after flushing, because from here on _haveReceivedCmap keeps new
		// actions out of it.
		_waitingQueue = null;
	}
	
	/**
	 * Compares the specified service sequence number against the last received service sequence number.
	 * @param msg the ActionMessage to be validated.
	 * @return a boolean indicating whether the ActionMessage is recent enough to process.
	 * @throws NullPointerException if msg is null.
	 */
	private boolean isValidServiceSequence( ActionMessage msg )
	{
		// The comparison is strict, so an action whose service sequence is already reflected in
		// the received map is skipped. For example, if the map came with 41, action 41 is dropped
		// and 42 is applied. When the value is -1, every sequence from 0 up passes.
		return ( msg.getPacket().getServiceSequenceNumber() > _receivedConfirmedServiceSequence );
	}
	
	/**
	 * Verifies whether the client sequence number of the ActionMessage is valid or not.
	 * If the message does not come from the map sender, or verification is off, it is valid.
	 * Otherwise its client sequence number must be greater than the last applied client
	 * sequence received with the map.
	 * @param msg the message to validate.
	 * @return a boolean indicating whether the ActionMessage passes validation.
	 * @throws NullPointerException if msg or msg.getClientId() are null.
	 */
	private boolean isValidClientSequence( ActionMessage msg )
	{
		// Only actions from the client that sent the map are checked, because the applied client
		// sequence that came with the map counts that sender's own actions. Once the sender's
		// sequence equals the received value, the check is switched off for good. That matching
		// action is still rejected, since it is not greater. For example, with a received value of
		// 7, the sender's actions 5, 6 and 7 are dropped and 8 onwards are applied.
		if ( ( _verifyClientSequence ) && ( msg.getClientId().equals( _mapSenderId ) ) )
		{
			long clientSequence = msg.getPacket().getClientSequenceNumber();
			// reaching the last applied client sequence ends the verification
			if ( clientSequence == _receivedAppliedClientSequence )
			{
				System.out.println("CollaborationClient::isValidClientSequence: setting _verifyClientSequence=false");
				_verifyClientSequence = false;
			}
			return ( clientSequence  > _receivedAppliedClientSequence );
		}
		return true;
	}
	
	/**
	 * Performs an action on the cmap. Preconditions: an ActionMessage has been
	 * received. Postconditions: the cmap has been updated according to the action.
	 * Defers to the CollaborationStorableEventHandler of this CollaborationClient to
	 * perform the action on the cmap.
	 * 
	 * @param msg     the ActionMessage.
	 * @param cmp     the CMapComponent.
	 */
	private synchronized void performAction( ActionMessage msg, CMapComponent cmp )
	{
		CMapEvt cmapEvt = null;
		// Do not process a null message or packet.
		if ( ( msg != null ) && ( msg.getPacket() != null ) )
		{
		    // Node connection references are rebuilt from the map's connections before every
		    // action, so that handlers see consistent links.
		    makeMapConsistent( cmp.getGraphicalConceptMapRef().getConceptMapRef() );

		    // The service sequence is recorded before dispatch. This happens even if no branch
		    // below matches the action type, so the map sent to a joining client counts this
		    // action as applied.
		    _lastServiceConfirmedSequence = msg.getPacket().getServiceSequenceNumber();
			Action action = msg.getPacket().getAction();
			if ( action instanceof EntityAddedAction )
				cmapEvt = _storableEvtHandler.handleEntityAddedAction( (EntityAddedAction)action, cmp );
			else if ( action instanceof EntitySelectedAction )
			{
			    // When the action was sent by this same client, the user name is cleared on its
			    // own selection echo.
			    if ( _collaborationMod.getClientId().equals(msg.getClientId()) )
			        action.setClientUserName(null);
			    cmapEvt = _storableEvtHandler.handleEntitySelectedAction( (EntitySelectedAction)action, cmp );
			}
			else if ( action instanceof EntityDeselectedAction )
				cmapEvt = _storableEvtHandler.handleEntityDeselectedAction( (EntityDeselectedAction)action, cmp );
			else if ( action instanceof EntityDeletedAction )
				cmapEvt = _storableEvtHandler.handleEntityDeletedAction( (EntityDeletedAction)action, cmp );
			else if ( action instanceof EntityModifiedAction )
				cmapEvt = _storableEvtHandler.handleEntityModifiedAction( (EntityModifiedAction)action, cmp);
			else if ( action instanceof EntityReplacedAction )
				cmapEvt = _storableEvtHandler.handleEntityReplacedAction( (EntityReplacedAction)action, cmp );
			else if ( action instanceof ControlPointAction )
				cmapEvt = _storableEvtHandler.handleControlPointAction( (ControlPointAction)action, cmp );
			else if ( action instanceof EntityLayoutAction )
				cmapEvt = _storableEvtHandler.handleEntityLayoutAction( (EntityLayoutAction)action, cmp );
			else if ( action instanceof BigNodeAction )
				cmapEvt = _storableEvtHandler.handleBigNodeAction( (BigNodeAction)action, cmp );
			else if ( action instanceof ConnectionDirectionModifiedAction )
				cmapEvt = _storableEvtHandler.handleConnectionDirectionModifiedAction( (ConnectionDirectionModifiedAction)action, cmp );
			else if ( action instanceof EntityDrawingAction )
				_storableEvtHandler.handleEntityDrawingAction( (EntityDrawingAction)action, cmp );

			// EntityDrawingAction produces no event, so nothing is posted for it.
			if ( (cmapEvt != null) )
			{
				try
				{
				    _core.postModuleEvt( cmapEvt );
				}
				catch(Exception e)
				{
				    System.out.println("CollaborationClient::performAction: Exception while posting CMapEvt in performAction");
				    e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Switches the side panel icon when a new message arrives or when a user joins/leaves the session
	 * if the collaboration panel is not in view.
	 * A new thread is started only if none is running and the panel is not in view.
	 */
	private void invokeSwitchSidePanelIcon()
	{
	    CMapSidePanelButton cmSidePanelButton   = ((CMapWnd)_cmapComponent.getContainingCoreWnd()).getSidePanel().getSidePanelButton(SIDE_PANEL_BUTTON_TYPE);
		// A blinking thread starts only when none is running, the button exists and the panel is
		// not displayed.
		if(( !_isSwitchSidePanelIconThreadRunning ) && ( cmSidePanelButton !=null ) && (!cmSidePanelButton.isSideButtonDisplayed() ))
		{  
		    new SwitchSidePanelIconThread( this ); 
		}
	}

	 static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch(java.lang.ClassNotFoundException e)
        {
            // The checked lookup failure is rethrown as an unchecked error, so callers need no try
            // block.
            throw new java.lang.NoClassDefFoundError(e.getMessage());
        }
    }

}
