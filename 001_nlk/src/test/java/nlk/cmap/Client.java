package nlk.cmap;

import static org.junit.Assert.*;

import core.base.Core;
import core.base.CoreWnd;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import edu.uwf.utils.AppSettings;

import nlk.Main;
import nlk.resio.PrivServer;
import nlk.refactor.RefactorMod;
import nlk.util.CMapComponent;

/** The client as ./run client starts it, driven through its windows, menus and canvas. */
class Client {

  /** Starts the client in a new folder and finds its Views window. */
  Client() throws Exception {
    _dir = Files.createTempDirectory("client").toFile();
    Main.main(new String[] {_dir.getPath()});
    _core = RefactorMod.getRefactorMod()._core;
    _views = (CoreWnd) waitForWindow("FolderBrowserWnd", null);
    if (PrivServer.getPrivServer() == null)
      new PrivServer((AppSettings) _core.getAppSettings(), _dir.getPath(), false);
  }

  /** Disposes every window the client opened (closing the last would end the program). */
  void stop() {
    Window[] all = Window.getWindows();
    for (int i = 0; i < all.length; i++)
      all[i].dispose();
  }

  /** A shown window of the type, other than not, waiting for it to open. */
  static Window waitForWindow(String type, Window not) throws Exception {
    for (int i = 0; i < 200; i++) {
      Window[] all = Window.getWindows();
      for (int j = 0; j < all.length; j++)
        if (all[j] != not && all[j].isShowing() && (type.equals(all[j].getClass().getSimpleName())
            || all[j] instanceof CoreWnd && type.equals(((CoreWnd) all[j]).getContainerType())))
          return all[j];
      Thread.sleep(50);
    }
    throw new AssertionError("no window " + type);
  }

  /** Chooses a menu item by its labels, e.g. choose(wnd, "File", "New Map"). */
  static void choose(CoreWnd wnd, String menu, String item) throws Exception {
    JMenuBar bar = wnd.getJMenuBar();
    for (int i = 0; i < bar.getMenuCount(); i++) {
      JMenu m = bar.getMenu(i);
      for (int j = 0; m.getText().equals(menu) && j < m.getItemCount(); j++)
        if (m.getItem(j) != null && m.getItem(j).getText().equals(item)) {
          final JMenuItem mi = m.getItem(j);
          assertTrue(item + " is enabled", mi.isEnabled());
          onEdt(new Runnable() {
            public void run() {
              mi.doClick();
            }
          });
          return;
        }
    }
    throw new AssertionError("no menu item " + menu + "/" + item);
  }

  /** Chooses the menu item and answers the file dialog it opens with file. */
  static void chooseFile(CoreWnd wnd, String menu, String item, final File file) throws Exception {
    choose(wnd, menu, item);
    for (int i = 0; i < 200; i++) {
      Window[] all = Window.getWindows();
      for (int j = 0; j < all.length; j++) {
        final JFileChooser fc = all[j].isShowing() ? (JFileChooser) find((Container) all[j], JFileChooser.class) : null;
        if (fc != null) {
          onEdt(new Runnable() {
            public void run() {
              fc.setSelectedFile(file);
              fc.approveSelection();
            }
          });
          return;
        }
      }
      Thread.sleep(50);
    }
    throw new AssertionError("no file dialog");
  }

  static Component find(Container c, Class type) {
    for (int i = 0; i < c.getComponentCount(); i++) {
      Component child = c.getComponent(i);
      if (type.isInstance(child))
        return child;
      if (child instanceof Container && find((Container) child, type) != null)
        return find((Container) child, type);
    }
    return null;
  }

  /** File/New Map in the Views window: the new map window. */
  CMapWnd newMap() throws Exception {
    Vector before = windows();
    choose(_views, "File", "New Map");
    return newMapWnd(before);
  }

  static Vector windows() {
    return new Vector(java.util.Arrays.asList(Window.getWindows()));
  }

  /** A map window that was not among those before, waiting for it to show. */
  static CMapWnd newMapWnd(Vector before) throws Exception {
    for (int i = 0; i < 200; i++) {
      Window[] all = Window.getWindows();
      for (int j = 0; j < all.length; j++)
        if (all[j] instanceof CMapWnd && all[j].isShowing() && !before.contains(all[j]))
          return (CMapWnd) all[j];
      Thread.sleep(50);
    }
    throw new AssertionError("no new map window");
  }

  static void onEdt(Runnable r) throws Exception {
    SwingUtilities.invokeAndWait(r);
  }

  static void mouse(final CMapComponent c, final int id, final int x, final int y, final int clicks, final int mods)
      throws Exception {
    onEdt(new Runnable() {
      public void run() {
        c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), mods | MouseEvent.BUTTON1_DOWN_MASK, x, y,
                                       clicks, false, MouseEvent.BUTTON1));
      }
    });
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
  static void type(final CMapComponent c, final String text) throws Exception {
    onEdt(new Runnable() {
      public void run() {
        for (int i = 0; i < text.length(); i++) {
          char ch = text.charAt(i);
          int code = (ch == '\n') ? KeyEvent.VK_ENTER : KeyEvent.VK_UNDEFINED;
          c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, code, ch));
          c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, ch));
        }
      }
    });
  }

  static void key(final CMapComponent c, final int code) throws Exception {
    onEdt(new Runnable() {
      public void run() {
        c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, code, KeyEvent.CHAR_UNDEFINED));
      }
    });
  }

  final File _dir;
  final Core _core;
  final CoreWnd _views;
}
