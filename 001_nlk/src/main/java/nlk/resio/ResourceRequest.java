package nlk.resio;

import java.io.Serializable;
import java.util.Vector;

/**
 * One request to the resource service of a place: a function name and its arguments. The reply
 * is the function's result, or the ResioXcp it failed with.
 */
public class ResourceRequest implements Serializable {

  private static final long serialVersionUID = -827306440219851377L;

  public ResourceRequest(String function, Serializable[] args) {
    _function = function;
    _args = args;
  }

  public String getFunction() {
    return _function;
  }

  public Serializable[] getArgs() {
    return _args;
  }

  /** The accounts the request is made with, as [name, password] Vectors (see NewCmapACLManager). */
  public Vector getAccounts() {
    return _accounts;
  }

  public void setAccounts(Vector accounts) {
    _accounts = accounts;
  }

  private final String _function;
  private final Serializable[] _args;
  private Vector _accounts;
}
