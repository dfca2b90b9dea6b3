package nlk.styleSheets;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;

/**
 * A spring-loaded slider for stretching: its position is a signed percentage, 0 in the middle and
 * MAX_PERCENT at either end. A click (a press and release without a drag) tells "slider_clicked" at
 * the clicked position; a drag tells "slider_dragged" at each move; both end with
 * "slider_finished", after which the thumb is back in the middle.
 */
public class StretchSlider extends JComponent {

  public StretchSlider() {
    setPreferredSize(new Dimension(80, 18));
    setMaximumSize(getPreferredSize());
    MouseAdapter mouse = new MouseAdapter() {
      public void mousePressed(MouseEvent e) {
        _dragged = false;
      }
      public void mouseDragged(MouseEvent e) {
        if (!isEnabled())
          return;
        _dragged = true;
        moveTo(e.getX(), "slider_dragged");
      }
      public void mouseReleased(MouseEvent e) {
        if (!isEnabled())
          return;
        if (!_dragged)
          moveTo(e.getX(), "slider_clicked");
        _pos = 0;
        repaint();
        fire("slider_finished");
      }
    };
    addMouseListener(mouse);
    addMouseMotionListener(mouse);
  }

  public void addActionListener(ActionListener l) {
    listenerList.add(ActionListener.class, l);
  }

  public int getSliderPos() {
    return _pos;
  }

  private void moveTo(int x, String command) {
    int half = Math.max(1, getWidth() / 2 - THUMB);
    _pos = Math.max(-MAX_PERCENT, Math.min(MAX_PERCENT, (x - getWidth() / 2) * MAX_PERCENT / half));
    repaint();
    fire(command);
  }

  private void fire(String command) {
    ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, command);
    ActionListener[] ls = listenerList.getListeners(ActionListener.class);
    for (int i = 0; i < ls.length; i++)
      ls[i].actionPerformed(e);
  }

  protected void paintComponent(Graphics g) {
    int w = getWidth(), h = getHeight(), half = Math.max(1, w / 2 - THUMB);
    g.setColor(Color.gray);
    g.drawLine(THUMB, h / 2, w - THUMB, h / 2);
    g.drawLine(w / 2, h / 2 - 3, w / 2, h / 2 + 3);
    int x = w / 2 + _pos * half / MAX_PERCENT;
    g.setColor(isEnabled() ? Color.darkGray : Color.lightGray);
    g.fillRect(x - THUMB / 2, 2, THUMB, h - 4);
  }

  private static final int MAX_PERCENT = 50;
  private static final int THUMB = 6;
  private int _pos;
  private boolean _dragged;
}
