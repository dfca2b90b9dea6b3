package edu.uwf.server;

import edu.uwf.io.CommHelper;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * A service hosted by a ServiceHost under getServiceName(). The host hands each connection that
 * names the service to handleRequest; by default it reads one request object, answers it with
 * requestToService and closes. Streaming services override handleRequest.
 */
public abstract class Service {

  public Service() {
  }

  public void handleRequest(CommHelper commHelper, boolean bSocketFromClient) {
    try {
      Serializable request = (Serializable) commHelper.receiveObject();
      commHelper.sendObject(requestToService(request, bSocketFromClient));
    } catch (Exception e) {
      e.printStackTrace();
    }
    commHelper.closeConnection();
  }

  public abstract boolean initService();

  public abstract boolean okToStopService();

  public abstract void restartService();

  /** The type under which the service is registered and advertised, or null for none. */
  public abstract String getServiceType();

  public abstract Hashtable getAttributes();

  public abstract String getServiceName();

  public abstract Serializable requestToService(Serializable data, boolean bSocketFromClient);
}
