package nlk.styleSheets;

import core.base.CoreWnd;

import java.awt.Component;
import java.awt.Container;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPopupMenu;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import nlk.GuiHelper;
import nlk.base.GraphicalNode;
import nlk.base.ObjectId;
import nlk.cmap.CMapWnd;
import nlk.event.cmap.CMapDeselectAllEntitiesEvt;
import nlk.event.cmap.CMapSelectVectorOfEntitiesEvt;
import nlk.util.CMapComponent;

/** The client as ./run client starts it, with a new map window of four concepts. */
public class StylesClient extends GuiHelper {

  public StylesClient() throws Exception {
    choose(_views, "File", "New Map");
    _wnd = window(CMapWnd.class);
    _comp = _wnd.getCMapComponentInFocus();
    final int[][] at = {{100, 60}, {300, 100}, {120, 220}, {320, 260}};
    onEdt(new Runnable() {
      public void run() {
        for (int i = 0; i < at.length; i++)
          _concepts[i] = _comp.addConcept("c" + i, at[i][0], at[i][1], new ObjectId());
      }
    });
  }

  /** Chooses the item of the window's menu and waits until a window of the class shows. */
  public static void choose(CoreWnd wnd, String menu, String item) throws Exception {
    JMenuBar bar = wnd.getJMenuBar();
    for (int i = 0; i < bar.getMenuCount(); i++) {
      final JMenu m = bar.getMenu(i);
      for (int j = 0; m.getText().equals(menu) && j < m.getItemCount(); j++)
        if (m.getItem(j).getText().equals(item)) {
          final int k = j;
          onEdt(new Runnable() {
            public void run() {
              m.getItem(k).doClick();
            }
          });
          return;
        }
    }
    throw new AssertionError("no menu item " + menu + "/" + item);
  }

  /** Selects the nodes in the map, as a click and shift-clicks would, once the palette's last change is applied. */
  public void select(GraphicalNode[] nodes) throws Exception {
    until(new Callable() {
      public Object call() {
        for (Thread t : Thread.getAllStackTraces().keySet())
          if (t.getName().equals("BoxPanel-CommitStyle"))
            return Boolean.FALSE;
        return Boolean.TRUE;
      }
    });
    onEdt(null);
    CMapDeselectAllEntitiesEvt none = new CMapDeselectAllEntitiesEvt(null);
    none._cmapComp = _comp;
    _core.postModuleEvt(none);
    CMapSelectVectorOfEntitiesEvt evt = new CMapSelectVectorOfEntitiesEvt(null);
    evt._cmapComp = _comp;
    evt._vEntities = new Vector(java.util.Arrays.asList(nodes));
    _core.postModuleEvt(evt);
    onEdt(null);
  }

  /** Clicks the item at index of the popup menu showing, once the palette it shows from is active, as a person's press makes it. */
  public static void pick(final int index) throws Exception {
    until(new Callable() {
      public Object call() {
        JPopupMenu popup = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
        return Boolean.valueOf(SwingUtilities.getWindowAncestor(popup.getInvoker()).isActive());
      }
    });
    onEdt(null);
    onEdt(new Runnable() {
      public void run() {
        JPopupMenu popup = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
        ((javax.swing.AbstractButton) popup.getComponent(index)).doClick();
      }
    });
  }

  public static Component find(Container c, Class type, int nth) {
    Vector all = new Vector();
    collect(c, type, all);
    return (Component) all.elementAt(nth);
  }

  private static void collect(Container c, Class type, Vector all) {
    for (int i = 0; i < c.getComponentCount(); i++) {
      if (type.isInstance(c.getComponent(i)))
        all.add(c.getComponent(i));
      if (c.getComponent(i) instanceof Container)
        collect((Container) c.getComponent(i), type, all);
    }
  }

  /** Runs r (if any) on the event thread after what is queued there, twice over. */
  public static void onEdt(Runnable r) throws Exception {
    SwingUtilities.invokeAndWait((r == null) ? new Runnable() {
      public void run() {
      }
    } : r);
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
      }
    });
  }

  public final CMapWnd _wnd;
  public final CMapComponent _comp;
  public final GraphicalNode[] _concepts = new GraphicalNode[4];
}
