/*
 * Pairs one place's ServerInfo with the SourceInfo saying how it was found; getKey and
 * getServiceType come from the ServerInfo, and ServerListManager stores entries by those two
 * values.
 */
package nlk.serverManager;

import java.io.Serializable;

import nlk.cmapSrvLoc.ServerInfo;

/**
 * One place of the place list: the server's description and how it was found.
 */
public class ServerEntry implements Serializable {

  private static final long serialVersionUID = -6146526402355021857L;

  public ServerEntry(ServerInfo serverInfo, SourceInfo sourceInfo) {
    _serverInfo = serverInfo;
    _sourceInfo = sourceInfo;
  }

  public ServerInfo getServerInfoRef() {
    return _serverInfo;
  }

  public SourceInfo getSourceInfoRef() {
    return _sourceInfo;
  }

  /**
   * If the ServerInfo's key changes, the entry no longer matches the key it is stored under.
   */
  public String getKey() {
    return _serverInfo.getKey();
  }

  public String getServiceType() {
    return _serverInfo.getServiceType();
  }

  private ServerInfo _serverInfo;
  private SourceInfo _sourceInfo;
}
