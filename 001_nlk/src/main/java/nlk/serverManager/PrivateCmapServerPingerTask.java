/*
 * Extends the cmap pinger so that each address is tried under several connection modes, returning
 * the first ServerInfo any mode yields. The mode list holds the entry's configured
 * serverConnectionMode first, then normal, pki and ssl, each once; a configured "ssl" gives ssl,
 * normal, pki. pingAux connects with the stored server info, changing only the mode, so pingAddr
 * only replaces a loopback registration address. Local ports are copied only for user-added
 * entries not marked down.
 */
package nlk.serverManager;

import edu.uwf.net.HostConnectionInfo;

import java.util.Enumeration;
import java.util.Vector;

import nlk.cmapSrvLoc.ServerInfo;

public class PrivateCmapServerPingerTask extends CmapServerPingerTask {
	
	private Vector _connModes;
	
	public PrivateCmapServerPingerTask(ServerListManager slm, ServerEntry se, int[] tsArray) {
		super(slm, se, tsArray);
		_connModes = new Vector();
		initConnModes();
	}
	
	private void initConnModes() {
		String mode = (String)_se.getServerInfoRef().get("serverConnectionMode");
		if (mode != null) {
			_connModes.add(mode);
		}
		
		if (!_connModes.contains("normal")) {
			_connModes.add("normal");
		}
		if (!_connModes.contains("pki")) {
			_connModes.add("pki");
		}
		if (!_connModes.contains("ssl")) {
			_connModes.add("ssl");
		}
	}

	
	protected ServerInfo ping(String pingAddr, int pingTimeout) {		
		Enumeration enu = _connModes.elements();
		while (enu.hasMoreElements()) {
			String connMode = (String)enu.nextElement();
			ServerInfo sInfo = pingAux(pingAddr, pingTimeout, connMode);
			if (sInfo != null) {
				return sInfo;
			}
		}
		
		return null;
	}
	
	private ServerInfo pingAux(String pingAddr, int pingTimeout, String connMode) {
		ServerInfo serverInfo = _se.getServerInfoRef();
		String serviceType = serverInfo.getServiceType();
		int portNum = serverInfo.getPortNumber();
		int webserverPortNum = serverInfo.getWebserverPortNumber();
		HostConnectionInfo hci = serverInfo.toHostConnectionInfo();
		hci.setConnectionMode(connMode);
		Object response = ProxyConnection.sendPing(serviceType, hci, pingTimeout);
		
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
					
					// The valid address comes from the stored connection info rather than from
					// pingAddr.
					sInfo.setValidIpAddr(hci.getIPAddress());
					if (_se.getSourceInfoRef().isFoundViaUserAdded() && !_se.getServerInfoRef().getStatus().equals("down")) {
						sInfo.setPortNumber(portNum);
						sInfo.setWebserverPortNumber(webserverPortNum);
					}
									
					return sInfo;
				}
			}
		}
		
		return null;
	}
}
