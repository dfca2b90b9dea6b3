package us.quadenia.slp;

import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * Results of a request, filled while the request runs. hasMoreElements() waits until a result is
 * added, the enumeration is finished, or its timeout (counted from its creation) has passed.
 */
public class ServiceLocationEnumeration implements Enumeration
{
  private final Vector _elements = new Vector();
  private final long _deadline;
  private int _next;
  private boolean _finished;

  /**
   * An enumeration with no time limit.
   */
  public ServiceLocationEnumeration()
  {
    _deadline = Long.MAX_VALUE;
  }

  public ServiceLocationEnumeration(long timeoutMillis)
  {
    _deadline = System.currentTimeMillis() + timeoutMillis;
  }

  /**
   * An enumeration that is already finished and holds nothing.
   */
  public static ServiceLocationEnumeration getEmptyEnumeration()
  {
    ServiceLocationEnumeration empty = new ServiceLocationEnumeration();
    empty.finishEnumeration();
    return empty;
  }

  public synchronized void addElement(Object element)
  {
    _elements.addElement(element);
    notifyAll();
  }

  public synchronized void finishEnumeration()
  {
    _finished = true;
    notifyAll();
  }

  public synchronized boolean hasMoreElements()
  {
    long left;
    while (_next >= _elements.size() && !_finished
           && (left = _deadline - System.currentTimeMillis()) > 0)
    {
      try
      {
        wait(left);
      }
      catch (InterruptedException e)
      {
        Thread.currentThread().interrupt();
        break;
      }
    }
    return _next < _elements.size();
  }

  public synchronized Object nextElement()
  {
    if (!hasMoreElements())
    {
      throw new NoSuchElementException();
    }
    return _elements.elementAt(_next++);
  }
}
