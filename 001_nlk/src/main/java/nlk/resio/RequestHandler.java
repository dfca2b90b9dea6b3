package nlk.resio;

import edu.uwf.io.CommHelper;
import edu.uwf.io.RequestSender;
import edu.uwf.net.HostConnectionInfo;

import java.io.Serializable;

import nlk.base.ObjectId;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.exception.resio.ResioXcp;
import nlk.util.ServerList;

/**
 * Reaches a service of a place by the place's server id, through the place list (ServerList).
 */
public class RequestHandler {

  /** Read time-out of requests, in milliseconds. */
  public static final int TIMEOUT = 60000;

  /** Opens a connection to a streaming service of the place. */
  public static CommHelper talkToService(ObjectId serverId, String serviceName) throws Exception {
    return RequestSender.talkToService(getHostConnectionInfo(serverId), serviceName, TIMEOUT);
  }

  /** Sends one request object to a service of the place and returns its reply object. */
  public static Object sendServerRequest(ObjectId serverId, String serviceName, Serializable request) throws Exception {
    return RequestSender.sendRequest(getHostConnectionInfo(serverId), serviceName, request, TIMEOUT);
  }

  private static HostConnectionInfo getHostConnectionInfo(ObjectId serverId) throws ResioXcp {
    ServerInfo si = ServerList.getServerList().getServerInfo(serverId);
    if (si == null)
      throw new ResioXcp(ResioXcp.SERVER_NOT_FOUND, String.valueOf(serverId));
    return si.toHostConnectionInfo();
  }
}
