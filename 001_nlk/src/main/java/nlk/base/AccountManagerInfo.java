package nlk.base;

import java.io.Serializable;

/**
 * An account manager of a folder: his account, name and e-mail address. Its string form,
 * "account;name;email", is the key of the folder's account-manager table (ProjectAclInfo).
 */
public class AccountManagerInfo implements Serializable {

  private static final long serialVersionUID = -2473615283390127791L;

  public AccountManagerInfo(String account, String name, String email) {
    _account = account;
    _name = name;
    _email = email;
  }

  /** Reads the string form made by toString(); missing parts are empty. */
  public AccountManagerInfo(String str) {
    String[] parts = str.split(";", -1);
    _account = parts[0];
    _name = parts.length > 1 ? parts[1] : "";
    _email = parts.length > 2 ? parts[2] : "";
  }

  public String toString() {
    return _account + ";" + _name + ";" + _email;
  }

  public String _account;
  public String _name;
  public String _email;
}
