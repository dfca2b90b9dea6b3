package nlk.event.resourceManager;

import core.event.ModuleEvt;

import nlk.base.ResourceInfo;
import nlk.exception.resio.ResioXcp;

/** The answer to GetResourceInfoEvt: _resourceInfo, or the _exception. */
public class GetResourceInfoRepEvt extends ModuleEvt {

  public GetResourceInfoRepEvt() {
    super(null);
  }

  public ResourceInfo _resourceInfo;
  public ResioXcp _exception;
}
