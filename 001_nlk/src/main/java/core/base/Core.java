package core.base;

import core.event.ModuleEvt;
import core.event.MenuItemChosenEvt;
import core.event.PopupOpeningEvt;
import core.event.WndClosedEvt;
import core.event.WndClosingEvt;
import core.exception.EvtHandlersFailedXcp;
import core.exception.InvalidEvtHandlerXcp;
import core.exception.InvalidModuleEvtXcp;
import core.exception.InvalidParameterXcp;

import edu.uwf.utils.AppSettings;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.MouseEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * The hub the modules run in. It drives the modules' life cycle, delivers events to the handlers
 * registered for them, and keeps the menus, votes and open windows of each window type.
 *
 * Handlers are registered with a prototype event (its class is the key), a handler object and the
 * name of a public one-argument method of it. An event reaches the handlers registered for its class
 * and for each of its superclasses, each (object, method) pair once, higher priorities first and
 * equal priorities in registration order. While interceptors are registered for a module event,
 * postModuleEvt hands it to them alone; postModuleEvtBypassInterceptors reaches the other handlers.
 * Module events run on the poster's thread; menu and window-closing events start on a new thread,
 * popup-opening events run before the popup shows.
 */
public class Core {

  public Core(AppSettings settings) {
    _settings = settings;
  }

  public AppSettings getAppSettings() {
    return _settings;
  }

  public void addModule(Module module) {
    _modules.addElement(module);
  }

  /**
   * Runs each phase of the life cycle on every module, in the order they were added, before the next
   * phase. A phase that throws is printed and the others go on.
   */
  public void start() {
    for (int phase = 0; phase < 8; phase++) {
      for (int i = 0; i < _modules.size(); i++) {
        Module m = (Module) _modules.elementAt(i);
        try {
          switch (phase) {
            case 0: m.initialize(this); break;
            case 1: m.registerDSTypes(); break;
            case 2: m.registerPopupTypes(); break;
            case 3: m.addMenus(); break;
            case 4: m.addEvtHandlers(); break;
            case 5: m.addDSInstances(); break;
            case 6: m.getFromCore(); break;
            default: m.initCompleted();
          }
        }
        catch (Throwable t) {
          System.err.println("Core: " + m.getName() + " failed in phase " + phase);
          t.printStackTrace();
        }
      }
    }
  }

  /**
   * Ends the modules: when every module is ok to terminate, calls preliminaryCleanup on all, then
   * finalCleanup on all, and returns true; otherwise returns false and nothing is cleaned up.
   */
  public boolean terminate() {
    if (!okToTerminate())
      return false;
    for (int i = 0; i < _modules.size(); i++) {
      try {
        ((Module) _modules.elementAt(i)).preliminaryCleanup();
      }
      catch (Throwable t) {
        t.printStackTrace();
      }
    }
    for (int i = 0; i < _modules.size(); i++) {
      try {
        ((Module) _modules.elementAt(i)).finalCleanup();
      }
      catch (Throwable t) {
        t.printStackTrace();
      }
    }
    return true;
  }

  private boolean okToTerminate() {
    for (int i = 0; i < _modules.size(); i++)
      if (!((Module) _modules.elementAt(i)).okToTerminate())
        return false;
    return true;
  }

  // Menus and votes.

  public void addWndMenuItem(Module module, String wndType, String menuSpec, MenuItemParams params) {
    addMenuEntry(wndType, menuSpec, params);
  }

  public void addPopupMenu(Module module, String popupType, String menuSpec, MenuParams params) {
    addMenuEntry(popupType, menuSpec, params);
  }

  public void addPopupMenuItem(Module module, String popupType, String menuSpec, MenuItemParams params) {
    addMenuEntry(popupType, menuSpec, params);
  }

  public void registerForWndMenuItemEnableVoting(Module module, String wndType, String menuSpec, boolean initialVote) {
    addVoter(wndType, menuSpec, module, initialVote);
  }

  public void registerForPopupMenuItemEnableVoting(Module module, String popupType, String menuSpec, boolean initialVote) {
    addVoter(popupType, menuSpec, module, initialVote);
  }

  private synchronized void addMenuEntry(String type, String menuSpec, MenuItemParams params) {
    Vector v = (Vector) _menuEntries.get(type);
    if (v == null)
      _menuEntries.put(type, v = new Vector());
    v.addElement(new Object[] {menuSpec, params});
  }

  private synchronized void addVoter(String type, String menuSpec, Module module, boolean initialVote) {
    Hashtable specs = (Hashtable) _voters.get(type);
    if (specs == null)
      _voters.put(type, specs = new Hashtable());
    Hashtable votes = (Hashtable) specs.get(menuSpec);
    if (votes == null)
      specs.put(menuSpec, votes = new Hashtable());
    votes.put(module, Boolean.valueOf(initialVote));
  }

  /** The menus and items added for a type: elements are {String menuSpec, MenuItemParams}. */
  synchronized Vector getMenuEntries(String type) {
    Vector v = (Vector) _menuEntries.get(type);
    return (v == null) ? new Vector() : (Vector) v.clone();
  }

  /** A fresh copy of the initial votes for a type: menuSpec to (Module to Boolean). */
  synchronized Hashtable getInitialVotes(String type) {
    Hashtable copy = new Hashtable();
    Hashtable specs = (Hashtable) _voters.get(type);
    if (specs != null)
      for (Enumeration e = specs.keys(); e.hasMoreElements(); ) {
        Object spec = e.nextElement();
        copy.put(spec, ((Hashtable) specs.get(spec)).clone());
      }
    return copy;
  }

  // Registration.

  public void registerForWndMenuItemEvt(Module module, String wndType, String menuSpec, MenuItemChosenEvt proto,
                                        Object handler, String method, int priority) {
    register(_handlers, wndType + "#" + menuSpec, module, proto, handler, method, priority);
  }

  public void registerForPopupMenuItemEvt(Module module, String popupType, String menuSpec, MenuItemChosenEvt proto,
                                          Object handler, String method, int priority) {
    register(_handlers, popupType + "#" + menuSpec, module, proto, handler, method, priority);
  }

  public void registerForPopupEvt(Module module, String popupType, PopupOpeningEvt proto,
                                  Object handler, String method, int priority) {
    register(_handlers, popupType, module, proto, handler, method, priority);
  }

  /** proto is a WndClosingEvt, WndClosedEvt or WndTitleChangedEvt. */
  public void registerForWndEvt(Module module, String wndType, BaseEvt proto,
                                Object handler, String method, int priority) {
    register(_handlers, wndType, module, proto, handler, method, priority);
  }

  public void registerForModuleEvt(Module module, ModuleEvt proto, Object handler, String method, int priority) {
    register(_handlers, "", module, proto, handler, method, priority);
  }

  public void registerInterceptorForModuleEvt(Module module, ModuleEvt proto, Object handler, String method,
                                              int priority) {
    register(_interceptors, "", module, proto, handler, method, priority);
  }

  public void unregisterForModuleEvt(ModuleEvt proto, Object handler, String method)
    throws InvalidEvtHandlerXcp, InvalidModuleEvtXcp {
    if (proto == null)
      throw new InvalidModuleEvtXcp("no event");
    synchronized (this) {
      Vector v = (Vector) _handlers.get("|" + proto.getClass().getName());
      if (v == null || v.isEmpty())
        throw new InvalidModuleEvtXcp(proto.getClass().getName());
      for (int i = 0; i < v.size(); i++) {
        Handler h = (Handler) v.elementAt(i);
        if (h._object == handler && h._methodName.equals(method)) {
          v.removeElementAt(i);
          return;
        }
      }
    }
    throw new InvalidEvtHandlerXcp(method + " for " + proto.getClass().getName());
  }

  private void register(Hashtable table, String scope, Module module, BaseEvt proto, Object handler,
                        String methodName, int priority) {
    Method method = findMethod(handler, methodName, proto.getClass());
    String key = scope + "|" + proto.getClass().getName();
    synchronized (this) {
      Vector v = (Vector) table.get(key);
      if (v == null)
        table.put(key, v = new Vector());
      for (int i = 0; i < v.size(); i++) {
        Handler h = (Handler) v.elementAt(i);
        if (h._object == handler && h._methodName.equals(methodName)) {
          h._priority = Math.max(h._priority, priority);
          return;
        }
      }
      v.addElement(new Handler(handler, methodName, method, priority, _registrations++));
    }
  }

  private static Method findMethod(Object handler, String name, Class evtClass) {
    Method[] methods = handler.getClass().getMethods();
    for (int i = 0; i < methods.length; i++) {
      Class[] params = methods[i].getParameterTypes();
      if (methods[i].getName().equals(name) && params.length == 1 && params[0].isAssignableFrom(evtClass)) {
        methods[i].setAccessible(true);
        return methods[i];
      }
    }
    throw new IllegalArgumentException("no public method " + name + "(" + evtClass.getName() + ") in "
                                       + handler.getClass().getName());
  }

  // Posting.

  public void postModuleEvt(ModuleEvt evt) throws EvtHandlersFailedXcp, InvalidParameterXcp {
    if (evt == null)
      throw new InvalidParameterXcp("no event");
    Vector interceptors = collect(_interceptors, "", evt.getClass());
    invoke(interceptors.isEmpty() ? collect(_handlers, "", evt.getClass()) : interceptors, evt);
  }

  public void postModuleEvtBypassInterceptors(ModuleEvt evt) throws EvtHandlersFailedXcp, InvalidParameterXcp {
    if (evt == null)
      throw new InvalidParameterXcp("no event");
    invoke(collect(_handlers, "", evt.getClass()), evt);
  }

  /** The handlers for evtClass and its superclasses in scope, each pair once, in calling order. */
  private synchronized Vector collect(Hashtable table, String scope, Class evtClass) {
    Vector out = new Vector();
    for (Class c = evtClass; c != null; c = c.getSuperclass()) {
      Vector v = (Vector) table.get(scope + "|" + c.getName());
      for (int i = 0; v != null && i < v.size(); i++) {
        Handler h = (Handler) v.elementAt(i);
        int j = 0;
        while (j < out.size() && !((Handler) out.elementAt(j)).samePair(h))
          j++;
        if (j == out.size())
          out.addElement(h);
        else if (h._priority > ((Handler) out.elementAt(j))._priority)
          out.setElementAt(h, j);
      }
    }
    Collections.sort(out, new Comparator() {
      public int compare(Object a, Object b) {
        Handler x = (Handler) a, y = (Handler) b;
        if (x._priority != y._priority)
          return (x._priority > y._priority) ? -1 : 1;
        return Long.compare(x._order, y._order);
      }
    });
    return out;
  }

  private void invoke(Vector handlers, BaseEvt evt) throws EvtHandlersFailedXcp {
    evt._postingCore = this;
    Vector failures = new Vector();
    for (int i = 0; i < handlers.size(); i++) {
      Handler h = (Handler) handlers.elementAt(i);
      try {
        h._method.invoke(h._object, new Object[] {evt});
      }
      catch (InvocationTargetException e) {
        failures.addElement(e.getCause());
      }
      catch (Exception e) {
        failures.addElement(e);
      }
    }
    if (!failures.isEmpty())
      throw new EvtHandlersFailedXcp(failures.size() + " handler(s) of " + evt.getClass().getName() + " failed",
                                     failures);
  }

  /** Delivers a window, popup or menu event to the handlers of scope, printing their failures. */
  private void dispatch(String scope, BaseEvt evt) {
    try {
      invoke(collect(_handlers, scope, evt.getClass()), evt);
    }
    catch (EvtHandlersFailedXcp e) {
      e.printStackTrace();
    }
  }

  // Windows and popups.

  public Enumeration getAllWndInstances(String wndType) {
    Vector out = new Vector();
    synchronized (_wnds) {
      for (int i = 0; i < _wnds.size(); i++)
        if (((CoreWnd) _wnds.elementAt(i)).getContainerType().equals(wndType))
          out.addElement(_wnds.elementAt(i));
    }
    return out.elements();
  }

  void wndOpened(CoreWnd wnd) {
    synchronized (_wnds) {
      if (!_wnds.contains(wnd))
        _wnds.addElement(wnd);
    }
    if (_popupTrigger == null) {
      _popupTrigger = new AWTEventListener() {
        public void eventDispatched(AWTEvent e) {
          popupTriggered((MouseEvent) e);
        }
      };
      Toolkit.getDefaultToolkit().addAWTEventListener(_popupTrigger, AWTEvent.MOUSE_EVENT_MASK);
    }
  }

  /** Fires the window's WndClosedEvt handlers on the event thread. */
  void wndClosed(CoreWnd wnd) {
    _wnds.removeElement(wnd);
    WndClosedEvt evt = new WndClosedEvt();
    evt._coreWnd = wnd;
    dispatch(wnd.getContainerType(), evt);
  }

  /**
   * The user asked to close a window. On a new thread: the WndClosingEvt handlers run, then the
   * window is disposed. When it was the last window, the modules terminate and the program ends; a
   * module that is not ok to terminate keeps the last window open.
   */
  void wndClosing(final CoreWnd wnd) {
    new Thread("Core closing " + wnd.getContainerType()) {
      public void run() {
        boolean last;
        synchronized (_wnds) {
          last = (_wnds.size() == 1 && _wnds.contains(wnd));
        }
        if (last && !okToTerminate())
          return;
        WndClosingEvt evt = new WndClosingEvt();
        evt._coreWnd = wnd;
        dispatch(wnd.getContainerType(), evt);
        try {
          SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
              wnd.dispose();
            }
          });
          SwingUtilities.invokeAndWait(new Runnable() {     // lets the WndClosedEvt handlers run
            public void run() {
            }
          });
        }
        catch (Exception e) {
          e.printStackTrace();
        }
        if (last && terminate())
          System.exit(0);
      }
    }.start();
  }

  /** Fires a window event on the caller's thread. */
  void fireWndEvt(String wndType, BaseEvt evt) {
    dispatch(wndType, evt);
  }

  /** A menu item was chosen: its handlers run on a new thread. */
  void fireMenuItemChosen(Object container, String type, String menuSpec) {
    final MenuItemChosenEvt evt = new MenuItemChosenEvt();
    evt.menuContainer = container;
    evt.menuSpec = menuSpec;
    final String scope = type + "#" + menuSpec;
    new Thread("Core " + menuSpec) {
      public void run() {
        dispatch(scope, evt);
      }
    }.start();
  }

  private void popupTriggered(MouseEvent e) {
    Component c = e.getComponent();
    Component w = (c instanceof CoreWnd) ? c : SwingUtilities.getWindowAncestor(c);
    if (!e.isPopupTrigger() || !(w instanceof CoreWnd) || ((CoreWnd) w)._core != this
        || !SwingUtilities.isDescendingFrom(c, ((CoreWnd) w).getContentPane()))
      return;
    String popupType = ((CoreWnd) w).getContainerType() + "Popup";
    if (getMenuEntries(popupType).isEmpty())
      return;
    CorePopup popup = new CorePopup(this, popupType, (CoreWnd) w);
    PopupOpeningEvt evt = new PopupOpeningEvt();
    evt._corePopup = popup;
    dispatch(popupType, evt);
    popup.show(c, e.getX(), e.getY());
  }

  private static class Handler {
    Handler(Object object, String methodName, Method method, int priority, long order) {
      _object = object;
      _methodName = methodName;
      _method = method;
      _priority = priority;
      _order = order;
    }

    boolean samePair(Handler h) {
      return _object == h._object && _methodName.equals(h._methodName);
    }

    final Object _object;
    final String _methodName;
    final Method _method;
    int _priority;
    final long _order;
  }

  private final AppSettings _settings;
  private final Vector _modules = new Vector();
  private final Hashtable _handlers = new Hashtable();      // scope|event class name -> Vector of Handler
  private final Hashtable _interceptors = new Hashtable();
  private long _registrations;
  private final Hashtable _menuEntries = new Hashtable();   // type -> Vector of {menuSpec, MenuItemParams}
  private final Hashtable _voters = new Hashtable();        // type -> menuSpec -> Module -> Boolean
  private final Vector _wnds = new Vector();                // open CoreWnds
  private AWTEventListener _popupTrigger;
}
