package nlk.indexer;

import edu.uwf.utils.AppSettings;

import java.util.Hashtable;
import java.util.Vector;

import nlk.IndexServer.ISRHClient;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.resio.PrivServer;
import nlk.util.ServerList;

/**
 * The index servers this program knows: the one the setting indexserver.hostname ("host" or
 * "host:port") names, else those of service type "indexer" in the place list.
 */
public class FindIndexServers {

  public static final String INDEX_SERVICE_TYPE = "indexer";

  public static synchronized FindIndexServers getInstance() {
    if (_instance == null)
      _instance = new FindIndexServers();
    return _instance;
  }

  public int numIndexServers() {
    return getIndexServers().size();
  }

  /** The index server number which, or null. */
  public ServerInfo getIndexServer(int which) {
    Vector servers = getIndexServers();
    return which < servers.size() ? (ServerInfo) servers.get(which) : null;
  }

  /** The index server that indexes this place (server id and address), or null. */
  public ServerInfo getISForServer(String serverId, String serverIP) {
    return getIndexServer(0);
  }

  private Vector getIndexServers() {
    Vector servers = new Vector();
    // the place's settings, or the client's while it runs without its local place
    AppSettings settings = PrivServer.getAppSettings() != null ? PrivServer.getAppSettings()
                         : SearchMod.getCore() != null ? SearchMod.getCore().getAppSettings() : null;
    String configured = settings == null ? null : (String) settings.get("indexserver.hostname");
    if (configured != null) {
      int colon = configured.indexOf(':');
      String host = colon < 0 ? configured : configured.substring(0, colon);
      int port = colon < 0 ? ISRHClient.DEFAULT_PORT : Integer.parseInt(configured.substring(colon + 1));
      servers.add(new ServerInfo(configured, configured, host, host, port, configured, new Vector(),
                                 INDEX_SERVICE_TYPE, new Hashtable()));
    } else if (ServerList.getServerList().getServerListManager() != null) {
      servers.addAll(ServerList.getServerList().getServerListManager().getServerInfos(INDEX_SERVICE_TYPE));
    }
    return servers;
  }

  private static FindIndexServers _instance;
}
