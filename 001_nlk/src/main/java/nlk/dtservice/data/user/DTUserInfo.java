package nlk.dtservice.data.user;

import java.io.Serializable;

/**
 * A user of a discussion thread, kept as one line of the thread's user
 * list: the user id and the full name, separated by a tab.
 */
public class DTUserInfo implements Serializable {
  private static final long serialVersionUID = 1L;
  private static final char SEPARATOR = '\t';

  private DTUser _user;

  public DTUserInfo(DTUser user) {
    _user = user;
  }

  /**
   * Parses the line written by <code>toString</code>.
   */
  public DTUserInfo(String line) {
    line = line.trim();
    int tab = line.indexOf(SEPARATOR);
    if (tab < 0) {
      _user = new DTUser(line, null);
    } else {
      _user = new DTUser(line.substring(0, tab), line.substring(tab + 1));
    }
  }

  public DTUser getUser() {
    return _user;
  }

  public String toString() {
    if (_user.getFullName() == null) {
      return _user.getUserId();
    }
    return _user.getUserId() + SEPARATOR + _user.getFullName();
  }
}
