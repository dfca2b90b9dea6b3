package core.exception;

import java.util.Vector;

/**
 * Thrown by the Core after every handler of an event has run, when one or more of them threw. The
 * first handler exception is the cause; the others are suppressed exceptions.
 */
public class EvtHandlersFailedXcp extends Exception {

  public EvtHandlersFailedXcp(String msg, Vector causes) {
    super(msg, (Throwable) causes.firstElement());
    for (int i = 1; i < causes.size(); i++)
      addSuppressed((Throwable) causes.elementAt(i));
  }
}
