package core.base;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * The root of all events the Core delivers. The transient bag carries values between the poster and
 * the handlers of one event; it does not travel when the event is serialized.
 */
public class BaseEvt implements Serializable {

  public BaseEvt() {
  }

  public void putTrans(String key, Object value) {
    if (_trans == null)
      _trans = new Hashtable();
    _trans.put(key, value);
  }

  public Object getTrans(String key) {
    return (_trans == null) ? null : _trans.get(key);
  }

  /** The Core that delivered this event, or null before it was posted. */
  protected Core getPostingCore() {
    return _postingCore;
  }

  private static final long serialVersionUID = 1L;
  transient Core _postingCore;
  private transient Hashtable _trans;
}
