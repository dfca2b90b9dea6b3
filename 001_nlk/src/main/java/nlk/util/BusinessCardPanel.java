package nlk.util;

import core.util.I18N;

import edu.uwf.utils.AppSettings;

import javax.swing.JLabel;
import javax.swing.JTextField;

import nlk.event.profile.SetUserNameEvt;
import nlk.profile.ProfileDialog;
import nlk.profile.ProfilePanel;
import nlk.resio.Config;

/**
 * The panel of a user's business card, and the rule for the passwords given with it. The panel
 * shows the user's name of the settings; on OK, SetUserNameEvt applies the name typed.
 */
public class BusinessCardPanel extends ProfilePanel {

  public BusinessCardPanel(AppSettings settings) {
    _settings = settings;
    add(new JLabel(new I18N("nlk.profile.encodings.ProfileMod").getString("userName")));
    add(_name);
  }

  public void initializeValues(ProfileDialog dialog) {
    Object name = _settings.get(Config.USER_NAME_KEY);
    _name.setText((name == null) ? "" : name.toString());
    SetUserNameEvt evt = new SetUserNameEvt();
    evt._name = _name;
    dialog.addEvent(evt);
  }

  /**
   * A password must not be empty, hold blanks, or hold the characters that separate accounts
   * and passwords in the string form of a folder's access list (':', '&' and '/').
   */
  public static boolean isPasswordValid(String password) {
    if (password == null || password.length() == 0)
      return false;
    for (int i = 0; i < password.length(); i++) {
      char c = password.charAt(i);
      if (Character.isWhitespace(c) || c == ':' || c == '&' || c == '/')
        return false;
    }
    return true;
  }

  private final AppSettings _settings;
  private final JTextField _name = new JTextField(20);
}
