package core.util;

import core.base.Core;
import core.base.Module;
import core.event.ModuleEvt;

import java.util.Vector;

/**
 * Posts events and waits for their replies. go registers, for each expected reply class, a handler
 * on behalf of the module; posts the events in order; waits until the expected number of replies
 * has come or the timeout has passed; and unregisters the handlers. A reply counts when it answers
 * one of the posted events, or answers none. The object can be reset and used again.
 */
public class EventSynchronizer {

  public EventSynchronizer(Core core, Module module) {
    _core = core;
    _module = module;
  }

  public void reset() {
    _toPost.clear();
    _expected.clear();
    _replies.clear();
    _nrExpected = 1;
    _timeout = -1;
  }

  public void addEventToPost(ModuleEvt evt) {
    _toPost.addElement(evt);
  }

  /** evt is a prototype: its class is the reply awaited. */
  public void addExpectedReplyEvent(ModuleEvt evt) {
    _expected.addElement(evt);
  }

  public void setNrExpectedReplies(int n) {
    _nrExpected = n;
  }

  /** In milliseconds; -1 waits for ever. */
  public void setTimeout(long timeout) {
    _timeout = timeout;
  }

  /**
   * Posts the events after startDelay milliseconds and waits for the replies; the reply handlers run
   * at priority. A failure of the posted events' handlers is thrown once the handlers are removed.
   */
  public void go(long startDelay, int priority) throws Exception {
    _replies.clear();
    Receiver receiver = new Receiver();
    for (int i = 0; i < _expected.size(); i++)
      _core.registerForModuleEvt(_module, (ModuleEvt) _expected.elementAt(i), receiver, "receive", priority);
    try {
      if (startDelay > 0)
        Thread.sleep(startDelay);
      for (int i = 0; i < _toPost.size(); i++)
        _core.postModuleEvt((ModuleEvt) _toPost.elementAt(i));
      long end = System.currentTimeMillis() + _timeout;
      synchronized (this) {
        while (_replies.size() < _nrExpected) {
          long left = end - System.currentTimeMillis();
          if (_timeout < 0)
            wait();
          else if (left > 0)
            wait(left);
          else
            break;
        }
      }
    }
    finally {
      for (int i = 0; i < _expected.size(); i++) {
        try {
          _core.unregisterForModuleEvt((ModuleEvt) _expected.elementAt(i), receiver, "receive");
        }
        catch (Exception e) {
          // the same reply class was expected twice and is already unregistered
        }
      }
    }
  }

  /** The first reply, or null when none came in time. */
  public synchronized ModuleEvt getReplyEvent() {
    return _replies.isEmpty() ? null : (ModuleEvt) _replies.firstElement();
  }

  private synchronized void replied(ModuleEvt evt) {
    ModuleEvt origin = evt.getOriginatingEvt();
    if (origin == null || _toPost.contains(origin)) {
      _replies.addElement(evt);
      notifyAll();
    }
  }

  /** The handler registered for the replies. */
  private class Receiver {
    public void receive(ModuleEvt evt) {
      replied(evt);
    }
  }

  private final Core _core;
  private final Module _module;
  private final Vector _toPost = new Vector();
  private final Vector _expected = new Vector();
  private final Vector _replies = new Vector();
  private int _nrExpected = 1;
  private long _timeout = -1;
}
