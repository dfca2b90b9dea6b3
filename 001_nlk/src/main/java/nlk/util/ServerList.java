package nlk.util;

import java.util.Enumeration;
import java.util.Vector;

import nlk.base.ObjectId;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.serverManager.ServerListManager;

/**
 * The client's view of its places: the map servers of the place list (ServerListManager) by
 * server id. The client start sets the manager.
 */
public class ServerList {

  public static synchronized ServerList getServerList() {
    if (_serverList == null)
      _serverList = new ServerList();
    return _serverList;
  }

  public void setServerListManager(ServerListManager slm) {
    _slm = slm;
  }

  public ServerListManager getServerListManager() {
    return _slm;
  }

  /** The ServerInfos of the map servers (places) of the place list. */
  public Vector getPlacesList() {
    return _slm == null ? new Vector() : _slm.getServerInfos(ServerListManager.CMAP_SERVICE_TYPE);
  }

  /** The place with that server id, or null. */
  public ServerInfo getServerInfo(ObjectId serverId) {
    if (_slm == null || serverId == null)
      return null;
    for (Enumeration e = getPlacesList().elements(); e.hasMoreElements();) {
      ServerInfo si = (ServerInfo) e.nextElement();
      if (serverId.toString().equals(si.getServerId()))
        return si;
    }
    return null;
  }

  private static ServerList _serverList;
  private ServerListManager _slm;
}
