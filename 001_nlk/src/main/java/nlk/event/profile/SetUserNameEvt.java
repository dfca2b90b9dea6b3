package nlk.event.profile;

import core.event.ModuleEvt;

import javax.swing.JTextField;

/** Posted on OK of the Preferences dialog: the user's name ("user.name", "userInfo") becomes the text of _name. */
public class SetUserNameEvt extends ModuleEvt {

  public SetUserNameEvt() {
    super(null);
  }

  public JTextField _name;
}
