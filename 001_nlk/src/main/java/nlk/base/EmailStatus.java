package nlk.base;

import java.io.Serializable;

/**
 * The state of one e-mail that a place sends on a user's request, by address.
 */
public class EmailStatus implements Serializable {

  private static final long serialVersionUID = 6608340712968514412L;

  public EmailStatus(String email) {
    _email = email;
  }

  public String getEmail() {
    return _email;
  }

  public String toString() {
    return _email;
  }

  private final String _email;
}
