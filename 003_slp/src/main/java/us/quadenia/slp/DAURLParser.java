package us.quadenia.slp;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Vector;

import us.quadenia.slp.misc.DAAddress;

/**
 * Reads what a DA's URL tells beyond its address. The URL has the form
 * service:directory-agent://host[:port][;webserverport=N][;peers=host[:port]+host[:port]...]:
 * webserverport is the port of the web server beside the DA, and peers are other DAs to test. A
 * peer without a port uses the configured SLP port.
 */
public class DAURLParser
{
  private int _webserverPort;
  private final Vector _peers = new Vector();

  public DAURLParser(String daUrl) throws ServiceLocationException
  {
    if (daUrl == null || daUrl.indexOf("://") < 0)
    {
      throw new ServiceLocationException(ServiceLocationException.PARSE_ERROR,
                                         new IllegalArgumentException("not a DA URL: " + daUrl));
    }
    String[] parts = daUrl.split(";");
    try
    {
      for (int i = 1; i < parts.length; i++)
      {
        String part = parts[i].trim();
        if (part.regionMatches(true, 0, "webserverport=", 0, 14))
        {
          _webserverPort = Integer.parseInt(part.substring(14).trim());
        }
        else if (part.regionMatches(true, 0, "peers=", 0, 6))
        {
          String[] peers = part.substring(6).split("\\+");
          for (int j = 0; j < peers.length; j++)
          {
            String peer = peers[j].trim();
            int colon = peer.lastIndexOf(':');
            int port = colon < 0 ? SLPConfig.getSLPConfig().getPort()
                                 : Integer.parseInt(peer.substring(colon + 1));
            InetAddress address = InetAddress.getByName(colon < 0 ? peer : peer.substring(0, colon));
            _peers.addElement(new DAAddress(null, address, port));
          }
        }
      }
    }
    catch (NumberFormatException | UnknownHostException e)
    {
      throw new ServiceLocationException(ServiceLocationException.PARSE_ERROR, e);
    }
  }

  /**
   * The web server port, or 0 if the URL names none.
   */
  public int getWebserverPort()
  {
    return _webserverPort;
  }

  /**
   * The peer DAs named by the URL, as DAAddresses.
   */
  public Vector getPeers()
  {
    return _peers;
  }
}
