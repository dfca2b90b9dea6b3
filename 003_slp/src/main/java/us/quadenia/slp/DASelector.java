package us.quadenia.slp;

import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Chooses the DAs a request is sent to: the DAs sharing a scope with the scopes not yet covered,
 * fastest first (lowest response time). Scopes count as covered once a mesh-enhanced DA has answered
 * for them (RFC 3528). The DA list is read on the first getNextDA() call, so on the requester's
 * thread.
 */
public class DASelector
{
  private Enumeration _daInfos;
  private Vector _sorted;
  private ScopeList _uncovered;

  public DASelector(Enumeration daInfos, ScopeList requestScopes)
  {
    _daInfos = daInfos;
    _uncovered = requestScopes;
  }

  /**
   * Returns the next DA to ask, or null when none is left.
   */
  public synchronized DAInfo getNextDA()
  {
    if (_sorted == null)
    {
      _sorted = new Vector();
      while (_daInfos.hasMoreElements())
      {
        _sorted.addElement(_daInfos.nextElement());
      }
      Collections.sort(_sorted, new Comparator()
      {
        public int compare(Object a, Object b)
        {
          return Long.compare(((DAInfo) a).getResponseTime(), ((DAInfo) b).getResponseTime());
        }
      });
    }
    while (!_sorted.isEmpty())
    {
      DAInfo daInfo = (DAInfo) _sorted.remove(0);
      if (daInfo.shareScopes(_uncovered))
      {
        return daInfo;
      }
    }
    return null;
  }

  public synchronized ScopeList uncoveredScopes()
  {
    return _uncovered;
  }

  public synchronized void updateUncoveredScopes(ScopeList covered)
  {
    _uncovered = _uncovered.minus(covered);
  }
}
