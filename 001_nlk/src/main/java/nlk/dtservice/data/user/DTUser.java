package nlk.dtservice.data.user;

import java.io.Serializable;

/**
 * The author of a message: the user id and full name.
 */
public class DTUser implements Serializable {
  private static final long serialVersionUID = 1L;

  private String _userId;
  private String _fullName;

  public DTUser(String userId, String fullName) {
    _userId = userId;
    _fullName = fullName;
  }

  public String getUserId() {
    return _userId;
  }

  public String getFullName() {
    return _fullName;
  }
}
