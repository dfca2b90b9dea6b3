package nlk.resourceViewers;

import core.base.Core;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JToolBar;

/**
 * The window of the image and movie viewers ("GenericResWnd"): the viewer's component under a
 * tool bar whose items carry tags and are ordered by position.
 */
public class GenericResWnd extends ResourceWnd {

  public GenericResWnd(Core core) {
    super(core, "GenericResWnd");
    _toolBar.setFloatable(false);
    getContentPane().add(_toolBar, BorderLayout.NORTH);
  }

  /** Shows the viewer's component; the window takes its size when it opens. */
  public void setContent(JComponent content) {
    getContentPane().add(content, BorderLayout.CENTER);
  }

  /**
   * Adds c to the tool bar before the items of a higher position; the third and fourth arguments
   * are not needed by this tool bar.
   */
  public void addToolBarItem(Component c, int position, int unused1, int unused2, String tag) {
    int i = 0;
    while (i < _items.size() && ((Integer) ((Object[]) _items.elementAt(i))[1]).intValue() <= position)
      i++;
    _items.insertElementAt(new Object[] {c, Integer.valueOf(position), tag}, i);
    _toolBar.add(c, i);
    _toolBar.revalidate();
  }

  /** Removes the tool bar items added with tag. */
  public void removeToolBarItems(String tag) {
    for (int i = _items.size() - 1; i >= 0; i--) {
      Object[] item = (Object[]) _items.elementAt(i);
      if (tag.equals(item[2])) {
        _items.removeElementAt(i);
        _toolBar.remove((Component) item[0]);
      }
    }
    _toolBar.revalidate();
  }

  private final JToolBar _toolBar = new JToolBar();
  private final Vector _items = new Vector();   // {Component, Integer position, String tag}, by position
}
