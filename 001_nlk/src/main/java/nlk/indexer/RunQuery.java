package nlk.indexer;

import java.util.Enumeration;
import java.util.Vector;

import nlk.cmapSrvLoc.ServerInfo;

/**
 * Runs a query on every place that no index server covers (CMQuery.getPrivateServers), each
 * place's results also going to the listener.
 */
public class RunQuery {

  public RunQuery(String query, ResultListener rl) {
    _query = query;
    _rl = rl;
  }

  /**
   * The results of all those places, found through their IndexChangeService with the accounts
   * the user gave for each. getMostRecent has no effect: places answer with all their hits.
   */
  public Vector searchPrivateServers(Vector acl, boolean getMostRecent) {
    Vector results = new Vector();
    if (_query.equals("") || _query.equals("*"))
      return results;
    Vector servers = CMQuery.getPrivateServers();
    for (Enumeration e = servers == null ? null : servers.elements(); e != null && e.hasMoreElements();) {
      Vector found = new Vector();
      CMQuery.searchServer(((ServerInfo) e.nextElement()).getServerId(), _query, found);
      if (_rl != null)
        _rl.addResult(found);
      results.addAll(found);
    }
    return results;
  }

  private final String _query;
  private final ResultListener _rl;
}
