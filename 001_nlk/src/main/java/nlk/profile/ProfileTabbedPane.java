package nlk.profile;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * The tabs of the Preferences dialog. Panels added under the same title share one tab, laid out
 * with their GridBagConstraints.
 */
public class ProfileTabbedPane extends JTabbedPane {

  public ProfileTabbedPane() {
  }

  public void addProfilePanel(ProfilePanel panel, String tabTitle, GridBagConstraints gbc) {
    int index = indexOfTab(tabTitle);
    JPanel tab;
    if (index < 0) {
      tab = new JPanel(new GridBagLayout());
      addTab(tabTitle, tab);
    }
    else
      tab = (JPanel) getComponentAt(index);
    tab.add(panel, (gbc == null) ? new GridBagConstraints() : gbc);
    _panels.addElement(panel);
  }

  /** Every panel added, in the order they were added. */
  public Vector getProfilePanels() {
    return _panels;
  }

  private final Vector _panels = new Vector();
}
