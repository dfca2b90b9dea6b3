package nlk.util;

import java.awt.Font;
import java.awt.Rectangle;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import nlk.base.DrawingContext;
import nlk.base.GraphicalEntity;

/**
 * Shared helpers of the client's windows.
 */
public class GeneralUtils {

  /** The small font of notes under dialog fields. */
  public static final Font FONT_TAHOMA_9 = new Font("Tahoma", Font.PLAIN, 9);

  /**
   * A new Vector of the graphical entities of v sorted by the top (vertical) or the left edge of
   * their bounds in dc; ascending when order is positive, else descending. Ties keep their order.
   */
  public static Vector sortEntitysByCoords(Vector v, final boolean vertical, final int order, final DrawingContext dc) {
    Vector sorted = new Vector(v);
    Collections.sort(sorted, new Comparator() {
      public int compare(Object a, Object b) {
        Rectangle ra = ((GraphicalEntity) a).getBounds(dc), rb = ((GraphicalEntity) b).getBounds(dc);
        int d = vertical ? Integer.compare(ra.y, rb.y) : Integer.compare(ra.x, rb.x);
        return (order > 0) ? d : -d;
      }
    });
    return sorted;
  }
}
