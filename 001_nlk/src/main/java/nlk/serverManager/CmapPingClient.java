package nlk.serverManager;

import edu.uwf.io.CommHelper;
import edu.uwf.io.RequestSender;
import edu.uwf.net.HostConnectionInfo;

/**
 * Client to send a ping to a ping service.
 */
public class CmapPingClient {
	public static final String PING_SERVICE_NAME = "PingService";
	public static final String PING_REQUEST = "PING_REQUEST" ;
	public static final String PING_ACK = "PING_OK";
	
	/**
	 * Sends a ping to a given service on a pingable host, and then 
	 * waits for a response from that service that the ping was received or timed out.
	 * @param serviceType The pingable service on the target host
	 * @param hci The hostConnectionInfo used to create socket on target host where service is running
	 * @param timeout The read timeout.
     * @return The response or null if the ping request failed.
	 */
	public static Object sendPing(String serviceType, HostConnectionInfo hci, int timeout) {
		if (serviceType == null) {
			throw new NullPointerException("serviceType");
		}
		if (hci == null) {
			throw new NullPointerException("hci");
		}
		
		String ts = PING_REQUEST + ":" + serviceType + "://";
		Object response = null;
		
		CommHelper ch = null;
		try {
			ch = RequestSender.talkToService(hci, PING_SERVICE_NAME, timeout);
			if (ch != null) {
				ch.getSocket().setSoTimeout(timeout);
				ch.sendLine(ts);
				response = ch.receiveObject();
			}
		} catch(Exception e) {
			if (e.getMessage() != null) {
				System.out.println("Cound not send ping request to " + hci.getHostName() + ": " + e.getMessage());
			}
		} finally {
			if (ch != null) {
				ch.closeConnection();
			}
		}
		
		return response;
	}
}
