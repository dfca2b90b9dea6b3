package nlk.styleSheets;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPopupMenu;

/** A button that opens a grid of characters under itself; a pick in the grid closes it. */
public class PopupButton extends JButton {

  public PopupButton(StylePanel owner, ImageIcon icon, ImageGridButton grid) {
    super(icon);
    setMargin(new java.awt.Insets(1, 1, 1, 1));
    setFocusable(false);
    _popup.add(grid);
    grid.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        _popup.setVisible(false);
      }
    });
    addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        _popup.show(PopupButton.this, 0, getHeight());
      }
    });
  }

  private final JPopupMenu _popup = new JPopupMenu();
}
