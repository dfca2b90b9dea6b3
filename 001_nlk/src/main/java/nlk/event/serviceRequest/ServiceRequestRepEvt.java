package nlk.event.serviceRequest;

import core.base.Module;
import core.event.ModuleEvt;

/**
 * The reply of a service of a place to a ServiceRequestEvt; a failed request carries its message.
 */
public class ServiceRequestRepEvt extends ModuleEvt {

  private static final long serialVersionUID = 4675830263471022935L;

  public ServiceRequestRepEvt() {
    super(null);
  }

  public ServiceRequestRepEvt(String msg) {
    super(null);
    _msg = msg;
  }

  public ServiceRequestRepEvt(Module mod) {
    super(mod);
  }

  public String getMessage() {
    return _msg;
  }

  private String _msg;
}
