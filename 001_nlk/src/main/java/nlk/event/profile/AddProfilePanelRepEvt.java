package nlk.event.profile;

import core.base.Module;
import core.event.ModuleEvt;

/** The profile module's answer to AddProfilePanelEvt; _exception is null when the panel was added. */
public class AddProfilePanelRepEvt extends ModuleEvt {

  public AddProfilePanelRepEvt(Module src, Exception exception) {
    super(src);
    _exception = exception;
  }

  public Exception _exception;
}
