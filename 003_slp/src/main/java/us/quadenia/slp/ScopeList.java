package us.quadenia.slp;

import java.util.Vector;

/**
 * A scope list (RFC 2608, section 6.4.1): scope names separated by commas. Scopes compare without
 * regard to case. A scope may not hold the reserved characters ( ) , \ ! &lt; = &gt; ~ ; * + or
 * control characters, except as a \xx escape.
 */
public class ScopeList
{
  private static final String RESERVED = "(),!<=>~;*+";

  private final Vector _scopes = new Vector();

  public ScopeList(String scopeList) throws ServiceLocationException
  {
    if (scopeList == null || scopeList.trim().length() == 0)
    {
      return;
    }
    String[] scopes = scopeList.split(",", -1);
    for (int i = 0; i < scopes.length; i++)
    {
      String scope = scopes[i].trim();
      if (scope.length() == 0)
      {
        throw parseError("empty scope in '" + scopeList + "'");
      }
      for (int j = 0; j < scope.length(); j++)
      {
        char c = scope.charAt(j);
        boolean escape = c == '\\' && j + 2 < scope.length()
                         && Character.digit(scope.charAt(j + 1), 16) >= 0
                         && Character.digit(scope.charAt(j + 2), 16) >= 0;
        if (c < 0x20 || c == 0x7f || RESERVED.indexOf(c) >= 0 || (c == '\\' && !escape))
        {
          throw parseError("reserved character in scope '" + scope + "'");
        }
      }
      if (!contains(scope))
      {
        _scopes.addElement(scope);
      }
    }
  }

  private ScopeList()
  {
  }

  private static ServiceLocationException parseError(String message)
  {
    return new ServiceLocationException(ServiceLocationException.PARSE_ERROR,
                                        new IllegalArgumentException(message));
  }

  private boolean contains(String scope)
  {
    for (int i = 0; i < _scopes.size(); i++)
    {
      if (((String) _scopes.elementAt(i)).equalsIgnoreCase(scope))
      {
        return true;
      }
    }
    return false;
  }

  /**
   * True if the two lists have a scope in common.
   */
  public boolean shareScopes(ScopeList other)
  {
    return intersect(other).size() > 0;
  }

  /**
   * The scopes of this list that are also in the other one, in the order and spelling of this list.
   */
  public ScopeList intersect(ScopeList other)
  {
    ScopeList common = new ScopeList();
    for (int i = 0; i < _scopes.size(); i++)
    {
      if (other.contains((String) _scopes.elementAt(i)))
      {
        common._scopes.addElement(_scopes.elementAt(i));
      }
    }
    return common;
  }

  /**
   * The scopes of this list that are not in the other one.
   */
  ScopeList minus(ScopeList other)
  {
    ScopeList rest = new ScopeList();
    for (int i = 0; i < _scopes.size(); i++)
    {
      if (!other.contains((String) _scopes.elementAt(i)))
      {
        rest._scopes.addElement(_scopes.elementAt(i));
      }
    }
    return rest;
  }

  int size()
  {
    return _scopes.size();
  }

  public String toString()
  {
    return String.join(",", _scopes);
  }
}
