package nlk.util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * A button that opens a menu of icon choices. The button shows the icon of the chosen value, or
 * its face when no value is selected. Its action listeners hear of a choice only after it was
 * made, so getSelectedValue then returns it.
 */
public class IconPickerButton extends JButton {

  public IconPickerButton(IconButtonInfo[] items, int selectedIndex, ImageIcon face) {
    _items = items;
    _face = face;
    for (int i = 0; i < items.length; i++) {
      JMenuItem mi = new JMenuItem(items[i].text, items[i].buttonIcon);
      mi.setToolTipText(items[i].toolTip);
      final int index = i;
      mi.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          select(index);
          IconPickerButton.super.fireActionPerformed(
            new ActionEvent(IconPickerButton.this, ActionEvent.ACTION_PERFORMED, getActionCommand()));
        }
      });
      _menu.add(mi);
    }
    select(selectedIndex);
  }

  /** The value of the chosen item, or null. */
  public Object getSelectedValue() {
    return (_selected < 0) ? null : _items[_selected].value;
  }

  /** Selects the item holding value; null or an unknown value selects none. */
  public void setSelectedValue(Object value) {
    int index = -1;
    for (int i = 0; value != null && i < _items.length; i++)
      if (value.equals(_items[i].value))
        index = i;
    select(index);
  }

  private void select(int index) {
    _selected = index;
    setIcon((index < 0) ? _face : _items[index].buttonIcon);
  }

  /** A click opens the menu under the button instead of telling the listeners. */
  protected void fireActionPerformed(ActionEvent e) {
    _menu.show(this, 0, getHeight());
  }

  private final IconButtonInfo[] _items;
  private final ImageIcon _face;
  private final JPopupMenu _menu = new JPopupMenu();
  private int _selected = -1;
}
