package nlk.synCollab.client;

import core.base.Core;
import core.base.CoreWnd;
import core.base.MenuItemParams;
import core.base.Module;
import core.event.MenuItemChosenEvt;
import core.event.WndClosingEvt;
import core.exception.InvalidEvtHandlerXcp;
import core.exception.InvalidModuleEvtXcp;
import core.util.I18N;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.net.InetAddress;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.media.rtp.rtcp.SourceDescription;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

import nlk.base.ConceptMap;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReference;
import nlk.cmap.CMapWnd;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.event.cmap.CMapBigNodeChildrenModifiedEvt;
import nlk.event.cmap.CMapBigNodeExpandedStateChangedEvt;
import nlk.event.cmap.CMapConnectionDirectionModifiedEvt;
import nlk.event.cmap.CMapDraggingEntityEvt;
import nlk.event.cmap.CMapDraggingVectorOfEntitiesEvt;
import nlk.event.cmap.CMapDroppedEntityEvt;
import nlk.event.cmap.CMapDroppedVectorOfEntitiesEvt;
import nlk.event.cmap.CMapEntityAddedEvt;
import nlk.event.cmap.CMapEntityCtrlPtModifiedEvt;
import nlk.event.cmap.CMapEntityDeletedEvt;
import nlk.event.cmap.CMapEntityDeselectedEvt;
import nlk.event.cmap.CMapEntityModifiedEvt;
import nlk.event.cmap.CMapEntityReplacedEvt;
import nlk.event.cmap.CMapEntitySelectedEvt;
import nlk.event.cmap.CMapEvt;
import nlk.event.cmap.CMapMapSavedEvt;
import nlk.event.cmap.CMapModifiedLayoutEvt;
import nlk.event.drawing.DrawingUpdateEvent;
import nlk.event.resourceManager.CreateResourceAndGetLockRepEvt;
import nlk.event.resourceManager.GetResourceLockEvt;
import nlk.event.resourceManager.GetResourceLockRepEvt;
import nlk.event.resourceManager.TransferResourceLockEvt;
import nlk.event.synCollab.CollaborationRequestFromServiceEvt;
import nlk.resio.LockToken;
import nlk.synCollab.client.gui.CollaborationRequestDialog;
import nlk.synCollab.client.gui.CollaborationResponseDialog;
import nlk.synCollab.common.Packet;
import nlk.synCollab.messages.CollaborationRequestFromServiceMessage;
import nlk.synCollab.utils.CollaborationLogger;
import nlk.synCollab.utils.CollaborationStorableEventHandler;
import nlk.synCollab.utils.CollaborationUtils;
import nlk.util.CMapComponent;
import nlk.util.CMapSettings;
import nlk.util.ServerList;
import nlk.util.storableEvents.Action;
import nlk.util.storableEvents.EntityDrawingAction;

/**
 * Client module for synchronous collaboration.
 */
public class CollaborationMod implements Module
{
	/**
	 * Implementation of <code>Module.initialize</code>.
	 *
	 * @param core The core.
	 */
	public void initialize(Core core)
	{
		if(core == null)
			throw new NullPointerException("core");
		_core = core;
		_i18n = new I18N("nlk.synCollab.client.encodings.CollaborationMod");
		try
		{
			// Both values are set in one try, so if the local host cannot be resolved _clientIP
			// stays "" and _clientRTPCName stays null.
			InetAddress lip = InetAddress.getLocalHost();
			_clientIP = new String(lip.getHostAddress());
			
			_clientRTPCName = SourceDescription.generateCNAME(); 
		}
		catch (Exception ex)
		{
			System.out.println("CollaborationMod::initialize: Error trying to get local IP address.");
			ex.printStackTrace();
		}
	}

	/**
	 * Implementation of <code>Module.registerDSTypes</code>.
	 */
	public void registerDSTypes() throws Exception
	{		
	}

	/**
	 * Implementation of <code>Module.registerPopupTypes</code>.
	 */
	public void registerPopupTypes() throws Exception
	{
	}

	/**
	 * Implementation of <code>Module.addMenus</code>.
	 */
	public void addMenus() throws Exception
	{
		// Saves the chat of a collaboration session.
		_core.addWndMenuItem(this, "CMapWnd", SAVE_CHAT_MENU_ITEM, new MenuItemParams(_i18n.getString("saveChat"), 2400));
	}

	/**
	 * Implementation of <code>Module.addEvtHandlers</code>.
	 */
	public void addEvtHandlers() throws Exception
	{
		int priority = 18;
		//EvtInterceptors
		_core.registerInterceptorForModuleEvt(this, new GetResourceLockRepEvt(), this, "interceptGetResourceLockRepEvt", priority);
		_core.registerInterceptorForModuleEvt(this, new CreateResourceAndGetLockRepEvt(), this, "interceptCreateResourceAndGetLockRepEvt", priority);
		
		_core.registerForModuleEvt(this, new CollaborationRequestFromServiceEvt(), this, "handleCollaborationRequestFromServiceEvt", priority);
		_core.registerForModuleEvt(this, new DrawingUpdateEvent(), this, "handleDrawingEvt", priority);
		_core.registerForModuleEvt(this, new CMapMapSavedEvt(), this, "handleMapSaved", priority);

		int interceptorPriority = 5;
		//register to receive WndClosingEvts for CMapWnd's
		_core.registerForWndEvt(this, "CMapWnd", new WndClosingEvt(), this, "handleWndClosedEvt", interceptorPriority);
	
		//Register to receive MenuItemChosenEvt for "SaveChat" menu in CMapWnd.
		_core.registerForWndMenuItemEvt(this, "CMapWnd", SAVE_CHAT_MENU_ITEM, new MenuItemChosenEvt(), this, "handleSaveChat", priority);
		_core.registerForWndMenuItemEnableVoting(this, "CMapWnd", SAVE_CHAT_MENU_ITEM, false);
	}

	/**
	 * Implementation of <code>Module.addDSInstances</code>.
	 */
	public void addDSInstances() throws Exception
	{
	}

	/**
	 * Implementation of <code>Module.getFromCore</code>.
	 */
	public void getFromCore() throws Exception
	{
		CMapSettings cmapSettings = (CMapSettings)_core.getAppSettings();
		if(cmapSettings == null)
			throw new NullPointerException("CMapSettings");
		
		_clientId = (ObjectId)cmapSettings.get("client.id");
	}

	/**
	 * Implementation of <code>Module.initCompleted</code>.
	 */
	public void initCompleted()
	{
		CollaborationUtils.detectCaptureDevices();	
	}

	/**
	 * Implementation of <code>Module.getName</code>.
	 *
	 * @return Name of the module.
	 */
	public String getName()
	{
		return "CollaborationMod";
	}

	/**
	 * Implementation of <code>Module.getVersion</code>.
	 *
	 * @return Version of the module.
	 */
	public String getVersion()
	{
		return "V3";
	}

	/**
	 * Implementation of <code>Module.getDescription</code>.
	 *
	 * @return Description of the module.
	 */
	public String getDescription()
	{
		return "Module for synchronous collaboration between different clients";
	}

	/**
	 * Implementation of <code>Module.okToTerminate</code>.
	 *
	 * @return Always true.
	 */
	public boolean okToTerminate()
	{
		return true;
	}

	/**
	 * Implementation of <code>Module.preliminaryCleanup</code>.
	 */
	public void preliminaryCleanup() throws Exception
	{
	}

	/**
	 * Implementation of <code>Module.finalCleanup</code>.
	 */
	public void finalCleanup()
	{
		// The worker checks the flag at least every 500 ms, so it ends shortly after this call.
		if(_evtHandlerThread != null)
		{
			_evtHandlerThread.setRunning(false);
		}
	}

	/**
	 * Implementation of <code>Module.getAuthorAddress</code>.
	 *
	 * @return Author address.
	 */
	public String getAuthorAddress()
	{
		return "developer@collab.example";
	}
	
	/**
	 * Returns the client id.
	 *
	 * @return The client id.
	 */
	public ObjectId getClientId()
	{
		return _clientId;
	}
	
	/**
	 * Returns the client RTCP name.
	 *
	 * @return The client RTCP name.
	 */
	public String getClientRTPCName()
	{
		return _clientRTPCName;
	}
	
	/**
	 * Handles the CreateResourceAndGetLockRepEvt.
	 */
	public void interceptCreateResourceAndGetLockRepEvt(CreateResourceAndGetLockRepEvt evt)
	{
		if(evt._exception == null)
		{
			ObjectId resId = evt.getLockToken().getResourceId();
			// Recording the token lets transferLockToService later hand this lock to a
			// collaboration service.
			_lockTokens.put(resId, evt.getLockToken());
			CollaborationRequestReceiver.listen(_core, this, _clientId, evt.getLockToken().getServerId());
		}
		try
		{
			// The reply is reposted whether or not creation failed; bypassing interceptors keeps
			// this interceptor from receiving it a second time.
			_core.postModuleEvtBypassInterceptors(evt);
		}
		catch (Exception ex)
		{
			System.out.println("CollaborationMod::interceptCreateResourceAndGetLockRepEvt: Exception while reposting CreateResourceAndGetLockRepEvt");
		}
	}

	/**
	 * Handles the GetResourceLockRepEvt.
	 */
	public void interceptGetResourceLockRepEvt(GetResourceLockRepEvt evt)
	{
		// The collaboration path is taken only when the lock was refused (an exception is set) for
		// an unrestricted resource of MIME type "x-cmap/x-storable". Every other reply records any
		// granted token, ends a pending collaboration client for the map and is reposted
		// unchanged.
		if(evt._exception != null && evt._lockInfo != null && !evt._lockInfo.isRestricted() && evt._lockInfo.getResourceInfo().getResourceMIMETypeRef().toString().equals("x-cmap/x-storable"))
		{
			//If a collaboration session has already been established for this map, 
			// send a CollaborationRequest to the lock holder.
			//If a collaboration session is not currently being established for this map, 
			// check collaboration version compatibility and
			// ask user if they want to edit the map in collaboration mode.
			ObjectId resId = evt.getLockInfo().getResourceInfo().getResourceId();
			//find the CMapWnd for this resource
			CMapWnd mapWnd = getCMapWnd(resId);
			// With no open window for the map there is nothing to collaborate on, so the reply
			// goes on unchanged.
			if(mapWnd == null)
			{	
				//Map not opened so repost GetResourceLockRepEvt
				repostGetResourceLockRepEvt(evt);
				return;
			}
			// The marker is read from the originating lock request, not from this reply. When it
			// is set, the client is looked up in _clients rather than created, so it must already
			// be registered for resId.
			if(evt.getOriginatingEvt().getTrans(COLLABORATION_GET_RESOURCE_LOCK_EVT_KEY) != null )
			{
				//This is part of a collaboration effort
				//Send the CollaborationRequestFromClientEvt to the LockHolder.
				CollaborationClient client = (CollaborationClient)_clients.get(resId);
				client.makeCollaborationRequest(evt);
			}
			else
			{
				CMapComponent cmapComp = mapWnd.getCMapComponentInFocus();
				CollaborationClient client = new CollaborationClient(_core, this, cmapComp, resId);
				// The refused reply is stored as a transient on the map under
				// GET_RESOURCE_LOCK_REP_EVT_KEY; it is removed again before reposting when the
				// user chooses to edit a copy.
				final ConceptMap conceptMap = cmapComp.getGraphicalConceptMapRef().getConceptMapRef();

				//Keep the evt as a transient on the map.
				conceptMap.putTrans(GET_RESOURCE_LOCK_REP_EVT_KEY, evt);

				CMapSettings settings = (CMapSettings)_core.getAppSettings();
			
				//Get the compatibility value.
				ObjectId cmapHolderServerId = evt.getLockInfo().getResourceInfo().getCachedServerId();
			
				String compatibilityVersionString = client.initRequestingClientCommunicationHandler(cmapHolderServerId);
			
				// On an incompatible or failed version check the reply is not reposted; the window
				// is shown as untitled with a message built from the version string.
				if(!CollaborationUtils.isCompatible(compatibilityVersionString))
				{	
					client.endCollaboration();
					//tell the user that collaboration is not available and show the map as untitled
					String msgString = generateIncompatibleDisplayMessage(cmapHolderServerId, compatibilityVersionString);
					client.showCmapWndAsUntitled(_i18n.getString("serviceErrorTitle"), msgString, 2);
				}
				else
				{
					String resourceName = evt.getLockInfo().getResourceInfo().getResourceName();
					
					CollaborationRequestDialog dlg = new CollaborationRequestDialog(mapWnd, settings, resourceName);
					// A response of 1 registers the client in _clients and sends the request; 2
					// drops the stored reply and reposts it so the map is edited as a copy; any
					// other value ends the attempt without reposting. The name from the dialog is
					// set on the client whatever the answer.
					int userResponse = dlg.getUserResponse();
					client.setClientName(dlg.getUserId());
					if (userResponse == 1)
					{
						client.getLogger().logMessage(resId, "CollaborationMod::interceptGetResourceLockRepEvt", "the client wants to attempt collaboration", 2);
						_clients.put(resId, client);
						//Send the CollaborationRequestFromClientEvt to the LockHolder.
						client.makeCollaborationRequest(evt);
					}
					else if (userResponse == 2) 
					{
						client.getLogger().logMessage(resId, "CollaborationMod::interceptGetResourceLockRepEvt", "the client wants to edit a copy of the cmap", 2);
						//fire off the original GetResourceLockRepEvt that has been registered.
						client.getLogger().logMessage(resId, "CollaborationMod::interceptGetResourceLockRepEvt", "calling repostGetResourceLockRepEvt", 2);
						conceptMap.removeTrans(GET_RESOURCE_LOCK_REP_EVT_KEY);

						repostGetResourceLockRepEvt(evt);
						client.endCollaboration();
					}
					else	//NO RESPONSE	
					{
						client.getLogger().logMessage(resId, "CollaborationMod::interceptGetResourceLockRepEvt", "the client does not want to attempt collaboration", 2);
						client.endCollaboration();
					}
				}
			}
		}
		else
		{
			if(evt._exception == null && evt.getLockToken() != null)
			{
				// A granted lock is recorded the same way, so it can be transferred if a
				// collaboration starts on this map.
				_lockTokens.put(evt.getLockToken().getResourceId(), evt.getLockToken());
				CollaborationRequestReceiver.listen(_core, this, _clientId, evt.getLockToken().getServerId());
			}
			
			//End any pending collaboration for this map
			if( evt.getOriginatingEvt() instanceof GetResourceLockEvt)
			{
				// In this branch the reply does not start collaboration, so any client still
				// pending for the requested map is ended.
				ObjectId resId = ((GetResourceLockEvt)evt.getOriginatingEvt())._resourceId;
				CollaborationClient client = (CollaborationClient)_clients.get(resId);
				if(client != null)
				{
					client.endCollaboration();
				}
			}
			
			repostGetResourceLockRepEvt(evt);
		}
	}

	/**
	 * Handles the CoreWnd Closing Event.
	 */
	public void handleWndClosedEvt(WndClosingEvt evt)
	{
		//find the CMapWnd for this resource
		CMapWnd mapWnd = (CMapWnd)evt._coreWnd;
		CMapComponent cmapComp = mapWnd.getCMapComponentInFocus();
		// Windows with no focused map component are ignored.
		if(cmapComp != null)
		{
			
			ObjectId resId = cmapComp.getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef().getResourceId();
			CollaborationClient client = (CollaborationClient)_clients.get(resId);
			if(client != null)
			{
				client.endCollaboration();
			}	
			// Closing the window ends collaboration and forgets the lock token, so the lock can no
			// longer be transferred from this module.
			_lockTokens.remove(resId);
		}
	}
	
	/**
	 * Handles the Save Chat event
	 */
	public void handleSaveChat(MenuItemChosenEvt evt)
	{
		JFileChooser fileChooser = new JFileChooser();
		fileChooser.setFileFilter(new ChatFileFilter());
		int returnVal = fileChooser.showSaveDialog(((CoreWnd)evt.menuContainer).getDialogParentFrame());
		if( returnVal == fileChooser.APPROVE_OPTION )
		{
			try
			{
				BufferedWriter fileWriter = new BufferedWriter(new FileWriter(fileChooser.getSelectedFile().getAbsolutePath()));
				fileWriter.flush();
				ObjectId resId = ((CMapWnd)evt.menuContainer).getResourceInfo().getResourceId();
				CollaborationClient client = (CollaborationClient)_clients.get(resId);
				String chatString = client.getCollaborationSidePanel().getCompleteChatText();
				// Chat text uses "\n"; converting it to the platform separator turns, for example,
				// "a\nb" into "a\r\nb" on Windows.
				chatString = chatString.replaceAll("\n", System.getProperty("line.separator") );
				fileWriter.write(chatString);
				fileWriter.close();
			}
			catch (Exception e)
			{
				System.out.println("CollaborationMod::handleSaveChat: Exception while saving chat to a file.");
			}
		}
	}
	
	/**
	 * Handles the MapSaved event, which alerts the client that the cmap has been saved.
	 */
	public void handleMapSaved(CMapMapSavedEvt evt)
	{
		//Alert the client that the map has been saved.
		//first look up the client
		ResourceInfo resInfo = evt._cmapComp.getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef();
		ObjectId resId = resInfo.getResourceId();
		CollaborationClient client = (CollaborationClient)_clients.get(resId);
		if(client != null)
		{
			// The lock-token marker is set only for a successful save of a map under
			// collaboration.
			if(client.isCmapUnderCollaboration() && evt._xcp == null)
			{
				client.getLogger().logMessage(resId, "CollaborationMod::handleMapSaved", "cmap under collaboration was saved", 2);
				//If the client recently saved the map, it probably has a lock token.
				resInfo.putTrans("CMVM_REQUESTED_LOCK_TOKEN", new Integer(1));
			}
			//If this was a saveAs then the CMapWnd may be different and need to be registered.
			
			client.setCmapComponent(evt._cmapComp);
			// The client is given the saved component and id because a save-as may have moved the
			// map to a different window.
			client.setCmapResId((resId));
		}
	}
	
	/**
	 * Handles the CollaborationRequestFromServiceEvt.
	 */
	public void handleCollaborationRequestFromServiceEvt(CollaborationRequestFromServiceEvt evt)
	{
		handleCollaborationRequestFromService(evt.getServerId(), evt.getCollaborationServiceId(), evt.getRequestMsg(), false);
	}
	
	/**
	 * Handles a collaboration request from the service.
	 */
	public void handleCollaborationRequestFromService(ObjectId serverId, ObjectId collaborationServiceId, 
														CollaborationRequestFromServiceMessage request, boolean createLockForClient)
	{
		final String LOG_TAG = "CollaborationMod::handleCollaborationRequestToClientEvt";

		ObjectId resId = request.getCmapResId();
		CMapWnd cmapWnd = getCMapWnd(resId);
		// A request for a map not open in any window is dropped without sending any response.
		if(cmapWnd == null)
		{
			return;
		}
		
		CMapComponent cmapComp = cmapWnd.getCMapComponentInFocus();
		CollaborationClient client = (CollaborationClient)_clients.get(resId);
		if(client == null)
		{
			client = new CollaborationClient(_core, this, cmapComp, resId);
			client.getLogger().logMessage(resId, LOG_TAG, "entered", 2);
			
			//Get the compatibility value.
			String compatibilityVersionString = client.initLockHolderClientCommunicationHandler(serverId, request.getRequestId());
			// The new client is kept in _clients only when versions are compatible; otherwise it
			// is ended and discarded, and no response is sent.
			if(!CollaborationUtils.isCompatible(compatibilityVersionString))
			{
				client.endCollaboration(false);	
				client.getLogger().logMessage(resId, LOG_TAG, "incompatible versions", 2);
				client.getLogger().logMessageAndClose(resId, LOG_TAG, "leaving", 2);
				return;
			}
			else
			{
				//look up the client
				_clients.put(resId, client);
			}
		}
		else
		{		
			client.getLogger().logMessage(resId, LOG_TAG, "entered", 2);
		}
		
		//check if collaboration request is already in process
		//if so then log an error and return.
		String requestingClientId = request.getRequestingClientId().toString();
		// Requests are tracked per map and requesting client; for example map "R1" and client "C7"
		// give the key "R1:C7". A second request for the same pair only replaces the stored
		// message and returns, leaving the dialog already open to answer it.
		String key = new StringBuffer(resId.toString()).append(":").append(requestingClientId).toString();
		
		boolean requestPending = false;
		CollaborationRequestFromServiceMessage collabServRequest = null;
		synchronized(_collaborationRequests)
		{
			//an older request from the same requesting client is replaced; the last request is the one answered.
			if(_collaborationRequests.containsKey(key))
			{
				requestPending = true;
			}
			_collaborationRequests.put(key, request);
		}
		if(requestPending)
		{
			client.getLogger().logMessage(resId, LOG_TAG, "request already in progress", 2);
			client.getLogger().logMessage(resId, LOG_TAG, "leaving", 2);
			return;
		}
		
		//else ask user whether to accept the collaboration request
		CollaborationResponseDialog dlg = new CollaborationResponseDialog(getCMapWnd(resId), 
																		  (CMapSettings)_core.getAppSettings(), 
																		   request.getMapName(),
																		   request.getRequestingClientName(), 
																		   createLockForClient);
		
		//Send a response to the service
		
		//Get the latest request from the hash.  Another request from the same requesting client
		//may have come in while the dialog above was open; a single response answers them.
		synchronized(_collaborationRequests)
		{
			// The entry is removed only after the dialog closes, so the response carries the id of
			// the newest request for this key, which can differ from the request that opened the
			// dialog.
			collabServRequest = (CollaborationRequestFromServiceMessage)_collaborationRequests.remove(key);
		}
		client.makeCollaborationResponse(collaborationServiceId, collabServRequest.getRequestId(), dlg.getUserId(), dlg.getUserResponse(), createLockForClient);
		
		//If the request was denied, the map is not under collaboration and no other requests
		//are pending, end the collaboration.
		if(dlg.getUserResponse().equals("collaboration_denied") && !client.isCmapUnderCollaboration() && _collaborationRequests.isEmpty())
		{
			// _collaborationRequests.isEmpty() looks at pending requests for every map, so a
			// pending request for any other map also keeps this client from being ended here.
			client.endCollaboration(false);
			client.getLogger().logMessageAndClose(resId, LOG_TAG, "leaving", 2);
		}
		else
		{
			client.getLogger().logMessage(resId, LOG_TAG, "leaving", 2);
		}
	}
	
	/**
	 * Handles the events that change the conceptmap.
	 */
	public void handleCMapChangedEvt(CMapEvt evt)
	{
		ObjectId resId = evt._cmapComp.getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef().getResourceId();
		CollaborationClient client = (CollaborationClient)_clients.get(resId);
		//If in collaboration mode (and the change made was not made by this module) send a Storable event to the server.
		if(client != null && client.isCmapUnderCollaboration() && evt.getOriginatingModule() != this)
		{
			// Map change events are queued and sent from EventHandlerThread, while drawing events
			// in handleDrawingEvt are converted and sent on the caller's thread.
			addEventToVector(evt);
			// The worker is created on first use and recreated once it has ended, for example
			// after finalCleanup has stopped it.
			if(_evtHandlerThread == null || !_evtHandlerThread.isAlive())
				_evtHandlerThread = new EventHandlerThread(this);
		}
	}
	
	/**
	 * handles a DrawingUpdateEvent
	 */
	public void handleDrawingEvt(DrawingUpdateEvent evt)
	{
		ObjectId resId = evt._cmapComp.getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef().getResourceId();
		CollaborationClient client = (CollaborationClient)_clients.get(resId);
		
		// Changes whose originating module is this one are not forwarded, so changes this module
		// applies itself are not sent back to the server.
		if(client != null && client.isCmapUnderCollaboration() && evt.getOriginatingModule() != this)
		{
			CollaborationStorableEventHandler storableEvtHandler = client.getStorableEventHandler();
			EntityDrawingAction action = storableEvtHandler.handleDrawingEvt(evt);
			
			Packet packet = new Packet(action, client.getNextSequenceNumber());
			client.sendActionToServer(resId, _clientId, packet);
		}
	}
	
	/**
	 * Registers for CMap Changed events.
	 */
	protected void registerForCmapChangedEvents()
	{
		int priority = 5;
		_core.registerForModuleEvt(this, new CMapEntityDeselectedEvt(), this, "handleCMapChangedEvt", priority);
		_core.registerForModuleEvt(this, new CMapEntitySelectedEvt(), this, "handleCMapChangedEvt", priority);
		_core.registerForModuleEvt(this, new CMapEntityAddedEvt(), this, "handleCMapChangedEvt", priority);
		_core.registerForModuleEvt(this, new CMapEntityModifiedEvt(), this, "handleCMapChangedEvt", priority);
		_core.registerForModuleEvt(this, new CMapEntityDeletedEvt(), this, "handleCMapChangedEvt", priority);
		_core.registerForModuleEvt(this, new CMapModifiedLayoutEvt(), this, "handleCMapChangedEvt", priority);
		_core.registerForModuleEvt(this, new CMapBigNodeExpandedStateChangedEvt(), this, "handleCMapChangedEvt", priority);
		_core.registerForModuleEvt(this, new CMapDraggingEntityEvt(), this, "handleCMapChangedEvt", priority);
		_core.registerForModuleEvt(this, new CMapDroppedEntityEvt(), this, "handleCMapChangedEvt", priority);
		_core.registerForModuleEvt(this, new CMapDraggingVectorOfEntitiesEvt(), this, "handleCMapChangedEvt", priority);
		_core.registerForModuleEvt(this, new CMapDroppedVectorOfEntitiesEvt(), this, "handleCMapChangedEvt", priority);
		_core.registerForModuleEvt(this, new CMapEntityReplacedEvt(), this, "handleCMapChangedEvt", priority);
		_core.registerForModuleEvt(this, new CMapConnectionDirectionModifiedEvt(), this, "handleCMapChangedEvt", priority);
	}
	
	/**
	 * Unregister the CMap Changed events.
	 */
	protected void unregisterForCmapChangedEvents()
	{
		try
		{
			_core.unregisterForModuleEvt(new CMapEntityDeselectedEvt(), this, "handleCMapChangedEvt");
			_core.unregisterForModuleEvt(new CMapEntitySelectedEvt(), this, "handleCMapChangedEvt");
			_core.unregisterForModuleEvt(new CMapEntityAddedEvt(), this, "handleCMapChangedEvt");
			_core.unregisterForModuleEvt(new CMapEntityModifiedEvt(), this, "handleCMapChangedEvt");
			_core.unregisterForModuleEvt(new CMapEntityDeletedEvt(), this, "handleCMapChangedEvt");
			_core.unregisterForModuleEvt(new CMapModifiedLayoutEvt(), this, "handleCMapChangedEvt");
			_core.unregisterForModuleEvt(new CMapBigNodeExpandedStateChangedEvt(), this, "handleCMapChangedEvt");
			_core.unregisterForModuleEvt(new CMapDraggingEntityEvt(), this, "handleCMapChangedEvt");
			_core.unregisterForModuleEvt(new CMapDroppedEntityEvt(), this, "handleCMapChangedEvt");
			_core.unregisterForModuleEvt(new CMapDraggingVectorOfEntitiesEvt(), this, "handleCMapChangedEvt");
			_core.unregisterForModuleEvt(new CMapDroppedVectorOfEntitiesEvt(), this, "handleCMapChangedEvt");
			_core.unregisterForModuleEvt(new CMapEntityReplacedEvt(), this, "handleCMapChangedEvt");
		}
		catch(InvalidEvtHandlerXcp iehxcp)
		{
			System.out.println("CollaborationMod::unregisterForCmapChangedEvents: failed to unregister handler");
			iehxcp.printStackTrace();
		}
		catch(InvalidModuleEvtXcp imexcp)
		{
			System.out.println("CollaborationMod::unregisterForCmapChangedEvents: failed to unregister handler");
			imexcp.printStackTrace();
		}
	}
	
	/**
	 * Send the lock to the LockService
	 */
	protected LockToken transferLockToService(CollaborationClient client, ObjectId collaborationServiceId)
	{
		final String LOG_TAG = "CollaborationMod::handleTransferLockToService";

		CollaborationLogger logger = client.getLogger();
		logger.logMessage(client.getCmapResId(), LOG_TAG, "entered", 2);
		
		//Get the LockToken that was used to lock the map
		CMapComponent cmapComp = client.getCmapComponent();
		ConceptMap conceptMap = cmapComp.getGraphicalConceptMapRef().getConceptMapRef();
		ResourceInfo resInfo = conceptMap.getResourceInfoRef();
		ObjectId resourceId = resInfo.getResourceId();
		// Removing the token means this module no longer holds it for the map after the call; the
		// token is returned even when posting the transfer event fails.
		LockToken token = (LockToken)_lockTokens.remove(resourceId);
		
		//Transfer the lock to the Collaboration service.
		if(token != null)
		{
			TransferResourceLockEvt evt = new TransferResourceLockEvt(this, token, collaborationServiceId, null);
			// The map's server, project and resource ids are stored on the resource info under
			// "CMVM_LOCK_TOKEN" before the transfer is posted.
			resInfo.putTrans("CMVM_LOCK_TOKEN", new ResourceReference(resInfo.getCachedServerId(), resInfo.getCachedProjectId(), resInfo.getResourceId()));
			
			try
			{
				logger.logMessage(resInfo.getResourceId(), LOG_TAG, "about to post TransferResourceLockEvt", 2);
				_core.postModuleEvt(evt);
			}
			catch(Exception e)
			{
				logger.logMessage(resInfo.getResourceId(), LOG_TAG, "caught exception posting TransferResourceLockEvt - ", e, 2);
				System.out.println(new StringBuffer(LOG_TAG).append(": Exception while posting TransferResourceLockEvt.").toString());
				e.printStackTrace();
			}		
			logger.logMessage(resInfo.getResourceId(), LOG_TAG, "leaving", 2);
			return token;
		}
		else
		{
			logger.logMessage(resInfo.getResourceId(), LOG_TAG, "throwing null pointer exception", 4);
			// Calling this for a map whose lock was never recorded, or was already transferred or
			// dropped on window close, throws.
			throw new NullPointerException(new StringBuffer(LOG_TAG).append("Client does not have the lock that is being transferred.").toString());
		}
	}
	
	/**
	 * Resends a GetResourceLockRepEvt
	 */
	protected void repostGetResourceLockRepEvt(GetResourceLockRepEvt evt)
	{
		try
		{
			_core.postModuleEvtBypassInterceptors(evt);
		}
		catch (Exception ex)
		{
			System.out.println("CollaborationMod::repostGetResourceLockRepEvt: Exception while reposting GetResourceLockRepEvt.");
			ex.printStackTrace();
		}	
	}

	/**
	 * Gets the CMapWnd showing the given resource, or null if there is none.
	 */
	
	protected CMapWnd getCMapWnd(ObjectId resId)
	{
		try
		{
			Enumeration wndInstances = _core.getAllWndInstances("CMapWnd");
			while(wndInstances.hasMoreElements())
			{
				CMapWnd cmapWnd = (CMapWnd)wndInstances.nextElement();
				ObjectId resource = cmapWnd.getCMapComponentInFocus().getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef().getResourceId();
				if(resource.equals(resId))
				{
					return cmapWnd;
				}
			}
		}
		catch (Exception ex)
		{
			System.out.println("CollaborationMod::getCMapWnd: Exception while getting all window instances from core.");
			ex.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Removes a client
	 */
	protected void removeClient(ObjectId clientId)
	{
		_clients.remove(clientId);
	}
	
	/**
	 * Return client ip address
	 */
	protected String getClientIPAddress()
	{
		return _clientIP;
	}
	
	/**
	 * Returns the locktokens
	 */
	protected Hashtable getLockTokens()
	{
		return _lockTokens;
	}
	
	/**
	 * Increment the number of collaboration sessions
	 */
	protected synchronized int incrementNumCollaborationSessions()
	{
		// The session counter locks on the module instance, a different monitor from
		// _eventsVector.
		return(++_numCollaborationSessions);
	}
	
	/**
	 * Decrement the number of collaboration sessions
	 */
	protected synchronized int decrementNumCollaborationSessions()
	{
		return(--_numCollaborationSessions);
	}
	
	/**
	 * Get the number of collaboration sessions
	 */
	protected synchronized int getNumCollaborationSessions()
	{
		return _numCollaborationSessions;
	}
	
	/**
	 * Generates the display String
	 */
	private String generateIncompatibleDisplayMessage(ObjectId serverId, String compatibilityVersionString)
	{
		StringBuffer buff = new StringBuffer(_i18n.getString("collaborationUnavailable"));
		// These three results mean the versions were compared; any other value is reported as a
		// failed connection. The server name is added only when known, the update hint only for an
		// older client, and the save-as hint always.
		if(compatibilityVersionString.equals("ClientVersionIncompatible") || 
			compatibilityVersionString.equals("ClientVersionNewer") ||
			compatibilityVersionString.equals("ClientVersionOlder"))
		{
			buff.append(" ").append(_i18n.getString("incompatibleVersion1"));
			ServerInfo servInfo = ServerList.getServerList().getServerInfo(serverId);
			
			if(servInfo != null)
			{
				String serverName = servInfo.getServerName();
				if(serverName != null)
				{
					buff.append(" ").append(_i18n.getString("incompatibleVersion2")).append(" ").append(servInfo.getServerName());
				}
			}
			buff.append(".");
			
			if(compatibilityVersionString.equals("ClientVersionOlder"))
			{
				buff.append(" ").append(_i18n.getString("updateClient"));
			}
		}
		else
		{
			buff.append(" ").append(_i18n.getString("failedToEstablishConnection"));
		}
		buff.append(" ").append(_i18n.getString("saveAsOption"));
		return buff.toString();
	}
	
	
	/**
	 * Adds an event to the eventsVector.
	 */
	private void addEventToVector(CMapEvt evt)
	{
		synchronized(_eventsVector)
		{
			_eventsVector.addElement(evt);
			_eventsVector.notify();
		}
	}
	
	/**
	 * Gets an event from the eventsVector.
	 */
	private CMapEvt getEventFromVector()
	{
		synchronized(_eventsVector)
		{
			return (CMapEvt)_eventsVector.remove(0);
		}
	}
	
	/**
	 * Returns true if the eventsVector is empty
	 */
	private boolean isEventVectorEmpty()
	{
		synchronized(_eventsVector)
		{
			return _eventsVector.isEmpty();
		}
	}
	
	private class ChatFileFilter extends FileFilter
	{
		/**
		 * Default Constructor
		 */
		private ChatFileFilter()
		{
		}
	
		/**
		 * Returns true if the file has an extension of .txt, or if it is a directory.
		 * @param file  file to be considered.
		 */
		public boolean accept(File file)
		{
			if (file.isDirectory()) 
			{
				return true;
			}
	
			String extension = getFileExtension(file);
			if (extension != null && extension.equals("txt")) 
			{
				return true;
			}
			return false;
		}
	
		/**
		 * Returns the description of this filter used in the JFileChooser.
		 */
		public String getDescription()
		{
			return _i18n.getString("filterDescription");
		}
	
		/**
		 * Returns the extension of the file.
		 */
		public String getFileExtension(File file)
		{
			String ext = null;
			String name = file.getName();
			int i = name.lastIndexOf(".");
			// i > 0 rejects names whose only dot is the first character, and i < length - 1
			// rejects a trailing dot: "chat.TXT" gives "txt", while ".txt" and "chat." give null.
			if(i > 0 && i < name.length() - 1)
			{
				ext = name.substring(i+1).toLowerCase();
			}
			return ext;
		}
	}
	
	protected static String GET_RESOURCE_LOCK_REP_EVT_KEY = "get_resource_lock_rep_evt";
	protected static String COLLABORATION_GET_RESOURCE_LOCK_EVT_KEY = "collaboration_get_resource_lock_evt";
	private int _numCollaborationSessions = 0;							//Number of collaboration sessions active.
	
	protected static final String SAVE_CHAT_MENU_ITEM = "File/SaveChat";
	
	protected I18N _i18n;
	protected Core _core;
	private String _clientIP = "";
	private ObjectId _clientId;
	private String _clientRTPCName;
	private Hashtable _clients = new Hashtable();						//key=resId, value=Client
	private Hashtable _lockTokens = new Hashtable();					//key=resId, value=LockToken
	/**
	 * key = "resId:requestingClientId", value = the newest CollaborationRequestFromServiceMessage
	 * for that pair; access synchronizes on the table itself.
	 */
	private Hashtable _collaborationRequests = new Hashtable();
	/**
	 * Queue of CMapEvt shared with EventHandlerThread; every access synchronizes on the vector
	 * itself.
	 */
	private Vector _eventsVector = new Vector();
	private EventHandlerThread _evtHandlerThread = null;
	
	// Handles the CMapChanged events.
	private class EventHandlerThread extends Thread
	{
		private CollaborationMod _mod;
		private boolean _running;
		public EventHandlerThread(CollaborationMod mod)
		{
			_running = false;
			_mod = mod;
			// The thread starts itself from the constructor, so creating an instance is enough to
			// begin draining the queue.
			start();
		}
		
		public void run()
		{
			_running = true;
			
			while(_running)
			{
				// The lock on _eventsVector is held while each event is converted and sent, so
				// addEventToVector blocks until that send finishes. wait(500) releases the lock
				// while idle, and the timeout makes the loop recheck _running, so
				// setRunning(false) stops the thread within about half a second even when no new
				// event arrives.
				synchronized(_eventsVector)
				{
					// isEventVectorEmpty takes the same monitor again; Java monitors are
					// reentrant, so this nested call does not block.
					if(!isEventVectorEmpty())
					{
						handleEvt((CMapEvt)_eventsVector.remove(0));
					}
					else
					{
						try
						{
							_eventsVector.wait(500);
						}
						catch(InterruptedException e)
						{
							e.printStackTrace();
						}
					}
				}
			}
		}
		
		/**
		 * Handle a CMapEvt
		 */
		private void handleEvt(CMapEvt evt)
		{
			// Events without a component or graphical map are skipped.
			if(evt._cmapComp != null && evt._cmapComp.getGraphicalConceptMapRef() != null)
			{
				ObjectId resId = evt._cmapComp.getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef().getResourceId();
				CollaborationClient client = (CollaborationClient)_clients.get(resId);
				// Collaboration state is checked again here, not only when queued, because the
				// session may have ended, and its client been removed, between queueing and handling.
				if(client == null)
					return;
				CollaborationStorableEventHandler storableEvtHandler = client.getStorableEventHandler();
				//If in collaboration mode (and the change made was not made by this module) send a Storable event to the server.
				if(client.isCmapUnderCollaboration() && evt.getOriginatingModule() != _mod)
				{
					Action action = null;
					if(evt instanceof CMapModifiedLayoutEvt)
					{
						action = storableEvtHandler.handleCMapModifiedLayoutEvt((CMapModifiedLayoutEvt)evt);
					}
					else if(evt instanceof CMapEntityReplacedEvt)
					{
						action = storableEvtHandler.handleCMapEntityReplacedEvt((CMapEntityReplacedEvt)evt);
					}
					else if(evt instanceof CMapEntityCtrlPtModifiedEvt)
					{
						action = storableEvtHandler.handleCMapEntityCtrlPtModifiedEvt((CMapEntityCtrlPtModifiedEvt)evt);
					}
					else if(evt instanceof CMapBigNodeExpandedStateChangedEvt)
					{
						action = storableEvtHandler.handleCMapBigNodeExpandedStateChangedEvt((CMapBigNodeExpandedStateChangedEvt)evt);
					}
					else if(evt instanceof CMapBigNodeChildrenModifiedEvt)
					{
						action = storableEvtHandler.handleCMapBigNodeChildrenModifiedEvt((CMapBigNodeChildrenModifiedEvt)evt);
					}
					else if(evt instanceof CMapEntityDeletedEvt)
					{
						action = storableEvtHandler.handleCMapEntityDeletedEvt((CMapEntityDeletedEvt)evt);
					}
					else if(evt instanceof CMapEntityDeselectedEvt)
					{
						action = storableEvtHandler.handleCMapEntityDeselectedEvt((CMapEntityDeselectedEvt)evt);
					}
					else if(evt instanceof CMapEntityModifiedEvt)
					{
						action = storableEvtHandler.handleCMapEntityModifiedEvt((CMapEntityModifiedEvt)evt);
					}
					else if(evt instanceof CMapEntitySelectedEvt)
					{
						action = storableEvtHandler.handleCMapEntitySelectedEvt((CMapEntitySelectedEvt)evt);
					}
					else if(evt instanceof CMapEntityAddedEvt)
					{
						action = storableEvtHandler.handleCMapEntityAddedEvt((CMapEntityAddedEvt)evt);
					}
					else if(evt instanceof CMapDroppedVectorOfEntitiesEvt)
					{
						action = storableEvtHandler.handleCMapDroppedVectorOfEntitiesEvt((CMapDroppedVectorOfEntitiesEvt)evt);
					}
					else if(evt instanceof CMapDroppedEntityEvt)
					{
						action = storableEvtHandler.handleCMapDroppedEntityEvt((CMapDroppedEntityEvt)evt);
					}
					else if(evt instanceof CMapConnectionDirectionModifiedEvt)
					{
						action = storableEvtHandler.handleCMapConnectionDirectionModifiedEvt((CMapConnectionDirectionModifiedEvt)evt);
					}
					
					// An event type matching none of the branches above leaves action null and
					// nothing is sent.
					if(action != null)
					{
						Packet packet = new Packet(action, client.getNextSequenceNumber());
						// The map is made consistent after the packet is built and before it is
						// sent.
						client.makeMapConsistent(evt._cmapComp.getGraphicalConceptMapRef().getConceptMapRef());
						client.sendActionToServer(resId, _clientId, packet);
					}
				}
			}
		}
		
		public boolean isRunning()
		{
			return _running;
		}
		
		public void setRunning(boolean isRunning)
		{
			_running = isRunning;
		}
	
	}
}
