package us.quadenia.slp;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import us.quadenia.slp.misc.DAAddress;
import us.quadenia.slp.misc.IntVector;

/**
 * Configuration of the SLP agents, read once. Properties are named in the style of RFC 2614
 * (net.slp.*). They come from the file named by the system property net.slp.configFile (a Java
 * properties file), if set, and system properties of the same names override the file. Times are in
 * milliseconds, except net.slp.DAActiveDiscoveryInterval, which is in seconds as in RFC 2614.
 *
 * <pre>
 * net.slp.useScopes                 scopes of the agent (DEFAULT)
 * net.slp.DAAddresses               static DAs, host[:port],... (none)
 * net.slp.isBroadcastOnly           broadcast instead of multicast (false)
 * net.slp.multicastAddress          multicast request address (239.255.255.253)
 * net.slp.broadcastAddress          broadcast request address (255.255.255.255)
 * net.slp.port                      SLP port, UDP and TCP (427)
 * net.slp.passiveDADetection        accept unsolicited DAAdverts (true)
 * net.slp.DAActiveDiscoveryInterval seconds between active DA discoveries (900)
 * net.slp.DADiscoveryTimeouts       waits after each DA discovery request (2000,2000,2000,2000,3000,4000)
 * net.slp.multicastTimeouts         waits after each multicast request (3000,3000,3000,3000,3000)
 * net.slp.multicastMaximumWait      longest wait for DAAdverts (15000)
 * net.slp.randomWaitBound           bound of the random wait before discovery (1000)
 * net.slp.DAReadTimeouts            read timeouts of the TCP DA test (2000,3000)
 * net.slp.unicastRequestTimeout     read timeout of a TCP request to a DA (5000)
 * net.slp.multicastTTL              time to live of multicast requests (255)
 * net.slp.MTU                       largest datagram (1400)
 * net.slp.locale                    language of requests (en)
 * net.slp.agentInfo                 text of the agent-info extension of service requests (none)
 * </pre>
 */
public class SLPConfig
{
  static final int DEFAULT_MTU = 1400;

  private static SLPConfig _slpConfig;

  private final Properties _properties = new Properties();

  private ScopeList _scopes;
  private Vector _daAddresses = new Vector();
  private InetAddress _multicastAddress;
  private InetAddress _broadcastAddress;

  /**
   * Returns the configuration, reading it on the first call.
   *
   * @throws ServiceLocationException if the file cannot be read or a value is malformed.
   */
  public static synchronized SLPConfig getSLPConfig() throws ServiceLocationException
  {
    if (_slpConfig == null)
    {
      Properties properties = new Properties();
      String file = System.getProperty("net.slp.configFile");
      if (file != null)
      {
        try (InputStream in = new FileInputStream(file))
        {
          properties.load(in);
        }
        catch (IOException e)
        {
          throw new ServiceLocationException(ServiceLocationException.INTERNAL_SYSTEM_ERROR, e);
        }
      }
      for (Enumeration e = System.getProperties().propertyNames(); e.hasMoreElements();)
      {
        String name = (String) e.nextElement();
        if (name.startsWith("net.slp."))
        {
          properties.setProperty(name, System.getProperty(name));
        }
      }
      _slpConfig = new SLPConfig(properties);
    }
    return _slpConfig;
  }

  SLPConfig(Properties properties) throws ServiceLocationException
  {
    _properties.putAll(properties);
    try
    {
      _scopes = new ScopeList(get("net.slp.useScopes", "DEFAULT"));
      _multicastAddress = InetAddress.getByName(get("net.slp.multicastAddress", "239.255.255.253"));
      _broadcastAddress = InetAddress.getByName(get("net.slp.broadcastAddress", "255.255.255.255"));
      StringTokenizer tokens = new StringTokenizer(get("net.slp.DAAddresses", ""), ", ");
      while (tokens.hasMoreTokens())
      {
        String entry = tokens.nextToken();
        int colon = entry.lastIndexOf(':');
        int port = colon < 0 ? getPort() : Integer.parseInt(entry.substring(colon + 1));
        String host = colon < 0 ? entry : entry.substring(0, colon);
        _daAddresses.addElement(new DAAddress(null, InetAddress.getByName(host), port));
      }
      // Every number is read once here, so a malformed value is reported now.
      getDAActiveDiscoveryInterval();
      getDADiscoveryTimeouts();
      getMulticastTimeouts();
      getDAReadTimeouts();
      getRandomWaitBound();
      getMulticastMaximumWait();
      getUnicastRequestTimeout();
      getMulticastTTL();
      getMTU();
      getPort();
    }
    catch (IOException | RuntimeException e)
    {
      throw new ServiceLocationException(ServiceLocationException.PARSE_ERROR, e);
    }
  }

  private String get(String name, String defaultValue)
  {
    return _properties.getProperty(name, defaultValue).trim();
  }

  private int getInt(String name, int defaultValue)
  {
    return Integer.parseInt(get(name, String.valueOf(defaultValue)));
  }

  private IntVector getInts(String name, String defaultValue)
  {
    IntVector values = new IntVector();
    StringTokenizer tokens = new StringTokenizer(get(name, defaultValue), ", ");
    while (tokens.hasMoreTokens())
    {
      values.addElement(Integer.parseInt(tokens.nextToken()));
    }
    return values;
  }

  public ScopeList getScopes()
  {
    return _scopes;
  }

  public int getDAActiveDiscoveryInterval()
  {
    return getInt("net.slp.DAActiveDiscoveryInterval", 900) * 1000;
  }

  public int getRandomWaitBound()
  {
    return getInt("net.slp.randomWaitBound", 1000);
  }

  public Locale getLocale()
  {
    return new Locale(get("net.slp.locale", "en"));
  }

  public int getMulticastMaximumWait()
  {
    return getInt("net.slp.multicastMaximumWait", 15000);
  }

  public IntVector getDADiscoveryTimeouts()
  {
    return getInts("net.slp.DADiscoveryTimeouts", "2000,2000,2000,2000,3000,4000");
  }

  public boolean isUsingPassiveDADetection()
  {
    return Boolean.valueOf(get("net.slp.passiveDADetection", "true")).booleanValue();
  }

  public IntVector getDAReadTimeouts()
  {
    return getInts("net.slp.DAReadTimeouts", "2000,3000");
  }

  /**
   * Returns the statically configured DAs as DAAddresses.
   */
  public Enumeration getDAAddressList()
  {
    return _daAddresses.elements();
  }

  public boolean isBroadcastOnly()
  {
    return Boolean.valueOf(get("net.slp.isBroadcastOnly", "false")).booleanValue();
  }

  public InetAddress getBroadcastAddress()
  {
    return _broadcastAddress;
  }

  public InetAddress getMulticastAddress()
  {
    return _multicastAddress;
  }

  public int getPort()
  {
    return getInt("net.slp.port", 427);
  }

  public int getMulticastTTL()
  {
    return getInt("net.slp.multicastTTL", 255);
  }

  public int getMTU()
  {
    return getInt("net.slp.MTU", DEFAULT_MTU);
  }

  public int getUnicastRequestTimeout()
  {
    return getInt("net.slp.unicastRequestTimeout", 5000);
  }

  public IntVector getMulticastTimeouts()
  {
    return getInts("net.slp.multicastTimeouts", "3000,3000,3000,3000,3000");
  }

  public String getAgentInfo()
  {
    return get("net.slp.agentInfo", "");
  }
}
