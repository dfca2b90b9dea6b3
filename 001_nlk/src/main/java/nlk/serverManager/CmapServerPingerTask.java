/*
 * Checks whether one server entry answers pings. Each round tries the entry's known addresses in
 * turn, using the next timeout from _tsArray. On its first round, run claims the entry's key in a
 * class-wide table of active tasks. It then runs one round through SinglePingTask on the current
 * thread and resubmits itself to the manager's thread pool while the server is not up and timeouts
 * remain. When the rounds end, it reports up or down and the elapsed time, and it frees its table
 * slot only if it still holds it.
 */
package nlk.serverManager;

import edu.uwf.net.HostConnectionInfo;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import nlk.cmapSrvLoc.ServerInfo;

/**
 * Pings a cmap server with increasing timeouts until it answers,
 * the timeouts run out or the caller stops it.
 *
 */
public class CmapServerPingerTask extends PingerTask {
	
	static final int MAX_FAILED_ADDR_CACHE_TIME = 120000;
		
	private ServerInfo _sInfo;
	private String _serviceType;
	private String _key;
	private boolean _isUp;
	private boolean _isTrying;
	private Vector _addrsToTest;
	/**
	 * Index of the next _tsArray element to use; it grows by one per round, and zero marks the
	 * first round.
	 */
	private int _timeoutIndex; // current task's timeout index
	
	/**
	 * Shared by all instances and keyed by server entry key, so one pinger per entry is
	 * registered; access is guarded by locking the table itself.
	 */
	private static Hashtable _activeTasks = new Hashtable();
	private Object _stopSync = new Object();
	private boolean _stop = false;
	private long _startTime = 0;
		
	public CmapServerPingerTask(ServerListManager slm, ServerEntry se, int[] tsArray) {
		super(slm, se, tsArray);
		init();
	}

	void init() {
		_timeoutIndex = 0;
		_sInfo = _se.getServerInfoRef();
		_serviceType = _sInfo.getServiceType();
		_key = _sInfo.getKey();
				
		String regAddr = _sInfo.getRegIPAddress();
		String ipAddress = _sInfo.getIPAddress();

		String packageAddr = _sInfo.getPackageAddress();
		String validIpAddr = _sInfo.getValidIpAddr();
				
		_isUp = false;
		_isTrying = false;
		// Addresses are tried in this order, with nulls and duplicates skipped; if the valid and
		// package addresses are equal, only one element is added.
		_addrsToTest = new Vector();
		
		//order of preference for address to test
		if (validIpAddr != null) {
			_addrsToTest.addElement(validIpAddr);
		}
		if (packageAddr != null && !_addrsToTest.contains(packageAddr)) {
			_addrsToTest.addElement(packageAddr);
		}
		if (ipAddress != null && !_addrsToTest.contains(ipAddress)) {
			_addrsToTest.addElement(ipAddress);
		}
		if (regAddr != null && !_addrsToTest.contains(regAddr)) {
			_addrsToTest.addElement(regAddr);
		}
	}
	
	
	
	/**
	 * Runs one ping round and reschedules itself on the thread pool
	 * while the server is not up and timeouts remain, unless stopped.
	 * @see nlk.serverManager.PingerTask#run()
	 */
	public void run() {
		synchronized (_activeTasks) {
			// Only the first round registers, because rounds resubmitted from the pool already
			// have _timeoutIndex above zero.
			if (isFirstTime()) {
				if (_activeTasks.containsKey(_se.getKey())) {
					// A refreshing task stops the current holder and takes over its slot;
					// otherwise this task exits without pinging.
					if (isRefreshing()) {
						ServerListManager.log("Will try to stop existing ping task and execute for: " + _se.getKey());
						((CmapServerPingerTask)_activeTasks.get(_se.getKey())).stop();
					} else {
						ServerListManager.log("A pinger task is already running for: " + _se.getKey());
						return;
					}
				} 
				_activeTasks.put(_se.getKey(), this);
				_startTime = System.currentTimeMillis();
			}
		}
		
		_slm.updateServerStatus(_se.getServiceType(), _key, "trying", isRefreshing());		

		// executeNextSinglePingTask returns false once the task is stopped, the server is up or
		// the timeouts are used up; when offline, no ping is sent at all.
		if (_slm.isOffline() || !executeNextSinglePingTask()) {
			if (_slm.isOffline()) {
				_slm.updateServerStatus(_serviceType, _key, "down");
			} else {
				// A stopped task leaves the status alone, so it does not overwrite the reports of
				// the task that replaced it.
				if (!_stop) {
					_slm.updateServerStatus(_serviceType, _key, (_isUp? "up" : "down"));
					_slm.updateLastResponseTime(_serviceType, _key, System.currentTimeMillis() - _startTime);
				}
			}
			synchronized (_activeTasks) {
				 //deallocate only if it is this task that allocated it
				if ((CmapServerPingerTask)_activeTasks.get(_se.getKey()) == this) {
					_activeTasks.remove(_se.getKey());
				}
			}
		} else {
			// Resubmitting runs the next round with the next timeout in _tsArray on a pool thread.
			_slm.executeOnThreadPool(this);
		}
	}
	
	protected void stop() {
		synchronized (_stopSync) {
			_stop = true; // stops further pings sent to server.
		}
	}
	
	
	protected ServerInfo ping(String pingAddr, int pingTimeout) {		
		ServerInfo serverInfo = _se.getServerInfoRef();
		String serviceType = serverInfo.getServiceType();
		int portNum = serverInfo.getPortNumber();
		int webserverPortNum = serverInfo.getWebserverPortNumber();
		String connectionMode = (String)serverInfo.get("serverConnectionMode");
		if (connectionMode == null) {
			connectionMode = "normal";
		}
		Object response = ProxyConnection.sendPing(serviceType, new HostConnectionInfo(pingAddr, portNum, webserverPortNum, connectionMode), pingTimeout);
		
		// Only a non-empty Vector whose first element is a ServerInfo counts as an answer;
		// anything else, including the null from a failed send, returns null so the caller moves
		// to the next address.
		if (response != null && response instanceof Vector) {
			Vector serviceResponses = (Vector)response;
			if (serviceResponses.size() > 0) {
				Object obj = serviceResponses.get(0);
				if (obj instanceof ServerInfo) {
					ServerInfo sInfo = (ServerInfo)obj;
					//In case the registration IP Address starts with 127 (localhost), we reset it
					//as the pingAddr.
					if (sInfo.getRegIPAddress().startsWith("127")) {
						sInfo.setRegIPAddress(pingAddr);
					}
					
					// For user-added entries, the locally configured ports replace the ports the
					// server reports.
					if (_se.getSourceInfoRef().isFoundViaUserAdded()) {
						sInfo.setPortNumber(portNum);
						sInfo.setWebserverPortNumber(webserverPortNum);
					}
					// Storing the answering address matters because init puts the valid address
					// first, so a task built from this info tries that address first.
					sInfo.setValidIpAddr(pingAddr);					
					
					if (pingAddr.startsWith("127") || pingAddr.equalsIgnoreCase("localhost")) {
						// skip local search.
						sInfo.setRegIPAddress("127.0.0.1");
					} else {
						sInfo = _slm.checkForLocalServerInfo(sInfo);
					}
					
					return sInfo;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Runs the next single ping if one is due.
	 * Returns true if another ping should follow, false otherwise.
	 */
	private boolean executeNextSinglePingTask() {
		synchronized (_stopSync) {
			if (_stop) {
				return false;
			}
		}
		
		// With a three-element _tsArray, rounds use indexes 0, 1 and 2; after the third,
		// executeAgain is false, so run stops resubmitting.
		if (executeAgain()) {
			new SinglePingTask(_tsArray[_timeoutIndex++]).run();
		}
		
		return executeAgain();
	}
	
	private boolean executeAgain() {
		return (!_isUp && (_timeoutIndex < _tsArray.length));
	}
	
	private boolean isFirstTime() {
		return _timeoutIndex == 0;
	}
	
	
	
	/**
	 * Executes on the same thread.
	 */
	private class SinglePingTask implements Runnable {
		private int _timeout;
		
		public SinglePingTask(int timeout) {
			_timeout = timeout;
		}
		
		public void run() {
			ServerInfo sInfo = null;
			Enumeration enu = _addrsToTest.elements();
			// The loop ends at the first address that yields a ServerInfo, or early when the task
			// is stopped.
			while (enu.hasMoreElements() && (sInfo == null)) {
				synchronized (_stopSync) {
					if (_stop) {
						return;
					}
				}

				String pingAddr = (String)enu.nextElement();
				if (pingAddr != null) {
					sInfo = ping(pingAddr, _timeout);
				}
			}
			
			if (sInfo != null) {
				_isUp = true;
				if (_se.getServerInfoRef().isPreferred()) {
					sInfo.setPreferred(true);
				}
				
				// With the same server id, and unless the entry is user-added and currently down,
				// the entry is updated in place and any new key is kept. Otherwise the old entry
				// is removed and replaced by one built from the reply, reusing the old source
				// info.
				if (_sInfo.getServerId().equals(sInfo.getServerId()) &&
					!(_se.getSourceInfoRef().isFoundViaUserAdded() && _se.getServerInfoRef().getStatus().equals("down"))
				)
				{
					String newKey = _slm.updateServerInfo(_serviceType, _key, sInfo);
					if (newKey != null) {
						_key = newKey;
					}
				}
				else {
					ServerEntry serverEntry = new ServerEntry(sInfo, _se.getSourceInfoRef());
					
					_slm.removeServerEntry(_se, true);
					_slm.addServerEntry(serverEntry);
					_key = serverEntry.getKey();
				}
			}
			
			if (_isTrying) {
				if (!_isUp && !_stop) {
					_slm.updateServerStatus(_serviceType, _key, "down");
				}
			}
		}
	}
}
