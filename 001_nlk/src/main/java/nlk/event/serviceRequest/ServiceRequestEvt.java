package nlk.event.serviceRequest;

import core.base.Module;
import core.event.ModuleEvt;
import core.util.ProgressReporter;

import java.util.Hashtable;

import nlk.base.ObjectId;

/**
 * A request to a service of a place (sent with RequestHandler.sendServerRequest): the place's
 * server id, the service's name, the request's name and its data by key. The module to reply to,
 * the reply prototype and the progress reporter stay on the client.
 */
public class ServiceRequestEvt extends ModuleEvt {

  private static final long serialVersionUID = -5301687250142331853L;

  public ServiceRequestEvt() {
    super(null);
  }

  public ServiceRequestEvt(ServiceRequestRepEvt repEvt, Module repTo, ObjectId serverId, String serviceName,
                           String requestName, ProgressReporter progressReporter) {
    super(repTo);
    _repEvt = repEvt;
    _repTo = repTo;
    _serverId = serverId;
    _serviceName = serviceName;
    _requestName = requestName;
    _progressReporter = progressReporter;
  }

  public ObjectId getServerId() {
    return _serverId;
  }

  public String getServiceName() {
    return _serviceName;
  }

  public String getRequestName() {
    return _requestName;
  }

  public ServiceRequestRepEvt getReplyEvt() {
    return _repEvt;
  }

  public Module getReplyTo() {
    return _repTo;
  }

  public ProgressReporter getProgressReporter() {
    return _progressReporter;
  }

  public void put(String key, Object value) {
    _data.put(key, value);
  }

  public Object get(String key) {
    return _data.get(key);
  }

  private ObjectId _serverId;
  private String _serviceName;
  private String _requestName;
  private final Hashtable _data = new Hashtable();
  private transient ServiceRequestRepEvt _repEvt;
  private transient Module _repTo;
  private transient ProgressReporter _progressReporter;
}
