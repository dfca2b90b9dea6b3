package us.quadenia.slp;

import java.util.Vector;

/**
 * Previous-responder list of a multicast request (RFC 2608, section 6.3): the dotted addresses of
 * the agents that already answered, sent with each repeat so that they stay silent. Replies arrive
 * on listener threads while the sender reads the list, so every method is synchronized.
 */
public class PRList
{
  private final Vector _responders = new Vector();
  private boolean _newResponder;

  /**
   * Adds a responder. Returns true only if the address was not in the list yet.
   */
  public synchronized boolean addResponder(String hostAddress)
  {
    if (_responders.contains(hostAddress))
    {
      return false;
    }
    _responders.addElement(hostAddress);
    _newResponder = true;
    return true;
  }

  /**
   * True if a responder was added since the last call.
   */
  public synchronized boolean isThereNewPR()
  {
    boolean result = _newResponder;
    _newResponder = false;
    return result;
  }

  public synchronized String toString()
  {
    return String.join(",", _responders);
  }
}
