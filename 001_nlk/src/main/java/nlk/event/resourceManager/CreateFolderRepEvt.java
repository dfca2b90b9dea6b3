package nlk.event.resourceManager;

import core.event.ModuleEvt;

import nlk.base.ResourceInfo;
import nlk.exception.resio.ResioXcp;

/** The answer to CreateFolderEvt: the new folder's _resourceInfo, or the _exception. */
public class CreateFolderRepEvt extends ModuleEvt {

  public CreateFolderRepEvt() {
    super(null);
  }

  public ResourceInfo _resourceInfo;
  public ResioXcp _exception;
}
