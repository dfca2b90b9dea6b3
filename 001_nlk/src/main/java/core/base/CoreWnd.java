package core.base;

import core.event.WndTitleChangedEvt;

import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JMenuBar;

/**
 * A window of a named type ("FolderBrowserWnd", "CMapWnd", ...). Its menu bar holds what the
 * modules added for its type; right-click in it opens the popup of type getContainerType()+"Popup".
 * Closing it fires WndClosingEvt, then WndClosedEvt; setTitle fires WndTitleChangedEvt.
 */
public class CoreWnd extends JFrame {

  public CoreWnd(Core core, String type) {
    _core = core;
    _type = type;
    JMenuBar menuBar = new JMenuBar();
    _menus = new Menus(core, type, this, menuBar);
    setJMenuBar(menuBar);
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    addWindowListener(new WindowAdapter() {
      public void windowOpened(WindowEvent e) {
        _core.wndOpened(CoreWnd.this);
      }

      public void windowClosing(WindowEvent e) {
        _core.wndClosing(CoreWnd.this);
      }

      public void windowClosed(WindowEvent e) {
        _core.wndClosed(CoreWnd.this);
      }
    });
  }

  public String getContainerType() {
    return _type;
  }

  /** Shows the window, within the restricted area if one was set, and counts it among the open windows. */
  public void openWindow() {
    if (getWidth() == 0 && getHeight() == 0)
      pack();
    if (_restrictedArea != null) {
      Rectangle r = getBounds();
      setSize(Math.min(r.width, _restrictedArea.width), Math.min(r.height, _restrictedArea.height));
    }
    _core.wndOpened(this);
    setVisible(true);
  }

  /** When on, the window's size is limited to area when it opens. */
  public void restrictSizeToVisibleAreaOnOpen(boolean on, Rectangle area) {
    _restrictedArea = on ? area : null;
  }

  public void setMenuItemEnableVote(Module module, String menuSpec, boolean vote) {
    _menus.setVote(module, menuSpec, vote);
  }

  public boolean getMenuItemEnableVote(Module module, String menuSpec) {
    return _menus.getVote(module, menuSpec);
  }

  public Frame getDialogParentFrame() {
    return this;
  }

  public void setTitle(String title) {
    super.setTitle(title);
    if (_core != null) {
      WndTitleChangedEvt evt = new WndTitleChangedEvt();
      evt._coreWnd = this;
      _core.fireWndEvt(_type, evt);
    }
  }

  final Core _core;
  private final String _type;
  private final Menus _menus;
  private Rectangle _restrictedArea;
}
