package nlk.IndexServer;

import edu.uwf.exception.GenericXcp;
import edu.uwf.io.CommHelper;
import edu.uwf.io.RequestSender;
import edu.uwf.net.HostConnectionInfo;

import java.util.Vector;

import nlk.base.ObjectId;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.indexer.ResultListener;
import nlk.indexer.SearchResult;

/**
 * The client of an index server. Each request is one connection: a line naming the request, then
 * its arguments as one object; the server answers with objects. "PING" is answered "OK", "LIST"
 * with the Vector of the server ids whose places the index server indexes, "QUERY" (query, first
 * hit, number of hits; 0 for all) with SearchResults ending with one named "finalResult", and
 * "CHANGES" (server id, the bytes of an IndexChangeTracker queue) with the number of changes taken.
 */
public class ISRHClient {

  public static final int DEFAULT_PORT = 4460;

  /** Read time-out of requests, in milliseconds. */
  static final int TIMEOUT = 30000;

  public ISRHClient(ServerInfo si) {
    _isHost = si.getIPAddress();
    _port = si.getPortNumber();
  }

  /** The index server at "host" or "host:port", as the place serverId is configured to use it. */
  public ISRHClient(String host, ObjectId serverId) {
    int colon = host.indexOf(':');
    _isHost = colon < 0 ? host : host.substring(0, colon);
    _port = colon < 0 ? DEFAULT_PORT : Integer.parseInt(host.substring(colon + 1));
  }

  /** Checks that the index server answers. */
  public void init() {
    try {
      _connected = "OK".equals(request("PING", null));
    } catch (GenericXcp e) {
      _connected = false;
    }
  }

  public boolean connected() {
    return _connected;
  }

  public Vector indexContainsList() throws GenericXcp {
    return (Vector) request("LIST", null);
  }

  /** Streams all results of the query to rl; returns their number. */
  public int socketQuery(String query, ResultListener rl) throws GenericXcp {
    return query(query, rl, 0, 0).size();
  }

  public Vector query(String query) throws GenericXcp {
    return query(query, null, 0, 0);
  }

  /**
   * The results of the query after the first start hits, at most max (0: all). Each result,
   * the closing "finalResult" included, also goes to rl when it is not null.
   */
  public Vector query(String query, ResultListener rl, int start, int max) throws GenericXcp {
    Vector results = new Vector();
    CommHelper ch = open("QUERY");
    try {
      ch.sendObject(new Object[] {query, Integer.valueOf(start), Integer.valueOf(max)});
      while (true) {
        SearchResult r = (SearchResult) ch.receiveObject();
        if (rl != null)
          rl.addResult(r);
        if ("finalResult".equals(r.getName()))
          return results;
        results.add(r);
      }
    } catch (Exception e) {
      throw new GenericXcp(e);
    } finally {
      ch.closeConnection();
    }
  }

  /** Sends the changes of the place serverId that a tracker's queue holds; true when they were taken. */
  public boolean sendChanges(ObjectId serverId, byte[] queue) throws GenericXcp {
    return request("CHANGES", new Object[] {serverId.toString(), queue}) instanceof Integer;
  }

  private Object request(String name, Object args) throws GenericXcp {
    CommHelper ch = open(name);
    try {
      if (args != null)
        ch.sendObject(args);
      return ch.receiveObject();
    } catch (Exception e) {
      throw new GenericXcp(e);
    } finally {
      ch.closeConnection();
    }
  }

  private CommHelper open(String request) throws GenericXcp {
    try {
      return RequestSender.talkToService(new HostConnectionInfo(_isHost, _port, 0, "normal"), request, TIMEOUT);
    } catch (Exception e) {
      throw new GenericXcp(e);
    }
  }

  public String _isHost;
  private final int _port;
  private boolean _connected;
}
