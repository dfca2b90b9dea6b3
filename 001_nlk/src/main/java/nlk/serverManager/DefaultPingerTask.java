/*
 * Checks a server by opening a socket to it and closing it at once, trying each timeout in
 * _tsArray until a connection succeeds. Each attempt sets the status to "trying" and then to "up"
 * or "down", and the total elapsed time is reported at the end. In offline mode the server is
 * marked down without connecting.
 */
package nlk.serverManager;

import edu.uwf.net.HostConnectionInfo;

import java.net.Socket;

/**
 * Pings a server by opening a socket to it.
 *
 */
public class DefaultPingerTask extends PingerTask {

	public DefaultPingerTask(ServerListManager slm, ServerEntry se, int[] tsArray) {
		super(slm, se, tsArray);
	}

	public void run() {
		String serviceType = _se.getServiceType();
		String key = _se.getKey();
		if (_slm.isOffline()) {
			_slm.updateServerStatus(serviceType, key, "down");		
			return;
		}

		long startTime = System.currentTimeMillis();
		boolean success = false;
		for (int i=0; i<_tsArray.length && !success; i++) {
			int timeout = _tsArray[i];
			_slm.updateServerStatus(serviceType, key, "trying");
			success = ping(timeout);
			_slm.updateServerStatus(serviceType, key, (success? "up" : "down"));
		}
		_slm.updateLastResponseTime(serviceType, key, System.currentTimeMillis() - startTime);		
	}
	
	private boolean ping(int timeout) {
		HostConnectionInfo hci = _se.getServerInfoRef().toHostConnectionInfo();
		Socket sock = null;
		try {
			// Any exception, including a connect timeout, counts as a failed ping.
			sock = ProxyConnection.createSocket(hci, timeout);
			return true;
		} catch(Exception e) {
			return false;
		} finally {
			try {
				if (sock != null) {
					sock.close();
				}
			} catch(Exception e2) {
			}
		}
	}	
}
