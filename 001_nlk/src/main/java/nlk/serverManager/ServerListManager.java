package nlk.serverManager;

import edu.uwf.io.RequestSender;
import edu.uwf.utils.AppSettings;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import nlk.base.ServerId;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.resio.Config;

import us.quadenia.slp.DAInfo;
import us.quadenia.slp.ServiceLocationAttribute;
import us.quadenia.slp.ServiceType;
import us.quadenia.slp.ServiceURL;
import us.quadenia.slp.misc.DAAddress;
import us.quadenia.slp.ua.UserAgent;

/**
 * The client's list of places (map servers and other services), per service type and keyed by
 * ServerInfo.getKey(). It is seeded from places.txt (DefaultList) and from the user-added places
 * in the setting private.server.list, pings every place with the pinger tasks every
 * ping.timer.delay seconds, runs SLP location (LocationTask) every location.timer.delay seconds
 * when use.slp is true, and tells its listeners of every change.
 */
public class ServerListManager {

  public static final String CMAP_SERVICE_TYPE = "cmapV3";

  public ServerListManager(AppSettings settings) {
    _settings = settings;
    RequestSender.setAppSettings(settings);  // places in "pki" mode are reached with its PKI settings
  }

  public static void log(String msg) {
    if (DEBUG)
      System.out.println("ServerListManager: " + msg);
  }

  /** Seeds the list and starts the periodic pings and location. */
  public void start() {
    _pool = Executors.newScheduledThreadPool(4, r -> {
      Thread t = new Thread(r, "ServerListManager");
      t.setDaemon(true);
      return t;
    });
    for (Enumeration e = DefaultList.getDefaultListOfServers(CMAP_SERVICE_TYPE); e.hasMoreElements();)
      addServerEntry((ServerEntry) e.nextElement());
    String privateList = getSetting(Config.PRIVATE_SERVER_LIST_KEY, "");
    for (StringTokenizer st = new StringTokenizer(privateList, ","); st.hasMoreTokens();) {
      String[] hp = st.nextToken().trim().split(":");
      if (hp.length == 3)
        addServerEntry(createUserAddedEntry(hp[0], Integer.parseInt(hp[1]), Integer.parseInt(hp[2])));
    }
    int pingDelay = Integer.parseInt(getSetting(Config.PING_TIMER_DELAY, "300"));
    _pool.scheduleWithFixedDelay(this::pingAll, 0, pingDelay, TimeUnit.SECONDS);
    int locationDelay = Integer.parseInt(getSetting(Config.LOCATION_TIMER_DELAY, "600"));
    _pool.scheduleWithFixedDelay(this::locate, 0, locationDelay, TimeUnit.SECONDS);
  }

  public void stop() {
    if (_pool != null)
      _pool.shutdownNow();
  }

  /**
   * Adds a place by address, as the places dialog does; it is kept in private.server.list and
   * pinged at once.
   */
  public ServerEntry addPrivateServer(String host, int port, int webserverPort) {
    ServerEntry se = createUserAddedEntry(host, port, webserverPort);
    String list = getSetting(Config.PRIVATE_SERVER_LIST_KEY, "");
    String item = host + ":" + port + ":" + webserverPort;
    if (!("," + list + ",").contains("," + item + ","))
      _settings.put(Config.PRIVATE_SERVER_LIST_KEY, list.length() == 0 ? item : list + "," + item);
    addServer(se);
    return se;
  }

  private ServerEntry createUserAddedEntry(String host, int port, int webserverPort) {
    Hashtable attributes = new Hashtable();
    attributes.put("webserverPortNumber", String.valueOf(webserverPort));
    ServerInfo si = new ServerInfo(host, host, host, host, port, new ServerId().toString(), new Vector(),
                                   CMAP_SERVICE_TYPE, attributes);
    SourceInfo source = new SourceInfo();
    source.setFoundViaUserAdded(true);
    return new ServerEntry(si, source);
  }

  /** No part of the client takes it offline, so its tasks always run. */
  public boolean isOffline() {
    return false;
  }

  public boolean isLocationEnabled() {
    return "true".equalsIgnoreCase(getSetting(Config.USE_SLP_KEY, Config.USE_SLP_DEFAULT));
  }

  public void addChangeListener(ChangeListener l) {
    _listeners.add(l);
  }

  /** The places of a service type, in the order they were added. */
  public Vector getServerInfos(String serviceType) {
    Vector result = new Vector();
    for (Enumeration e = getCachedListOfServerEntries(serviceType); e.hasMoreElements();)
      result.addElement(((ServerEntry) e.nextElement()).getServerInfoRef());
    return result;
  }

  public Enumeration getCachedListOfServerEntries(String serviceType) {
    synchronized (_lists) {
      return new Vector(table(serviceType).values()).elements();
    }
  }

  public ServerEntry getServerEntry(String serviceType, String key) {
    synchronized (_lists) {
      return (ServerEntry) table(serviceType).get(key);
    }
  }

  public boolean containsServer(String serviceType, String key) {
    return getServerEntry(serviceType, key) != null;
  }

  public void addServerEntry(ServerEntry se) {
    synchronized (_lists) {
      table(se.getServiceType()).put(se.getKey(), se);
    }
    fireChanged();
  }

  public void removeServerEntry(ServerEntry se, boolean notify) {
    synchronized (_lists) {
      table(se.getServiceType()).remove(se.getKey());
    }
    if (notify)
      fireChanged();
  }

  /** Adds a place and pings it. */
  public void addServer(ServerEntry se) {
    addServerEntry(se);
    executeOnThreadPool(createPingerTask(se));
  }

  /** Pings a place again. */
  public void updateServer(ServerEntry se) {
    ServerEntry current = getServerEntry(se.getServiceType(), se.getKey());
    executeOnThreadPool(createPingerTask(current == null ? se : current));
  }

  /** Replaces the description of a place with a fresher one; returns its key. */
  public String updateServerInfo(String serviceType, String key, ServerInfo sInfo) {
    synchronized (_lists) {
      Map t = table(serviceType);
      ServerEntry old = (ServerEntry) t.remove(key);
      SourceInfo source = old == null ? new SourceInfo() : old.getSourceInfoRef();
      if (old != null) {
        sInfo.setStatus(old.getServerInfoRef().getStatus());
        sInfo.setLastResponseTime(old.getServerInfoRef().getLastResponseTime());
      }
      t.put(sInfo.getKey(), new ServerEntry(sInfo, source));
    }
    fireChanged();
    return sInfo.getKey();
  }

  public void updateServerStatus(String serviceType, String key, String status) {
    updateServerStatus(serviceType, key, status, false);
  }

  public void updateServerStatus(String serviceType, String key, String status, boolean refreshing) {
    ServerEntry se = getServerEntry(serviceType, key);
    if (se != null && !status.equals(se.getServerInfoRef().getStatus())) {
      se.getServerInfoRef().setStatus(status);
      fireChanged();
    }
  }

  public void updateLastResponseTime(String serviceType, String key, long millis) {
    ServerEntry se = getServerEntry(serviceType, key);
    if (se != null) {
      se.getServerInfoRef().setLastResponseTime(millis);
      fireChanged();
    }
  }

  public void executeOnThreadPool(Runnable task) {
    if (_pool != null && !_pool.isShutdown())
      _pool.execute(task);
  }

  /**
   * Gives the description of a located server as this client should use it. A server on this
   * machine is reached through the loopback address.
   */
  public ServerInfo checkForLocalServerInfo(ServerInfo sInfo) {
    try {
      if (java.net.NetworkInterface.getByInetAddress(java.net.InetAddress.getByName(sInfo.getRegIPAddress())) != null)
        sInfo.setValidIpAddr("127.0.0.1");
    } catch (Exception e) {
      // not resolvable here: keep it as it is
    }
    return sInfo;
  }

  /**
   * The servers of a type that SLP location finds (see LocationTask): those answering the user
   * agent's request, then those each known DA holds, which carry that DA's address.
   */
  public Enumeration getListOfServers(String serviceType) throws Exception {
    UserAgent ua = UserAgent.getUserAgent();
    ServiceType type = new ServiceType("service:" + serviceType);
    Vector result = new Vector();
    addServerInfos(result, ua, serviceType, ua.findServices(type, null, ""), null);
    for (Enumeration das = ua.getListOfDAs(); das.hasMoreElements();) {
      DAAddress da = ((DAInfo) das.nextElement()).getDAAddress();
      addServerInfos(result, ua, serviceType, ua.findServices(type, null, "", da), da);
    }
    return result.elements();
  }

  /** Adds a ServerInfo for each service URL, keyed by the URL and with the URL's attributes. */
  private void addServerInfos(Vector result, UserAgent ua, String serviceType, Enumeration urls, DAAddress da)
      throws Exception {
    while (urls.hasMoreElements()) {
      ServiceURL url = (ServiceURL) urls.nextElement();
      Hashtable attributes = new Hashtable();
      for (Enumeration e = ua.findAttributes(url, null, null); e.hasMoreElements();) {
        ServiceLocationAttribute attr = (ServiceLocationAttribute) e.nextElement();
        if (attr.getValues().size() > 0)
          attributes.put(attr.getId(), attr.getValues().elementAt(0).toString());
      }
      String[] hostPort = url.toString().split("://", 2)[1].split("[/;]")[0].split(":");
      int port = Integer.parseInt(hostPort.length > 1 ? hostPort[1] : Config.SERVER_PORT_DEFAULT);
      ServerInfo si = new ServerInfo(url.toString(), hostPort[0], hostPort[0], hostPort[0], port, url.toString(),
                                     new Vector(), serviceType, attributes);
      si.setDaAddress(da);
      result.addElement(si);
    }
  }

  private void pingAll() {
    for (Enumeration types = new Vector(_lists.keySet()).elements(); types.hasMoreElements();) {
      for (Enumeration e = getCachedListOfServerEntries((String) types.nextElement()); e.hasMoreElements();)
        executeOnThreadPool(createPingerTask((ServerEntry) e.nextElement()));
    }
  }

  private void locate() {
    executeOnThreadPool(new LocationTask(this, CMAP_SERVICE_TYPE, false));
  }

  private PingerTask createPingerTask(ServerEntry se) {
    if (!CMAP_SERVICE_TYPE.equals(se.getServiceType()))
      return new DefaultPingerTask(this, se, PING_TIMEOUTS);
    if (se.getSourceInfoRef().isFoundViaUserAdded())
      return new PrivateCmapServerPingerTask(this, se, PING_TIMEOUTS);
    return new CmapServerPingerTask(this, se, PING_TIMEOUTS);
  }

  private Map table(String serviceType) {
    Map t = (Map) _lists.get(serviceType);
    if (t == null) {
      t = new LinkedHashMap();
      _lists.put(serviceType, t);
    }
    return t;
  }

  private String getSetting(String key, String dflt) {
    Object v = _settings == null ? null : _settings.get(key);
    return v == null ? dflt : v.toString();
  }

  private void fireChanged() {
    ChangeEvent evt = new ChangeEvent(this);
    for (Object l : _listeners.toArray())
      ((ChangeListener) l).stateChanged(evt);
  }

  private static final boolean DEBUG = false;
  private static final int[] PING_TIMEOUTS = {3000, 6000, 12000};

  private final AppSettings _settings;
  private final Hashtable _lists = new Hashtable();
  private final Vector _listeners = new Vector();
  private ScheduledExecutorService _pool;
}
