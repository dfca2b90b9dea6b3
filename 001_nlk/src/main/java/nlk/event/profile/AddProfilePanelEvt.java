package nlk.event.profile;

import core.event.ModuleEvt;

import java.awt.GridBagConstraints;

import nlk.profile.ProfilePanel;

/** Asks the profile module to show _panel under the tab _tabTitle of the Preferences dialog. */
public class AddProfilePanelEvt extends ModuleEvt {

  public AddProfilePanelEvt() {
    super(null);
  }

  public ProfilePanel _panel;
  public String _tabTitle;
  public GridBagConstraints _gbc;
}
