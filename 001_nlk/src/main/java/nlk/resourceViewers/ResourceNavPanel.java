package nlk.resourceViewers;

import core.base.Core;

import java.awt.Component;
import java.awt.FlowLayout;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The tool bar panel of a resource window: the controls the opener passes (for example to move
 * to the next resource), then the resource's description.
 */
public class ResourceNavPanel extends JPanel {

  /** resourceControls: the controls to show, as the values of the table, or null. */
  public ResourceNavPanel(Core core, Hashtable resourceControls, String description) {
    super(new FlowLayout(FlowLayout.LEFT));
    if (resourceControls != null)
      for (Enumeration e = resourceControls.elements(); e.hasMoreElements(); ) {
        Object control = e.nextElement();
        if (control instanceof Component)
          add((Component) control);
      }
    if (description != null && description.length() > 0)
      add(new JLabel(description));
  }
}
