package nlk.event.resourceManager;

import core.event.ModuleEvt;

import nlk.base.ResourceInfo;
import nlk.exception.resio.ResioXcp;
import nlk.resio.LockToken;

/** The answer to CreateResourceAndGetLockEvt: the saved _resourceInfo and its lock, or the _exception. */
public class CreateResourceAndGetLockRepEvt extends ModuleEvt {

  public CreateResourceAndGetLockRepEvt() {
    super(null);
  }

  public LockToken getLockToken() {
    return _lockToken;
  }

  public ResourceInfo _resourceInfo;
  public ResioXcp _exception;
  public LockToken _lockToken;
}
