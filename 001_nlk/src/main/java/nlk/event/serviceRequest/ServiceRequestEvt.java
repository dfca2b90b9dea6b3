package nlk.event.serviceRequest;

import core.base.Module;
import core.event.ModuleEvt;
import core.util.ProgressReporter;

import java.util.Hashtable;

import nlk.base.ObjectId;

/**
 * A request to a service of a place (sent with RequestHandler.sendServerRequest): the place's
 * server id, the service's name and its data by key. The request name, the module to reply to, the
 * reply prototype and the progress reporter are not kept: no service reads them.
 */
public class ServiceRequestEvt extends ModuleEvt {

  private static final long serialVersionUID = -5301687250142331853L;

  public ServiceRequestEvt() {
    super(null);
  }

  public ServiceRequestEvt(ServiceRequestRepEvt repEvt, Module repTo, ObjectId serverId, String serviceName,
                           String requestName, ProgressReporter progressReporter) {
    super(repTo);
    _serverId = serverId;
    _serviceName = serviceName;
  }

  public ObjectId getServerId() {
    return _serverId;
  }

  public String getServiceName() {
    return _serviceName;
  }

  public void put(String key, Object value) {
    _data.put(key, value);
  }

  public Object get(String key) {
    return _data.get(key);
  }

  private ObjectId _serverId;
  private String _serviceName;
  private final Hashtable _data = new Hashtable();
}
