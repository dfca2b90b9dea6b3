package core.event;

import core.base.BaseEvt;
import core.base.CoreWnd;

/** A window's title has changed. */
public class WndTitleChangedEvt extends BaseEvt {

  public WndTitleChangedEvt() {
  }

  public CoreWnd _coreWnd;
}
