package nlk.event.resourceManager;

import core.event.ModuleEvt;

import nlk.base.ResourceInfo;
import nlk.exception.resio.ResioXcp;

/** The answer to SaveResourceEvt: the saved _resourceInfo, or the _exception. */
public class SaveResourceRepEvt extends ModuleEvt {

  public SaveResourceRepEvt() {
    super(null);
  }

  public ResourceInfo _resourceInfo;
  public ResioXcp _exception;
}
