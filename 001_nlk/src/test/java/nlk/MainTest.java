/*
 * Starts the client on a fresh temporary folder and checks what a user first meets. It looks for
 * the Views window, an Edit menu whose first item is Preferences..., and a client id stored in
 * clientconfig.txt. It also checks that the Preferences dialog stores the typed user name on OK
 * and leaves it unchanged on Cancel.
 */
package nlk;

import static org.junit.Assert.*;

import core.base.CoreWnd;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JMenuBar;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import nlk.base.ObjectId;
import nlk.profile.ProfileDialog;
import nlk.util.CMapSettings;
import nlk.util.UserInfo;

import org.junit.Test;

/** The client start: settings in a new folder, the Views window with the modules' menus. */
public class MainTest {

  @Test
  public void startOpensTheViewsWindowWithItsMenus() throws Exception {
    File dir = Files.createTempDirectory("client").toFile();
    Main.main(new String[] {dir.getPath()});
    CoreWnd views = null;
    // The loop keeps the last showing CoreWnd; the assertion below checks that it is the Views
    // window.
    Window[] windows = Window.getWindows();
    for (int i = 0; i < windows.length; i++)
      if (windows[i] instanceof CoreWnd && windows[i].isShowing())
        views = (CoreWnd) windows[i];
    try {
      assertEquals("FolderBrowserWnd", views.getContainerType());
      JMenuBar bar = views.getJMenuBar();
      // Edit is found by its text rather than by a fixed menu index.
      int edit = 0;
      while (!"Edit".equals(bar.getMenu(edit).getText()))
        edit++;
      assertEquals("Preferences...", bar.getMenu(edit).getItem(0).getText());

      Object id = new CMapSettings(dir.getPath()).get("client.id");
      assertTrue(id instanceof ObjectId);
      // A second CMapSettings read of the folder returns the same id, so the id was stored rather
      // than made anew.
      assertEquals(id, new CMapSettings(dir.getPath()).get("client.id"));   // kept in clientconfig.txt
      assertTrue(new File(dir, "clientconfig.txt").isFile());
    }
    finally {
      views.dispose();
    }
  }

  /** Edit/Preferences, General tab: the user's name; OK keeps it in clientconfig.txt and "userInfo", Cancel drops it. */
  @Test
  public void preferencesSetTheUserName() throws Exception {
    GuiHelper client = new GuiHelper();
    try {
      // Round one types Ann and presses OK, so the field starts empty; round two types Bob and
      // presses Cancel, so the field starts with Ann and the stored name stays Ann.
      for (String typed : new String[] {"Ann", "Bob"}) {
        GuiHelper.click(client._views, "Preferences...");
        ProfileDialog dialog = GuiHelper.window(ProfileDialog.class);
        JTextField name = GuiHelper.find(dialog, JTextField.class, null);
        assertEquals(typed.equals("Ann") ? "" : "Ann", name.getText());
        // The field is changed on the event thread, where Swing components must be touched.
        SwingUtilities.invokeAndWait(() -> name.setText(typed));
        GuiHelper.click(dialog, typed.equals("Ann") ? "OK" : "Cancel");
        GuiHelper.until(() -> "Ann".equals(new CMapSettings(client._dir.getPath()).get("user.name")) && !dialog.isShowing());
      }
      assertEquals("Ann", ((UserInfo) client._core.getAppSettings().get("userInfo")).getName());
    }
    finally {
      client.stop();
    }
  }
}
