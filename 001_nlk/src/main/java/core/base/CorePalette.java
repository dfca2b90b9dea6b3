package core.base;

import java.util.Vector;

import javax.swing.JDialog;

/**
 * A tool window beside the map windows. enablePalettes(false) hides every palette that is showing
 * (e.g. during a full-screen presentation); enablePalettes(true) shows them again.
 */
public class CorePalette extends JDialog {

  public CorePalette() {
    _palettes.addElement(this);
  }

  public static void enablePalettes(boolean enable) {
    for (int i = 0; i < _palettes.size(); i++) {
      CorePalette p = (CorePalette) _palettes.elementAt(i);
      if (!enable && p.isShowing()) {
        p._hiddenByDisable = true;
        p.setVisible(false);
      }
      else if (enable && p._hiddenByDisable) {
        p._hiddenByDisable = false;
        p.setVisible(true);
      }
    }
  }

  public void dispose() {
    _palettes.removeElement(this);
    super.dispose();
  }

  private boolean _hiddenByDisable;
  private static final Vector _palettes = new Vector();
}
