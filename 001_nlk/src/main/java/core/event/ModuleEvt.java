package core.event;

import core.base.BaseEvt;
import core.base.Module;

/**
 * An event one module posts to the others through the Core. A reply names the event it answers
 * (getOriginatingEvt) and the module that made it (getOriginatingModule).
 */
public class ModuleEvt extends BaseEvt {

  public ModuleEvt(Module src) {
    _originatingModule = src;
  }

  /** The module given to the constructor, or null. */
  public Module getOriginatingModule() {
    return _originatingModule;
  }

  /** The event this one replies to, or null when it is not a reply. */
  public ModuleEvt getOriginatingEvt() {
    return _originatingEvt;
  }

  /**
   * Links rep to this event and posts it through the Core that delivered this event, interceptors
   * included. A failure of rep's handlers is printed, not thrown.
   */
  public void reply(ModuleEvt rep) {
    rep._originatingEvt = this;
    try {
      getPostingCore().postModuleEvt(rep);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  private static final long serialVersionUID = 1L;
  private transient Module _originatingModule;
  private transient ModuleEvt _originatingEvt;
}
