package nlk.serverManager;

import java.io.Serializable;

/**
 * How a place was found: by SLP multicast (broadcast), through a directory agent (DirPlaces), or
 * added by the user. Places of places.txt have none of these.
 */
public class SourceInfo implements Serializable {

  private static final long serialVersionUID = 8807010435413702218L;

  public SourceInfo() {
  }

  public void setFoundViaBroadcast(boolean b) {
    _broadcast = b;
  }

  public void setFoundViaDirPlaces(boolean b) {
    _dirPlaces = b;
  }

  public boolean isFoundViaUserAdded() {
    return _userAdded;
  }

  public void setFoundViaUserAdded(boolean b) {
    _userAdded = b;
  }

  private boolean _broadcast;
  private boolean _dirPlaces;
  private boolean _userAdded;
}
