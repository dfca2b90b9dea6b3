package edu.uwf.net;

import java.io.Serializable;
import java.net.InetAddress;

/**
 * Where and how to reach a server: host, port and connection mode ("normal", "ssl" or "pki");
 * the web-server port is not kept, nothing reads it.
 */
public class HostConnectionInfo implements Serializable {

  private static final long serialVersionUID = -2106418460127771245L;

  public HostConnectionInfo(String hostOrIp, int port, int webserverPort, String connectionMode) {
    _host = hostOrIp;
    _port = port;
    _connectionMode = connectionMode == null ? "normal" : connectionMode;
  }

  public String getHostName() {
    return _host;
  }

  /** The address the host name resolves to, or the host name when it does not resolve. */
  public String getIPAddress() {
    try {
      return InetAddress.getByName(_host).getHostAddress();
    } catch (Exception e) {
      return _host;
    }
  }

  public int getPort() {
    return _port;
  }

  public String getConnectionMode() {
    return _connectionMode;
  }

  public void setConnectionMode(String mode) {
    _connectionMode = mode;
  }

  public String toString() {
    return _host + ":" + _port + " (" + _connectionMode + ")";
  }

  private String _host;
  private int _port;
  private String _connectionMode;
}
