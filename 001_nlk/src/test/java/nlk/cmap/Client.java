package nlk.cmap;

import core.base.CoreWnd;

import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import nlk.GuiHelper;
import nlk.util.CMapComponent;

/** The client as ./run client starts it, driven through its windows, menus and map canvas. */
class Client extends GuiHelper {

  Client() throws Exception {
  }

  /** Chooses the (enabled) menu item of the window with that label. */
  static void choose(CoreWnd wnd, String item) throws Exception {
    JMenuItem mi = find(wnd.getJMenuBar(), JMenuItem.class, item);
    if (mi == null || !mi.isEnabled())
      throw new AssertionError("no enabled menu item " + item);
    SwingUtilities.invokeAndWait(mi::doClick);
  }

  /** Chooses the menu item and answers the file dialog it opens with file. */
  static void chooseFile(CoreWnd wnd, String item, File file) throws Exception {
    choose(wnd, item);
    JFileChooser fc = window(JFileChooser.class);
    SwingUtilities.invokeAndWait(() -> {
      fc.setSelectedFile(file);
      fc.approveSelection();
    });
  }

  /** File/New Map in the Views window: the new map window. */
  CMapWnd newMap() throws Exception {
    Vector before = windows();
    choose(_views, "New Map");
    return newMapWnd(before);
  }

  static Vector windows() {
    return new Vector(Arrays.asList(Window.getWindows()));
  }

  /** A map window that was not among those before, once it shows. */
  static CMapWnd newMapWnd(Vector before) throws Exception {
    CMapWnd[] found = new CMapWnd[1];
    until(() -> {
      for (Window w : Window.getWindows())
        if (w instanceof CMapWnd && w.isShowing() && !before.contains(w))
          found[0] = (CMapWnd) w;
      return found[0] != null;
    });
    return found[0];
  }

  static void mouse(CMapComponent c, int id, int x, int y, int clicks, int mods) throws Exception {
    SwingUtilities.invokeAndWait(() -> c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(),
        mods | MouseEvent.BUTTON1_DOWN_MASK, x, y, clicks, false, MouseEvent.BUTTON1)));
  }

  static void click(CMapComponent c, int x, int y, int clicks) throws Exception {
    mouse(c, MouseEvent.MOUSE_PRESSED, x, y, clicks, 0);
    mouse(c, MouseEvent.MOUSE_RELEASED, x, y, clicks, 0);
    mouse(c, MouseEvent.MOUSE_CLICKED, x, y, clicks, 0);
  }

  /** A drag with the left button, holding the modifiers (e.g. Ctrl to link). */
  static void drag(CMapComponent c, int x1, int y1, int x2, int y2, int mods) throws Exception {
    mouse(c, MouseEvent.MOUSE_PRESSED, x1, y1, 1, mods);
    mouse(c, MouseEvent.MOUSE_DRAGGED, (x1 + x2) / 2, (y1 + y2) / 2, 0, mods);
    mouse(c, MouseEvent.MOUSE_DRAGGED, x2, y2, 0, mods);
    mouse(c, MouseEvent.MOUSE_RELEASED, x2, y2, 1, mods);
  }

  /** Types the text; '\n' is Enter. */
  static void type(CMapComponent c, String text) throws Exception {
    SwingUtilities.invokeAndWait(() -> {
      for (char ch : text.toCharArray()) {
        int code = (ch == '\n') ? KeyEvent.VK_ENTER : KeyEvent.VK_UNDEFINED;
        c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, code, ch));
        c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, ch));
      }
    });
  }

  static void key(CMapComponent c, int code) throws Exception {
    SwingUtilities.invokeAndWait(() -> c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED,
        System.currentTimeMillis(), 0, code, KeyEvent.CHAR_UNDEFINED)));
  }
}
