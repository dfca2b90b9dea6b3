package core.base;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;

import javax.swing.JDialog;

/** A dialog over a CoreWnd (which may be null). */
public class CoreDialog extends JDialog {

  public CoreDialog(CoreWnd parent) {
    this(parent, false);
  }

  public CoreDialog(CoreWnd parent, boolean modal) {
    super(parent, modal);
    _parent = parent;
  }

  public CoreDialog(CoreWnd parent, String title, boolean modal) {
    super(parent, title, modal);
    _parent = parent;
  }

  public CoreWnd getParentWnd() {
    return _parent;
  }

  public void centerOnScreen() {
    Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
    setLocation((screen.width - getWidth()) / 2, (screen.height - getHeight()) / 2);
  }

  /** Centers the dialog over its window, or on the screen when it has none. */
  public void centerOnCoreWnd() {
    if (_parent == null) {
      centerOnScreen();
      return;
    }
    Rectangle r = _parent.getBounds();
    setLocation(r.x + (r.width - getWidth()) / 2, r.y + (r.height - getHeight()) / 2);
  }

  protected CoreWnd _parent;
}
