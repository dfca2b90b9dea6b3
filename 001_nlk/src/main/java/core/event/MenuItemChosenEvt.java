package core.event;

import core.base.BaseEvt;

/** A menu item was chosen in a window (a CoreWnd) or a popup (a CorePopup). */
public class MenuItemChosenEvt extends BaseEvt {

  public MenuItemChosenEvt() {
  }

  /** The CoreWnd or CorePopup that holds the item. */
  public Object menuContainer;

  /** The item's path, e.g. "File/Add...". */
  public String menuSpec;
}
