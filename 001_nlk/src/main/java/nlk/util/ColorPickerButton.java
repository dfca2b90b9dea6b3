package nlk.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import nlk.base.ExtColor;

/**
 * A button that opens a menu of colors: first "none" (a transparent color), then a palette, then
 * "..." for any color. The button shows its icon over a bar of the current color. Its action
 * listeners hear of a choice only after _currentColor holds it.
 */
public class ColorPickerButton extends JButton {

  public ColorPickerButton(ImageIcon icon) {
    super(icon);
    _menu.setLayout(new GridLayout(0, 4));
    addItem(new ExtColor(new Color(0, 0, 0, 0)));
    for (int i = 0; i < PALETTE.length; i++)
      addItem(new ExtColor(PALETTE[i]));
    JMenuItem more = new JMenuItem("...");
    more.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        Color c = JColorChooser.showDialog(ColorPickerButton.this, getToolTipText(), _currentColor);
        if (c != null)
          choose(new ExtColor(c));
      }
    });
    _menu.add(more);
  }

  public void setColor(ExtColor color) {
    _currentColor = color;
    repaint();
  }

  private void addItem(final ExtColor color) {
    JMenuItem mi = new JMenuItem(new Swatch(color));
    mi.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        choose(color);
      }
    });
    _menu.add(mi);
  }

  private void choose(ExtColor color) {
    setColor(color);
    super.fireActionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, getActionCommand()));
  }

  /** A click opens the menu under the button instead of telling the listeners. */
  protected void fireActionPerformed(ActionEvent e) {
    _menu.show(this, 0, getHeight());
  }

  protected void paintComponent(Graphics g) {
    super.paintComponent(g);
    if (_currentColor != null && !_currentColor.isTransparent()) {
      g.setColor(_currentColor);
      g.fillRect(3, getHeight() - 6, getWidth() - 6, 3);
    }
  }

  /** A square of a color; a transparent one is crossed out. */
  private static class Swatch implements Icon {
    Swatch(ExtColor c) {
      _c = c;
    }
    public void paintIcon(Component comp, Graphics g, int x, int y) {
      g.setColor(_c.isTransparent() ? Color.white : _c);
      g.fillRect(x, y, 14, 14);
      g.setColor(Color.gray);
      g.drawRect(x, y, 13, 13);
      if (_c.isTransparent()) {
        g.setColor(Color.red);
        g.drawLine(x, y + 13, x + 13, y);
      }
    }
    public int getIconWidth() {
      return 14;
    }
    public int getIconHeight() {
      return 14;
    }
    private final ExtColor _c;
  }

  private static final Color[] PALETTE = {
    Color.white, Color.lightGray, Color.gray, Color.black,
    Color.red, Color.orange, Color.yellow, new Color(255, 255, 204),
    Color.green, Color.cyan, Color.blue, Color.magenta,
    new Color(204, 221, 255), new Color(153, 102, 51), Color.pink
  };

  public ExtColor _currentColor;
  private final JPopupMenu _menu = new JPopupMenu();
}
