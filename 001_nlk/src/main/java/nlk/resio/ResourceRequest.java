package nlk.resio;

import java.io.Serializable;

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

  private final String _function;
  private final Serializable[] _args;
}
