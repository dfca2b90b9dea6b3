package nlk.event.resourceManager;

import core.event.ModuleEvt;

import nlk.base.ResourceInfo;
import nlk.exception.resio.ResioXcp;

/** The answer to CopyResourceEvt: the copy's _resourceInfo, or the _exception. */
public class CopyResourceRepEvt extends ModuleEvt {

  public CopyResourceRepEvt() {
    super(null);
  }

  public ResourceInfo _resourceInfo;
  public ResioXcp _exception;
}
