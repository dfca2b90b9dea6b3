package nlk;

import static org.junit.Assert.*;

import core.base.CoreWnd;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JMenuBar;

import nlk.base.ObjectId;
import nlk.util.CMapSettings;

import org.junit.Test;

/** The client start: settings in a new folder, the Views window with the modules' menus. */
public class MainTest {

  @Test
  public void startOpensTheViewsWindowWithItsMenus() throws Exception {
    File dir = Files.createTempDirectory("client").toFile();
    Main.main(new String[] {dir.getPath()});
    CoreWnd views = null;
    Window[] windows = Window.getWindows();
    for (int i = 0; i < windows.length; i++)
      if (windows[i] instanceof CoreWnd && windows[i].isShowing())
        views = (CoreWnd) windows[i];
    try {
      assertEquals("FolderBrowserWnd", views.getContainerType());
      JMenuBar bar = views.getJMenuBar();
      int edit = 0;
      while (!"Edit".equals(bar.getMenu(edit).getText()))
        edit++;
      assertEquals("Preferences...", bar.getMenu(edit).getItem(0).getText());

      Object id = new CMapSettings(dir.getPath()).get("client.id");
      assertTrue(id instanceof ObjectId);
      assertEquals(id, new CMapSettings(dir.getPath()).get("client.id"));   // kept in clientconfig.txt
      assertTrue(new File(dir, "clientconfig.txt").isFile());
    }
    finally {
      views.dispose();
    }
  }
}
