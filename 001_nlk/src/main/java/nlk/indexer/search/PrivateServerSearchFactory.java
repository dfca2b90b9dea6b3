/*
 * Builds one PrivateServerSearchWorker for each private server listed by
 * CMQuery.getPrivateServers, once, in the constructor, and hands them out through getElements. It
 * also owns the static _oldServers table that the workers read and write to choose their search
 * method.
 */
package nlk.indexer.search;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import nlk.cmapSrvLoc.ServerInfo;
import nlk.indexer.CMQuery;
import nlk.indexer.SearchSpec;

public class PrivateServerSearchFactory {
  Vector _psList;
  /**
   * Only whether a key is present matters; the key is the argument plus "-os". Because the table
   * is static, a mark stays for the life of the process and is shared by every factory and worker.
   */
  public static Hashtable _oldServers = new Hashtable();

  public static boolean getSearchOldServer(String sid) {
    if (_oldServers.get(sid + "-os") != null) {
      return true;
    }
    return false;
  }

  public static void setSearchOldServer(String sid) {
    _oldServers.put(sid + "-os", "true");
  }

  public PrivateServerSearchFactory(Search search, String query) {
    _psList = getPrivateServers(search, query);
  }

  public Enumeration getElements() {
    return _psList.elements();
  }

  private Vector getPrivateServers(Search sch, String query) {
    SearchSpec searchSpec;
    Vector result = new Vector();
    ServerInfo serverInfo;
    PrivateServerSearchWorker worker;
    String sid;

    // An empty or "*" query gets no workers. query must not be null.
    if (query.equals("") || query.equals("*")) {
      return result;
    }

    searchSpec = sch.searchSpec;

    try {
      Vector serverInfoList = CMQuery.getPrivateServers();
      if (serverInfoList != null) {
        for (Enumeration e = serverInfoList.elements(); e.hasMoreElements();) {
          serverInfo = (ServerInfo) e.nextElement();
          sid = serverInfo.getServerId().toString();

          // Skip servers outside the selected locations when the search is restricted
          if (searchSpec.restrictSelected == true &&
            (searchSpec.restrictSelected == false ||
            searchSpec.restrictedLocations.contains(sid) != true)) {
            continue;
          } else {
            System.out.println(
              "Creating a private search worker for " +
              serverInfo.getServerName());
          }
          worker = new PrivateServerSearchWorker(sch, query, serverInfo.getServerName());
          // The worker's name becomes the server name plus " Search Worker", and this name is the
          // key for the old-server marks and the hit counters.
          worker.setSiteName(serverInfo.getServerName() + " Search Worker");
          worker.setSid(sid);
          result.add(worker);
        }
      }
    } catch (Throwable ex) {
      // Any Throwable ends the loop, but the workers already added are still returned.
      System.out.println("Caught a problem trying to get private servers. Skipping them.");
    }

    return result;
  }
}
