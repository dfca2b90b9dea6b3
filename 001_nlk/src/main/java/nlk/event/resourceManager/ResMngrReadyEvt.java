package nlk.event.resourceManager;

import core.event.ModuleEvt;

/** Posted once by the resource manager when its places can be used. */
public class ResMngrReadyEvt extends ModuleEvt {

  public ResMngrReadyEvt() {
    super(null);
  }
}
