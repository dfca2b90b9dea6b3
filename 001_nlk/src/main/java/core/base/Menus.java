package core.base;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * The menus of one window or popup, built from what the modules added for its type, and the
 * modules' votes on its items. A menu that a path names but no module added is made with the path
 * segment as its label ("File" before "Edit", other such menus after). An item is enabled while all
 * its voters vote true.
 */
class Menus {

  Menus(final Core core, final String type, final Object container, JComponent root) {
    _votes = core.getInitialVotes(type);
    Vector nodes = core.getMenuEntries(type);
    Hashtable explicitMenus = new Hashtable();
    for (int i = 0; i < nodes.size(); i++) {
      Object[] node = (Object[]) nodes.elementAt(i);
      if (node[1] instanceof MenuParams)
        explicitMenus.put(node[0], node);
    }
    for (int i = 0, n = nodes.size(); i < n; i++) {
      String spec = (String) ((Object[]) nodes.elementAt(i))[0];
      for (int slash = spec.indexOf('/'); slash > 0; slash = spec.indexOf('/', slash + 1)) {
        String path = spec.substring(0, slash);
        if (explicitMenus.get(path) == null) {
          String label = path.substring(path.lastIndexOf('/') + 1);
          int position = path.equals("File") ? 1 : path.equals("Edit") ? 2 : 1000;
          Object[] implicit = {path, new MenuParams(label, position, 0)};
          explicitMenus.put(path, implicit);
          nodes.addElement(implicit);
        }
      }
    }
    Collections.sort(nodes, new Comparator() {
      public int compare(Object a, Object b) {
        Object[] x = (Object[]) a, y = (Object[]) b;
        int dx = depth((String) x[0]), dy = depth((String) y[0]);
        if (dx != dy)
          return dx - dy;
        return Integer.compare(((MenuItemParams) x[1])._position, ((MenuItemParams) y[1])._position);
      }
    });
    Hashtable menus = new Hashtable();
    for (int i = 0; i < nodes.size(); i++) {
      Object[] node = (Object[]) nodes.elementAt(i);
      final String spec = (String) node[0];
      MenuItemParams params = (MenuItemParams) node[1];
      int slash = spec.lastIndexOf('/');
      Container parent = (slash < 0) ? root : (Container) menus.get(spec.substring(0, slash));
      JMenuItem item;
      if (params instanceof MenuParams)
        menus.put(spec, item = new JMenu(params._label));
      else {
        _items.put(spec, item = new JMenuItem(params._label));
        item.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            core.fireMenuItemChosen(container, type, spec);
          }
        });
      }
      if (params._mnemonic != 0)
        item.setMnemonic(params._mnemonic);
      parent.add(item);
    }
    for (Enumeration e = _votes.keys(); e.hasMoreElements(); )
      update((String) e.nextElement());
  }

  private static int depth(String spec) {
    int d = 0;
    for (int i = spec.indexOf('/'); i >= 0; i = spec.indexOf('/', i + 1))
      d++;
    return d;
  }

  synchronized void setVote(Module module, String menuSpec, boolean vote) {
    Hashtable votes = (Hashtable) _votes.get(menuSpec);
    if (votes == null)
      _votes.put(menuSpec, votes = new Hashtable());
    votes.put(module, Boolean.valueOf(vote));
    update(menuSpec);
  }

  /** The module's vote on the item; true when it does not vote on it. */
  synchronized boolean getVote(Module module, String menuSpec) {
    Hashtable votes = (Hashtable) _votes.get(menuSpec);
    Boolean vote = (votes == null) ? null : (Boolean) votes.get(module);
    return (vote == null) || vote.booleanValue();
  }

  private void update(String menuSpec) {
    JMenuItem item = (JMenuItem) _items.get(menuSpec);
    if (item != null)
      item.setEnabled(!((Hashtable) _votes.get(menuSpec)).contains(Boolean.FALSE));
  }

  private final Hashtable _items = new Hashtable();   // menuSpec -> JMenuItem
  private final Hashtable _votes;                     // menuSpec -> Module -> Boolean
}
