package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;

import nlk.base.ObjectId;
import nlk.resio.LockToken;

/** Asks the resource manager to hand a lock this client holds to another holder, such as a service. */
public class TransferResourceLockEvt extends ModuleEvt {

  public TransferResourceLockEvt() {
    super(null);
  }

  /** The last argument is not needed by the places here. */
  public TransferResourceLockEvt(Module src, LockToken lockToken, ObjectId newHolderId, Object unused) {
    super(src);
    _lockToken = lockToken;
    _newHolderId = newHolderId;
  }

  public LockToken _lockToken;
  public ObjectId _newHolderId;
}
