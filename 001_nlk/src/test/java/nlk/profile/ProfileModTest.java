/*
 * Tests ProfileMod through a real Core. An AddProfilePanelEvt adds TestPanel to the General tab,
 * and Edit/Preferences... then opens a ProfileDialog that holds it. TestPanel hands the dialog an
 * Applied event when it is initialized. OK must post that event to the applied handler registered
 * in start, and Cancel must not. JUnit makes a new instance for each test, so _applied and _panel
 * start fresh each time, and @Before builds a new Core and window.
 */
package nlk.profile;

import static org.junit.Assert.*;

import core.base.Core;
import core.base.CoreWnd;
import core.event.ModuleEvt;
import core.util.EventSynchronizer;

import java.awt.Window;
import java.nio.file.Files;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import nlk.event.profile.AddProfilePanelEvt;
import nlk.event.profile.AddProfilePanelRepEvt;
import nlk.util.CMapSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The jobs of the profile module: add a preferences tab, and Edit/Preferences with OK and Cancel. */
public class ProfileModTest {

  /** A preference: the event it hands to the dialog, posted on OK. */
  public static class Applied extends ModuleEvt {
    public Applied() {
      super(null);
    }
  }

  public static class TestPanel extends ProfilePanel {
    public void initializeValues(ProfileDialog dialog) {
      // Records whether the dialog was already showing, so the test can see that initialization
      // comes first.
      _initialized.add(Boolean.valueOf(dialog.isShowing()));
      dialog.addEvent(new Applied());
    }

    final Vector _initialized = new Vector();
  }

  /**
   * Found by its name, "applied", in registerForModuleEvt, so renaming it stops delivery.
   */
  public void applied(Applied evt) {
    _applied.add(evt);
  }

  private final Vector _applied = new Vector();
  private Core _core;
  private final TestPanel _panel = new TestPanel();
  private CoreWnd _wnd;

  @Before
  public void start() throws Exception {
    // Each Core gets its own temporary settings directory, so preferences from one run do not
    // reach the next.
    _core = new Core(new CMapSettings(Files.createTempDirectory("client").toString()));
    _core.addModule(new ProfileMod());
    _core.start();
    _core.registerForModuleEvt(null, new Applied(), this, "applied", 17);

    AddProfilePanelEvt add = new AddProfilePanelEvt();
    add._panel = _panel;
    add._tabTitle = ProfileMod.GENERAL_PROFILE_TAB;
    // Posts the add event and waits up to 5000 ms for its reply; the reply must name the same
    // event and ProfileMod and carry no exception.
    EventSynchronizer s = new EventSynchronizer(_core, null);
    s.addEventToPost(add);
    s.addExpectedReplyEvent(new AddProfilePanelRepEvt(null, null));
    s.setTimeout(5000);
    s.go(0L, 17);
    AddProfilePanelRepEvt rep = (AddProfilePanelRepEvt) s.getReplyEvent();
    assertSame(add, rep.getOriginatingEvt());
    assertTrue(rep.getOriginatingModule() instanceof ProfileMod);
    assertNull(rep._exception);

    // The window supplies the Edit menu whose first item opens Preferences.
    _wnd = new CoreWnd(_core, "FolderBrowserWnd");
  }

  @After
  public void stop() {
    _wnd.dispose();
  }

  @Test
  public void okPostsTheEventsOfTheAddedTab() throws Exception {
    ProfileDialog dialog = openPreferences();
    JTabbedPane tabs = (JTabbedPane) find(dialog, JTabbedPane.class, null);
    assertEquals("General", tabs.getTitleAt(0));
    assertSame(_panel, ((JPanel) tabs.getComponentAt(0)).getComponent(1));   // after the user's name
    assertEquals("[false]", _panel._initialized.toString());   // initialized before it showed
    press(dialog, "OK");
    waitFor(1);
  }

  @Test
  public void cancelDropsThem() throws Exception {
    ProfileDialog dialog = openPreferences();
    press(dialog, "Cancel");
    assertEquals(0, _applied.size());
    openPreferences();                                           // the menu handler has ended
    // Two initializations for two openings show that the panel is initialized again each time the
    // dialog opens.
    assertEquals(2, _panel._initialized.size());
  }

  private ProfileDialog openPreferences() throws Exception {
    JMenu edit = _wnd.getJMenuBar().getMenu(0);
    assertEquals("Edit", edit.getText());
    assertEquals("Preferences...", edit.getItem(0).getText());
    edit.getItem(0).doClick();
    // Polls for up to about 5 seconds for a showing ProfileDialog.
    for (int i = 0; i < 100; i++) {
      Window[] windows = Window.getWindows();
      for (int j = 0; j < windows.length; j++)
        if (windows[j] instanceof ProfileDialog && windows[j].isShowing())
          return (ProfileDialog) windows[j];
      Thread.sleep(50);
    }
    throw new AssertionError("no Preferences dialog");
  }

  private void press(ProfileDialog dialog, String label) throws Exception {
    final JButton b = (JButton) find(dialog, JButton.class, label);
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        b.doClick();
      }
    });
    // The 200 ms pause gives the events posted on OK time to reach applied before the count is
    // checked.
    Thread.sleep(200);
  }

  private void waitFor(int n) throws Exception {
    // Waits for up to about 5 seconds, then requires exactly n events, so more than n also fails.
    for (int i = 0; i < 100 && _applied.size() < n; i++)
      Thread.sleep(50);
    assertEquals(n, _applied.size());
  }

  private static java.awt.Component find(java.awt.Container c, Class type, String text) {
    // Depth-first search; a non-null text is compared as button text, so it is only passed when
    // type is JButton.
    for (int i = 0; i < c.getComponentCount(); i++) {
      java.awt.Component child = c.getComponent(i);
      if (type.isInstance(child) && (text == null || text.equals(((JButton) child).getText())))
        return child;
      if (child instanceof java.awt.Container) {
        java.awt.Component found = find((java.awt.Container) child, type, text);
        if (found != null)
          return found;
      }
    }
    return null;
  }
}
