package core.event;

import core.base.BaseEvt;
import core.base.CoreWnd;

/** The user asked to close a window; it is still open while the handlers run. */
public class WndClosingEvt extends BaseEvt {

  public WndClosingEvt() {
  }

  public CoreWnd _coreWnd;
}
