package nlk.dtservice.data.user;

import java.io.Serializable;
import java.util.Vector;

/**
 * The users of a discussion thread, kept in the thread's info message one
 * <code>DTUserInfo</code> per line.
 */
public class DTUserList implements Serializable {
  private static final long serialVersionUID = 1L;

  private Vector _users = new Vector();

  public void addDTUserInfo(DTUserInfo info) {
    _users.addElement(info);
  }

  public int size() {
    return _users.size();
  }

  public DTUserInfo elementAt(int index) {
    return (DTUserInfo)_users.elementAt(index);
  }

  public String toString() {
    StringBuffer buff = new StringBuffer();
    for (int i = 0; i < _users.size(); i++) {
      buff.append(_users.elementAt(i).toString());
      buff.append('\n');
    }
    return buff.toString();
  }
}
