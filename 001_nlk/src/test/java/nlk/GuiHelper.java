package nlk;

import core.base.Core;
import core.base.CoreWnd;
import core.event.ModuleEvt;
import core.util.EventSynchronizer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JTree;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import nlk.base.GraphicalNode;
import nlk.util.CMapComponent;
import nlk.util.resourceChoosers.PlaceTree;

/** A client started on a new folder, as ./run client starts it, and ways to work its windows. */
public class GuiHelper {

  public GuiHelper() throws Exception {
    _dir = Files.createTempDirectory("client").toFile();
    _core = Main.start(_dir.getPath());
    _views = (CoreWnd) _core.getAllWndInstances("FolderBrowserWnd").nextElement();
  }

  /** Closes every window and ends the modules. */
  public void stop() throws Exception {
    SwingUtilities.invokeAndWait(() -> {
      for (Window w : Window.getWindows())
        w.dispose();
    });
    _core.terminate();
  }

  /** Posts evt and returns the reply of replyProto's class once it has come. */
  public ModuleEvt ask(ModuleEvt evt, ModuleEvt replyProto) {
    EventSynchronizer sync = new EventSynchronizer(_core, null);
    sync.addEventToPost(evt);
    sync.addExpectedReplyEvent(replyProto);
    try {
      sync.go(0, 17);
    }
    catch (Exception e) {
      throw new RuntimeException(e);
    }
    return sync.getReplyEvent();
  }

  /** Waits until cond holds (at most 20 s); a condition that throws does not hold yet. */
  public static void until(Callable<Boolean> cond) throws Exception {
    for (long end = System.currentTimeMillis() + 20000; !holds(cond); Thread.sleep(50))
      if (System.currentTimeMillis() > end)
        throw new AssertionError("timed out");
  }

  private static boolean holds(Callable<Boolean> cond) {
    try {
      return cond.call();
    }
    catch (Exception e) {
      return false;
    }
  }

  /** The showing window of that class, or the first component of that class in one (a JOptionPane prompt, a JFileChooser). */
  public static <T> T window(Class<T> type) throws Exception {
    Object[] found = new Object[1];
    until(() -> {
      for (Window w : Window.getWindows())
        if (w.isShowing() && find(w, type, null) != null)
          found[0] = find(w, type, null);
      return found[0] != null;
    });
    return type.cast(found[0]);
  }

  /** The first component of that class in c (a button or menu item with that text, if given). */
  public static <T> T find(Component c, Class<T> type, String text) {
    if (type.isInstance(c) && (text == null || text.equals(((AbstractButton) c).getText())))
      return type.cast(c);
    Component[] children = (c instanceof Container) ? ((Container) c).getComponents() : new Component[0];
    if (c instanceof MenuElement && !(c instanceof Container && children.length > 0)) {
      MenuElement[] sub = ((MenuElement) c).getSubElements();
      children = new Component[sub.length];
      for (int i = 0; i < sub.length; i++)
        children[i] = sub[i].getComponent();
    }
    for (Component child : children) {
      T t = find(child, type, text);
      if (t != null)
        return t;
    }
    return null;
  }

  /** Clicks the button or item with that text in c, later on the event thread. */
  public static void click(Component c, String text) {
    AbstractButton b = find(c, AbstractButton.class, text);
    if (b == null)
      throw new AssertionError("no " + text);
    SwingUtilities.invokeLater(b::doClick);
  }

  /** The node of the map with that label, or null. */
  public static GraphicalNode node(CMapComponent c, String label) {
    for (Enumeration e = c.getGraphicalEntities(); e.hasMoreElements(); ) {
      Object ge = e.nextElement();
      if (ge instanceof GraphicalNode && ((GraphicalNode) ge).getNodeLabel().equals(label))
        return (GraphicalNode) ge;
    }
    return null;
  }

  /** Double-clicks the entry of that name in a place tree (as the Views window shows), once it shows. */
  public static void doubleClick(JTree tree, String name) throws Exception {
    until(() -> {
      for (int row = 0; row < tree.getRowCount(); row++) {
        TreePath path = tree.getPathForRow(row);
        if (((PlaceTree) tree).getEntry(path).getName().equals(name)) {
          Rectangle r = tree.getPathBounds(path);
          SwingUtilities.invokeAndWait(() -> tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED,
            System.currentTimeMillis(), 0, r.x + 5, r.y + 5, 2, false, MouseEvent.BUTTON1)));
          return true;
        }
      }
      return false;
    });
  }

  public final File _dir;
  public final Core _core;
  public final CoreWnd _views;
}
