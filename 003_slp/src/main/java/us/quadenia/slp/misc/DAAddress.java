package us.quadenia.slp.misc;

import java.net.InetAddress;

/**
 * Address of a Directory Agent: its IP address and SLP port, the URL it advertised (null for a
 * statically configured DA) and the port of the web server beside it (0 while unknown). Two
 * DAAddresses are equal when address and port are equal.
 */
public class DAAddress
{
  private final String _url;
  private final InetAddress _address;
  private final int _port;
  private int _webserverPort;

  public DAAddress(String url, InetAddress address, int port)
  {
    _url = url;
    _address = address;
    _port = port;
  }

  public InetAddress getAddress()
  {
    return _address;
  }

  public int getPort()
  {
    return _port;
  }

  public int getWebserverPort()
  {
    return _webserverPort;
  }

  public void setWebserverPort(int webserverPort)
  {
    _webserverPort = webserverPort;
  }

  public boolean equals(Object o)
  {
    if (!(o instanceof DAAddress))
    {
      return false;
    }
    DAAddress other = (DAAddress) o;
    return _port == other._port && _address.equals(other._address);
  }

  public int hashCode()
  {
    return _address.hashCode() * 31 + _port;
  }

  public String toString()
  {
    return _address.getHostAddress() + ":" + _port + (_url != null ? " (" + _url + ")" : "");
  }
}
