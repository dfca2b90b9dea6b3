package core.event;

import core.base.BaseEvt;
import core.base.CorePopup;

/** A popup is about to be shown; its handlers run first and may change the items' votes. */
public class PopupOpeningEvt extends BaseEvt {

  public PopupOpeningEvt() {
  }

  public CorePopup _corePopup;
}
