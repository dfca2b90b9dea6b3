/*
 * Wraps one content component of a style panel in a titled etched border that uses the owner's
 * dialog font. Enabling or disabling the group is passed on to the content and to its direct
 * children.
 */
package nlk.styleSheets;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/** A titled group of a style panel; enabling it enables its content and the content's parts. */
public class ToolPanel extends JPanel {

  public ToolPanel(StylePanel owner, String title, JComponent content) {
    super(new BorderLayout());
    _content = content;
    setBorder(BorderFactory.createTitledBorder(new EtchedBorder(), title, TitledBorder.LEFT, TitledBorder.TOP,
                                               owner._dlgFont));
    add(content);
  }

  public void setEnabled(boolean b) {
    super.setEnabled(b);
    _content.setEnabled(b);
    // Only the content's direct children are set here; components nested deeper keep their own
    // enabled state.
    Component[] parts = _content.getComponents();
    for (int i = 0; i < parts.length; i++)
      parts[i].setEnabled(b);
  }

  private final JComponent _content;
}
