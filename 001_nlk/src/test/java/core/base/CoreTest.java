/*
 * Drives a Core directly with two Recorder modules that append to one shared log, then checks the
 * order of that log. The tests cover which handlers an event reaches and in what order, how
 * interceptors and failing handlers change that, how replies reach an EventSynchronizer, how start
 * and terminate walk the modules' life cycle, and how menu items are enabled by votes. JUnit makes
 * a new instance for each test, so each test gets a fresh core and log.
 */
package core.base;

import static org.junit.Assert.*;

import core.event.ModuleEvt;
import core.event.PopupOpeningEvt;
import core.exception.EvtHandlersFailedXcp;
import core.exception.InvalidEvtHandlerXcp;
import core.exception.InvalidParameterXcp;
import core.util.EventSynchronizer;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** The framework's rules: dispatch, priorities, interceptors, replies, synchronizer, life cycle, votes. */
public class CoreTest {

  /**
   * An event with a null source module; it and SubRequest show that a handler registered for a
   * class also gets events of its subclasses.
   */
  public static class Request extends ModuleEvt {
    public Request() {
      super(null);
    }
  }

  public static class SubRequest extends Request {
  }

  public static class Reply extends ModuleEvt {
    public Reply(Module src) {
      super(src);
    }
  }

  /** Records what happens to it, in order. */
  public static class Recorder implements Module {
    public Recorder(String name, Vector log) {
      _name = name;
      _log = log;
    }

    public void initialize(Core core) { _log.add(_name + ".initialize"); }
    public String getName() { return _name; }
    public String getVersion() { return ""; }
    public String getDescription() { return ""; }
    public void registerDSTypes() { _log.add(_name + ".registerDSTypes"); }
    public void registerPopupTypes() { _log.add(_name + ".registerPopupTypes"); }
    /**
     * Throws after logging, so the life-cycle test shows that a failing addMenus stops neither the
     * later phases nor the other module.
     */
    public void addMenus() throws Exception { _log.add(_name + ".addMenus"); throw new Exception("menus fail"); }
    public void addEvtHandlers() { _log.add(_name + ".addEvtHandlers"); }
    public void addDSInstances() { _log.add(_name + ".addDSInstances"); }
    public void getFromCore() { _log.add(_name + ".getFromCore"); }
    public void initCompleted() { _log.add(_name + ".initCompleted"); }
    public boolean okToTerminate() { _log.add(_name + ".okToTerminate"); return _ok; }
    public void preliminaryCleanup() { _log.add(_name + ".preliminaryCleanup"); }
    public void finalCleanup() { _log.add(_name + ".finalCleanup"); }
    public String getAuthorAddress() { return ""; }

    public void a(ModuleEvt evt) { _log.add(_name + ".a"); }
    public void b(Request evt) { _log.add(_name + ".b"); }
    public void fail(ModuleEvt evt) throws Exception { _log.add(_name + ".fail"); throw new Exception("handler fails"); }
    /**
     * Used as an interceptor: it logs, then reposts the same event past all interceptors so that
     * the ordinary handlers get it; without the repost they never would.
     */
    public void intercept(Request evt) throws Exception {
      _log.add(_name + ".intercept");
      evt.getPostingCore().postModuleEvtBypassInterceptors(evt);
    }
    public void answer(Request evt) { evt.reply(new Reply(this)); }
    /**
     * Keeps the popup for the test, then sets this module's vote on the popup item to the vote it
     * gave File/Add... in the window the popup opened on.
     */
    public void popup(PopupOpeningEvt evt) {
      _popup = evt._corePopup;
      evt._corePopup.setMenuItemEnableVote(this, "Add/Add...", evt._corePopup.getComponentsWindow()
                                           .getMenuItemEnableVote(this, "File/Add..."));
    }

    final String _name;
    final Vector _log;
    boolean _ok = true;
    CorePopup _popup;
  }

  private final Vector _log = new Vector();
  private final Core _core = new Core(null);
  private final Recorder _m1 = new Recorder("m1", _log), _m2 = new Recorder("m2", _log);

  /**
   * m1.b is registered three times, once for SubRequest and twice for Request, yet runs once per
   * post. All registrations have priority 17, so the order m1.b, m2.a, m2.b follows first
   * registration, and m2.a, registered for ModuleEvt, is reached by both posts.
   */
  @Test
  public void eventReachesHandlersOfItsClassAndSuperclassesOncePerPair() throws Exception {
    _core.registerForModuleEvt(_m1, new SubRequest(), _m1, "b", 17);
    _core.registerForModuleEvt(_m1, new Request(), _m1, "b", 17);
    _core.registerForModuleEvt(_m1, new Request(), _m1, "b", 17);
    _core.registerForModuleEvt(_m2, new ModuleEvt(null), _m2, "a", 17);
    _core.registerForModuleEvt(_m2, new SubRequest(), _m2, "b", 17);
    _core.postModuleEvt(new SubRequest());
    assertEquals("[m1.b, m2.a, m2.b]", _log.toString());
    _log.clear();
    _core.postModuleEvt(new Request());               // a superclass does not reach subclass handlers
    assertEquals("[m1.b, m2.a]", _log.toString());
  }

  /**
   * The handler with priority 18 runs first, then the two with 17 in registration order (m2.a
   * before m1.b), then the one with 5; priority, not module, decides.
   */
  @Test
  public void higherPriorityFirstThenRegistrationOrder() throws Exception {
    _core.registerForModuleEvt(_m1, new Request(), _m1, "a", 5);
    _core.registerForModuleEvt(_m2, new Request(), _m2, "a", 17);
    _core.registerForModuleEvt(_m1, new Request(), _m1, "b", 17);
    _core.registerForModuleEvt(_m2, new Request(), _m2, "b", 18);
    _core.postModuleEvt(new Request());
    assertEquals("[m2.b, m2.a, m1.b, m1.a]", _log.toString());
  }

  /**
   * The interceptor for Request also catches the SubRequest, and m1.a runs only because intercept
   * reposts it. A Reply has neither interceptor nor handler, so nothing is logged.
   */
  @Test
  public void interceptorsAloneSeeTheEventUntilItIsRepostedPastThem() throws Exception {
    _core.registerForModuleEvt(_m1, new Request(), _m1, "a", 17);
    _core.registerInterceptorForModuleEvt(_m2, new Request(), _m2, "intercept", 18);
    _core.postModuleEvt(new SubRequest());
    assertEquals("[m2.intercept, m1.a]", _log.toString());
    _log.clear();
    _core.postModuleEvt(new Reply(null));             // other classes are not intercepted
    assertEquals("[]", _log.toString());
  }

  /**
   * The failing handler has the higher priority, yet m2.a still runs; the failure is thrown
   * afterwards as EvtHandlersFailedXcp with the handler's exception as its cause. Posting null and
   * removing the same registration twice are both refused.
   */
  @Test
  public void failingHandlersAreReportedAfterAllRan() throws Exception {
    _core.registerForModuleEvt(_m1, new Request(), _m1, "fail", 18);
    _core.registerForModuleEvt(_m2, new Request(), _m2, "a", 17);
    try {
      _core.postModuleEvt(new Request());
      fail();
    }
    catch (EvtHandlersFailedXcp e) {
      assertEquals("handler fails", e.getCause().getMessage());
    }
    assertEquals("[m1.fail, m2.a]", _log.toString());
    try {
      _core.postModuleEvt(null);
      fail();
    }
    catch (InvalidParameterXcp e) {
    }
    _core.unregisterForModuleEvt(new Request(), _m2, "a");
    try {
      _core.unregisterForModuleEvt(new Request(), _m2, "a");
      fail();
    }
    catch (InvalidEvtHandlerXcp e) {
    }
  }

  /**
   * m2 answers during the post; the synchronizer, waiting for one Reply, returns it, and the reply
   * names both the request and the module that answered.
   */
  @Test
  public void replyLinksTheRequestAndReachesTheWaitingSynchronizer() throws Exception {
    _core.registerForModuleEvt(_m2, new Request(), _m2, "answer", 17);
    EventSynchronizer s = new EventSynchronizer(_core, _m1);
    Request request = new Request();
    s.addEventToPost(request);
    s.addExpectedReplyEvent(new Reply(null));
    s.setNrExpectedReplies(1);
    s.setTimeout(-1);
    s.go(0L, 17);
    Reply reply = (Reply) s.getReplyEvent();
    assertSame(request, reply.getOriginatingEvt());
    assertSame(_m2, reply.getOriginatingModule());
  }

  /**
   * The first round replies from another thread 300 ms after the post, and a synchronizer allowed
   * 5000 ms still gets it. After reset the handler is removed, so nobody replies and go must give
   * up with no reply, well within 2000 ms.
   */
  @Test
  public void synchronizerWaitsForALateReplyAndTimesOutWithoutOne() throws Exception {
    final Request[] seen = new Request[1];
    Object late = new Object() {
      // A plain object, not a module, serves as the handler; it is registered on behalf of _m2.
      public void later(final Request evt) {
        new Thread() {
          public void run() {
            try {
              Thread.sleep(300);
            }
            catch (InterruptedException e) {
            }
            evt.reply(new Reply(null));
          }
        }.start();
      }
    };
    _core.registerForModuleEvt(_m2, new Request(), late, "later", 17);
    EventSynchronizer s = new EventSynchronizer(_core, _m1);
    s.addEventToPost(new Request());
    s.addExpectedReplyEvent(new Reply(null));
    s.setTimeout(5000);
    s.go(0, 17);
    assertNotNull(s.getReplyEvent());

    s.reset();
    // A SubRequest would reach the Request handler, which is why that handler is unregistered
    // before go.
    s.addEventToPost(new SubRequest());
    s.addExpectedReplyEvent(new Reply(null));
    s.setTimeout(50);
    _core.unregisterForModuleEvt(new Request(), late, "later");
    long start = System.currentTimeMillis();
    s.go(0, 17);
    assertNull(s.getReplyEvent());
    assertTrue(System.currentTimeMillis() - start < 2000);
    _core.postModuleEvt(new Reply(null));             // the synchronizer's handler is gone
  }

  /**
   * start runs each phase on every module, in the order they were added, before the next phase
   * begins, even though addMenus throws in both. One refusal from okToTerminate makes terminate
   * return false with no cleanup; when all agree, every preliminaryCleanup runs before any
   * finalCleanup.
   */
  @Test
  public void lifeCycleRunsPhaseByPhaseAcrossModules() {
    _core.addModule(_m1);
    _core.addModule(_m2);
    _core.start();
    String[] phases = {"initialize", "registerDSTypes", "registerPopupTypes", "addMenus", "addEvtHandlers",
                       "addDSInstances", "getFromCore", "initCompleted"};
    Vector expected = new Vector();
    for (int i = 0; i < phases.length; i++) {
      expected.add("m1." + phases[i]);
      expected.add("m2." + phases[i]);
    }
    assertEquals(expected, _log);

    _log.clear();
    _m2._ok = false;
    assertFalse(_core.terminate());
    assertEquals("[m1.okToTerminate, m2.okToTerminate]", _log.toString());
    _log.clear();
    _m2._ok = true;
    assertTrue(_core.terminate());
    assertEquals("[m1.okToTerminate, m2.okToTerminate, m1.preliminaryCleanup, m2.preliminaryCleanup,"
                 + " m1.finalCleanup, m2.finalCleanup]", _log.toString());
  }

  /**
   * Add, given 5000, is listed before Add URL, given 6500, although it was added after it.
   */
  @Test
  public void menusFollowTheirSpecsAndItemsTheirVotes() throws Exception {
    _core.addWndMenuItem(_m1, "W", "Edit/Preferences", new MenuItemParams("Preferences", 6500, 70));
    _core.addWndMenuItem(_m2, "W", "File/Add URL...", new MenuItemParams("Add URL", 6500));
    _core.addWndMenuItem(_m2, "W", "File/Add...", new MenuItemParams("Add", 5000));
    _core.registerForWndMenuItemEnableVoting(_m1, "W", "File/Add...", true);
    _core.registerForWndMenuItemEnableVoting(_m2, "W", "File/Add...", true);
    _core.addPopupMenu(_m2, "WPopup", "Add", new MenuParams("Add", 6500, 0));
    _core.addPopupMenuItem(_m2, "WPopup", "Add/Add...", new MenuItemParams("Add", 100));
    _core.registerForPopupMenuItemEnableVoting(_m2, "WPopup", "Add/Add...", false);
    _core.registerForPopupEvt(_m2, "WPopup", new PopupOpeningEvt(), _m2, "popup", 5);

    final CoreWnd wnd = new CoreWnd(_core, "W");
    JMenu file = wnd.getJMenuBar().getMenu(0);
    assertEquals("File", file.getText());
    assertEquals("Edit", wnd.getJMenuBar().getMenu(1).getText());
    assertEquals("Add", file.getItem(0).getText());
    assertEquals("Add URL", file.getItem(1).getText());
    assertTrue(file.getItem(0).isEnabled());
    // With two modules voting, one false vote disables the item and that vote can be read back;
    // voting true again enables the item.
    wnd.setMenuItemEnableVote(_m1, "File/Add...", false);
    assertFalse(file.getItem(0).isEnabled());
    assertFalse(wnd.getMenuItemEnableVote(_m1, "File/Add..."));
    wnd.setMenuItemEnableVote(_m1, "File/Add...", true);
    assertTrue(file.getItem(0).isEnabled());
    assertTrue(new CoreWnd(_core, "W").getJMenuBar().getMenu(0).getItem(0).isEnabled());

    // The right-button press, flagged as a popup trigger, opens the popup through m2.popup. The
    // popup item's registered vote starts false, so seeing it enabled shows that the window's true
    // vote was copied.
    wnd.setSize(200, 200);
    wnd.openWindow();
    try {
      SwingUtilities.invokeAndWait(new Runnable() {
        public void run() {
          wnd.getContentPane().dispatchEvent(new MouseEvent(wnd.getContentPane(), MouseEvent.MOUSE_PRESSED,
              System.currentTimeMillis(), InputEvent.BUTTON3_DOWN_MASK, 20, 20, 1, true, MouseEvent.BUTTON3));
        }
      });
      CorePopup popup = _m2._popup;
      assertTrue(popup.isVisible());
      assertSame(wnd, popup.getComponentsWindow());
      JMenuItem add = ((JMenu) popup.getComponent(0)).getItem(0);
      assertTrue(add.isEnabled());                    // the popup's vote copied from the window's
      assertEquals(wnd, _core.getAllWndInstances("W").nextElement());
    }
    finally {
      // Disposed even when an assertion fails, so the shown window does not outlive the test.
      wnd.dispose();
    }
  }
}
