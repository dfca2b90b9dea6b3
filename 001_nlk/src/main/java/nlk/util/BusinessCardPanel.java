package nlk.util;

import javax.swing.JPanel;

/**
 * The panel of a user's business card, and the rule for the passwords given with it.
 */
public class BusinessCardPanel extends JPanel {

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
}
