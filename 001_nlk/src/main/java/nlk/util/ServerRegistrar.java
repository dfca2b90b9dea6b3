package nlk.util;

import java.util.Enumeration;
import java.util.Vector;

import nlk.cmapSrvLoc.ServerInfo;

/**
 * The services this host offers, as ServerInfo objects. The server start registers its services
 * here; PingService answers "type://param" requests from it.
 */
public class ServerRegistrar {

  public static String createServicesRequest(String type, String param) {
    return type + "://" + param;
  }

  /** The registered services whose type is the request's type; never null. */
  public static Vector getRequestedServices(String servicesRequest) {
    int sep = servicesRequest.indexOf("://");
    String type = sep < 0 ? servicesRequest : servicesRequest.substring(0, sep);
    Vector result = new Vector();
    synchronized (_services) {
      for (Enumeration e = _services.elements(); e.hasMoreElements();) {
        ServerInfo si = (ServerInfo) e.nextElement();
        if (type.equalsIgnoreCase(si.getServiceType()))
          result.addElement(si);
      }
    }
    return result;
  }

  public static void register(ServerInfo serverInfo) {
    synchronized (_services) {
      unregister(serverInfo);
      _services.addElement(serverInfo);
    }
  }

  public static void unregister(ServerInfo serverInfo) {
    synchronized (_services) {
      for (int i = _services.size() - 1; i >= 0; i--) {
        ServerInfo si = (ServerInfo) _services.elementAt(i);
        if (si.getKey().equals(serverInfo.getKey()) && si.getServiceType().equals(serverInfo.getServiceType()))
          _services.removeElementAt(i);
      }
    }
  }

  private static final Vector _services = new Vector();
}
