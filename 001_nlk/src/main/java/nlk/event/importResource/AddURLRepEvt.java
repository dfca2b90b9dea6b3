package nlk.event.importResource;

import core.base.Module;
import core.event.ModuleEvt;

import nlk.base.ResourceInfo;
import nlk.exception.resio.ResioXcp;

/** The answer to AddURLEvt: the saved web address's _resourceInfo, or the _exception. */
public class AddURLRepEvt extends ModuleEvt {

  public AddURLRepEvt(Module src) {
    super(src);
  }

  public ResourceInfo _resourceInfo;
  public ResioXcp _exception;
}
