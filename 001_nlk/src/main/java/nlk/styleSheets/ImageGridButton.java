package nlk.styleSheets;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;

/**
 * A grid of characters: charData[row][column] holds a character code, -1 for an empty cell. It is
 * drawn over gridImage in the font family given. A click on a cell tells the action listeners with
 * an event whose command is the font family and whose modifiers are the character's code.
 */
public class ImageGridButton extends JButton {

  public ImageGridButton(StylePanel owner, ImageIcon gridImage, String fontFamily, int[][] charData) {
    _gridImage = gridImage;
    _fontFamily = fontFamily;
    _charData = charData;
    setFocusable(false);
    setPreferredSize(new Dimension(columns() * CELL, charData.length * CELL));
    addMouseListener(new MouseAdapter() {
      public void mousePressed(MouseEvent e) {
        _pressed = e.getPoint();
      }
    });
  }

  private int columns() {
    int n = 0;
    for (int i = 0; i < _charData.length; i++)
      n = Math.max(n, _charData[i].length);
    return n;
  }

  /** The character at the last press; cells outside a short row are empty. */
  protected void fireActionPerformed(ActionEvent e) {
    int row = Math.min(_pressed.y * _charData.length / getHeight(), _charData.length - 1);
    int col = _pressed.x * columns() / getWidth();
    int code = (col < _charData[row].length) ? _charData[row][col] : -1;
    super.fireActionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, _fontFamily, code));
  }

  protected void paintComponent(Graphics g) {
    int w = getWidth(), h = getHeight(), cols = columns(), rows = _charData.length;
    g.setColor(Color.white);
    g.fillRect(0, 0, w, h);
    g.drawImage(_gridImage.getImage(), 0, 0, w, h, this);
    g.setFont(new Font(_fontFamily, Font.PLAIN, 14));
    for (int r = 0; r < rows; r++)
      for (int c = 0; c < _charData[r].length; c++) {
        g.setColor(Color.lightGray);
        g.drawRect(c * w / cols, r * h / rows, w / cols, h / rows);
        if (_charData[r][c] >= 0) {
          g.setColor(isEnabled() ? Color.black : Color.gray);
          g.drawString(String.valueOf((char) _charData[r][c]), c * w / cols + 5, (r + 1) * h / rows - 6);
        }
      }
  }

  private static final int CELL = 22;
  private final ImageIcon _gridImage;
  private final String _fontFamily;
  private final int[][] _charData;
  private Point _pressed = new Point();
}
