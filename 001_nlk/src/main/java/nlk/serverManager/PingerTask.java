package nlk.serverManager;

import nlk.serverManager.util.Task;

/**
 * Checks whether the server of one place list entry is up, trying the time-outs of tsArray in
 * turn, and reports to the manager.
 */
public abstract class PingerTask extends Task {

  public PingerTask(ServerListManager slm, ServerEntry se, int[] tsArray) {
    super(se.getServiceType());
    _slm = slm;
    _se = se;
    _tsArray = tsArray;
  }

  /** True when the user asked for this ping (a refresh), which replaces a running one; no part of the client asks. */
  public boolean isRefreshing() {
    return false;
  }

  public abstract void run();

  protected ServerListManager _slm;
  protected ServerEntry _se;
  protected int[] _tsArray;
}
