package nlk.profile;

import javax.swing.JPanel;

/**
 * A part of the Preferences dialog that a module adds with AddProfilePanelEvt. initializeValues
 * runs each time the dialog opens, before it shows; the panel hands the events that apply its
 * changes to the dialog with ProfileDialog.addEvent, and they are posted when the user presses OK.
 */
public abstract class ProfilePanel extends JPanel {

  public abstract void initializeValues(ProfileDialog dialog);
}
