package nlk.util;

import java.io.Serializable;

/** The user of the client, as the client's settings name them ("user.name"). */
public class UserInfo implements Serializable {

  public UserInfo(String name) {
    _name = name;
  }

  public String getName() {
    return _name;
  }

  private final String _name;
  private static final long serialVersionUID = 1L;
}
