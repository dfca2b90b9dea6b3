package core.event;

import core.base.BaseEvt;
import core.base.CoreWnd;

/** A window has closed. */
public class WndClosedEvt extends BaseEvt {

  public WndClosedEvt() {
  }

  public CoreWnd _coreWnd;
}
