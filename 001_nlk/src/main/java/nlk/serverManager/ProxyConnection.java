package nlk.serverManager;

import edu.uwf.io.RequestSender;
import edu.uwf.net.HostConnectionInfo;

import java.io.IOException;
import java.net.Socket;

/**
 * The place list's connections to servers: pings and plain sockets in the entry's connection mode.
 */
public class ProxyConnection {

  public static Object sendPing(String serviceType, HostConnectionInfo hci, int timeout) {
    return CmapPingClient.sendPing(serviceType, hci, timeout);
  }

  public static Socket createSocket(HostConnectionInfo hci, int timeout) throws IOException {
    return RequestSender.createSocket(hci, timeout);
  }
}
