package nlk.event.resourceManager;

import core.event.ModuleEvt;

import nlk.exception.resio.ResioXcp;
import nlk.resio.LockToken;

/**
 * The answer to GetResourceLockEvt: the lock's token, or the _exception with, when another
 * holds the lock, the _lockInfo on that lock.
 */
public class GetResourceLockRepEvt extends ModuleEvt {

  public GetResourceLockRepEvt() {
    super(null);
  }

  public LockInfo getLockInfo() {
    return _lockInfo;
  }

  public LockToken getLockToken() {
    return _lockToken;
  }

  public ResioXcp _exception;
  public LockInfo _lockInfo;
  public LockToken _lockToken;
}
