package core.base;

import javax.swing.JPopupMenu;

/** The popup of a window, built by the Core on right-click from what the modules added for its type. */
public class CorePopup extends JPopupMenu {

  CorePopup(Core core, String popupType, CoreWnd wnd) {
    _wnd = wnd;
    _menus = new Menus(core, popupType, this, this);
  }

  /** The window the popup was opened in. */
  public CoreWnd getComponentsWindow() {
    return _wnd;
  }

  public void setMenuItemEnableVote(Module module, String menuSpec, boolean vote) {
    _menus.setVote(module, menuSpec, vote);
  }

  private final CoreWnd _wnd;
  private final Menus _menus;
}
