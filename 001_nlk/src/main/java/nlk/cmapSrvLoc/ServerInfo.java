package nlk.cmapSrvLoc;

import edu.uwf.net.HostConnectionInfo;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Describes one service of a server (a place): its type, the server's id and name, the addresses
 * it can be reached at, its port and its attributes ("webserverPortNumber", "serverConnectionMode",
 * "scope", ...). A server answers pings with these; the client's place list keeps one per place
 * under getKey(), which is the server id.
 */
public class ServerInfo implements Serializable {

  private static final long serialVersionUID = 3619043829116436810L;

  /** id and the scopes v are not kept: nothing reads them. */
  public ServerInfo(String id, String name, String regIPAddress, String hostName, int port,
                    String serverId, Vector v, String serviceType, Hashtable attributes) {
    _name = name;
    _regIPAddress = regIPAddress == null ? hostName : regIPAddress;
    _hostName = hostName;
    _port = port;
    _serverId = serverId;
    _serviceType = serviceType;
    _attributes = attributes == null ? new Hashtable() : attributes;
  }

  public String getKey() {
    return _serverId;
  }

  public String getServiceType() {
    return _serviceType;
  }

  public String getServerId() {
    return _serverId;
  }

  public String getServerName() {
    return _name;
  }

  public String getHostName() {
    return _hostName;
  }

  /** The address that last answered, else the registered one. */
  public String getIPAddress() {
    return _validIpAddr != null ? _validIpAddr : _regIPAddress;
  }

  public String getRegIPAddress() {
    return _regIPAddress;
  }

  public void setRegIPAddress(String addr) {
    _regIPAddress = addr;
  }

  /** The host name the server put in its own description. */
  public String getPackageAddress() {
    return _hostName;
  }

  public String getValidIpAddr() {
    return _validIpAddr;
  }

  public void setValidIpAddr(String addr) {
    _validIpAddr = addr;
  }

  public int getPortNumber() {
    return _port;
  }

  public void setPortNumber(int port) {
    _port = port;
  }

  public int getWebserverPortNumber() {
    try {
      return Integer.parseInt((String) _attributes.get("webserverPortNumber"));
    } catch (Exception e) {
      return 0;
    }
  }

  public void setWebserverPortNumber(int port) {
    _attributes.put("webserverPortNumber", String.valueOf(port));
  }

  public Object get(String attrName) {
    return _attributes.get(attrName);
  }

  public boolean isPreferred() {
    return _preferred;
  }

  public void setPreferred(boolean preferred) {
    _preferred = preferred;
  }

  /** "trying", "up" or "down". */
  public String getStatus() {
    return _status;
  }

  public void setStatus(String status) {
    _status = status;
  }

  public long getLastResponseTime() {
    return _lastResponseTime;
  }

  public void setLastResponseTime(long millis) {
    _lastResponseTime = millis;
  }

  /** The directory agent this came from, or null when found by multicast or otherwise. */
  public Object getDaAddress() {
    return _daAddress;
  }

  public void setDaAddress(Object daAddress) {
    _daAddress = daAddress;
  }

  public HostConnectionInfo toHostConnectionInfo() {
    return new HostConnectionInfo(getIPAddress(), _port, getWebserverPortNumber(), (String) get("serverConnectionMode"));
  }

  public String toString() {
    return _name + " (" + _hostName + ":" + _port + ", " + _status + ")";
  }

  private String _name;
  private String _regIPAddress;
  private String _hostName;
  private int _port;
  private String _serverId;
  private String _serviceType;
  private Hashtable _attributes;
  private String _validIpAddr;
  private boolean _preferred;
  private String _status = "down";
  private long _lastResponseTime = -1;
  private transient Object _daAddress;
}
