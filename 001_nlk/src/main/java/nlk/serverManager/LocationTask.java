/*
 * Discovers servers of one service type and merges them into the manager's list, keeping one
 * running task per type in a class-wide table. run gives up when offline or when location is
 * disabled; otherwise it registers itself, stopping an existing task only if forceExec is set.
 * Each found ServerInfo is resolved, tagged as found by broadcast or by directory places, and
 * collected by key. It is added to the manager when it came by broadcast or is not yet known, and
 * every collected entry is then passed to updateServer. stop sets a flag that is checked before
 * each server.
 */
package nlk.serverManager;

import java.util.Enumeration;
import java.util.Hashtable;

import nlk.cmapSrvLoc.ServerInfo;
import nlk.serverManager.util.Task;

public class LocationTask extends Task {
	
	public LocationTask(ServerListManager slm, String serviceType) {
		this(slm, serviceType, false);
	}

	public LocationTask(ServerListManager slm, String serviceType, boolean forceExec) {
		super(serviceType);

		_slm = slm;
		_forceExec = forceExec;
	}

	public void run() {
		if (_slm.isOffline()) {
			ServerListManager.log("Location task will not run: offline mode is turned on.");
			return;
		}
		if (!_slm.isLocationEnabled()) {
			ServerListManager.log("Location task will not run: location is disabled.");
			return;
		}
				
		synchronized(_activeTasks) {
			if (_activeTasks.containsKey(_serviceType)) {
				if (_forceExec) {
					ServerListManager.log("LocationTask: forceExec, will try to stop existing task and execute for: " + _serviceType);
					((LocationTask)_activeTasks.get(_serviceType)).stop();
				} else {
					ServerListManager.log("A location task is already running for: " + _serviceType);
					return;
				}
			}
			_activeTasks.put(_serviceType, this);	
		}
		
		Hashtable foundEntries = new Hashtable();
		
		ServerListManager.log("Executing location task: " + _serviceType);				

		// Starts with every cached entry keyed by its key; each server found below is taken out of
		// it.
		Hashtable staleEntries = new Hashtable();
		Enumeration cachedEntries = _slm.getCachedListOfServerEntries(_serviceType);
		while (cachedEntries.hasMoreElements()) {
			ServerEntry se = (ServerEntry)cachedEntries.nextElement();
			staleEntries.put(se.getKey(), se);
		}
				
		try {
			Enumeration sInfos = _slm.getListOfServers(_serviceType);
			while (sInfos.hasMoreElements()) {
				ServerInfo sInfoRaw = (ServerInfo)sInfos.nextElement(); // unresolved.

				// The stop check and the manager calls for one server run under _stopSync, so stop
				// waits until the current server is handled.
				synchronized(_stopSync) {
					if (_stop) {
						return;
					}
				
					ServerInfo sInfo = _slm.checkForLocalServerInfo(sInfoRaw);
					if (sInfo != null) {
						// A ServerInfo without a directory agent address came by broadcast;
						// otherwise it came from directory places, so exactly one flag is true per
						// result.
						boolean isFoundViaBroadcast = sInfo.getDaAddress() == null;
						boolean isFoundViaDirPlaces = !isFoundViaBroadcast;
						
						ServerEntry se;
						// For a repeated key, a broadcast result replaces the stored entry with
						// one built from the new info but keeps the same SourceInfo, so both flags
						// can end up set.
						if (foundEntries.containsKey(sInfo.getKey())) {
							se = (ServerEntry)foundEntries.get(sInfo.getKey());
							if (isFoundViaBroadcast) {
								se.getSourceInfoRef().setFoundViaBroadcast(isFoundViaBroadcast);
								se = new ServerEntry(sInfo, se.getSourceInfoRef());
								foundEntries.put(se.getKey(), se);
							}
							if (isFoundViaDirPlaces) {
								se.getSourceInfoRef().setFoundViaDirPlaces(isFoundViaDirPlaces);
							}
						} else {
							se = new ServerEntry(sInfo, new SourceInfo());
							if (isFoundViaBroadcast) {
								se.getSourceInfoRef().setFoundViaBroadcast(isFoundViaBroadcast);
							}
							if (isFoundViaDirPlaces) {
								se.getSourceInfoRef().setFoundViaDirPlaces(isFoundViaDirPlaces);
							}			
							foundEntries.put(se.getKey(), se);
						}
																
						staleEntries.remove(se.getKey());
						
						//add server to the manager if found via broadcast or not already there
						if (isFoundViaBroadcast || !_slm.containsServer(_serviceType, sInfo.getKey())) {
							ServerEntry newSe = new ServerEntry(sInfo, new SourceInfo());
							if (isFoundViaBroadcast) {
								newSe.getSourceInfoRef().setFoundViaBroadcast(isFoundViaBroadcast);
							}
							if (isFoundViaDirPlaces) {
								newSe.getSourceInfoRef().setFoundViaDirPlaces(isFoundViaDirPlaces);
							}														
							_slm.addServer(newSe);
						}
					}
				}
			}
			
			//update all found entries
			Enumeration en = foundEntries.elements();
			while (en.hasMoreElements()) {
				ServerEntry se = (ServerEntry)en.nextElement();
				
				synchronized(_stopSync) {
					if (_stop) {
						return;
					}
					
					_slm.updateServer(se);
				}
			}		
		} catch(Exception e) {
			e.printStackTrace();
		}
				
		ServerListManager.log("Finished location task: " + _serviceType);		
		synchronized(_activeTasks) {
			//remove only this task and not one that replaced it
			if ((LocationTask)_activeTasks.get(_serviceType) == this) {
				_activeTasks.remove(_serviceType);
			}
		}
	}

	protected void stop() {
		synchronized(_stopSync) {
			_stop = true;
		}
	}
	
	private String _stopSync = "stopSync";
	private boolean _stop = false;
	private ServerListManager _slm;

	private static final Hashtable _activeTasks = new Hashtable();
	private boolean _forceExec;
	
}
