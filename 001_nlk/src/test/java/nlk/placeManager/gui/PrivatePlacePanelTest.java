/*
 * Checks the order in which PrivatePlacePanel validates a place's host and ports, by reading the
 * warning its validateValues shows. Each case sets the three values on the panel of a real
 * PrivatePlaceDialog.
 */
package nlk.placeManager.gui;

import static org.junit.Assert.*;

import java.awt.Window;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import nlk.GuiHelper;
import nlk.serverManager.ServerListManager;

import org.junit.Test;

public class PrivatePlacePanelTest {

  /** Runs validateValues and returns the warning it shows, or null when it accepts. */
  private static String validate(PrivatePlacePanel panel, String host, int port, int wsPort) throws Exception {
    panel.setInetHostName(host);
    panel.setPort(port);
    panel.setWebServerPort(wsPort);
    FutureTask<Boolean> result = new FutureTask<>(panel::validateValues);
    new Thread(result).start();
    for (int i = 0; i < 100 && !result.isDone(); i++) {
      for (Window w : Window.getWindows()) {
        if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane) {
          String msg = (String) ((JOptionPane) ((JDialog) w).getContentPane().getComponent(0)).getMessage();
          w.dispose();
          assertFalse(result.get(5, TimeUnit.SECONDS));
          return msg;
        }
      }
      Thread.sleep(50);
    }
    // No warning appeared, so the call must finish and accept the values.
    assertTrue(result.get(5, TimeUnit.SECONDS));
    return null;
  }

  @Test
  public void portsAndHostAreCheckedInTurn() throws Exception {
    ServerListManager slm = new ServerListManager(null);
    PrivatePlaceDialog dlg = new PrivatePlaceDialog(null, slm);
    PrivatePlacePanel panel = GuiHelper.find(dlg, PrivatePlacePanel.class, null);
    assertNull(validate(panel, "127.0.0.1", 14447, 8001));
    assertNull(validate(panel, "cmaps.example-host.org", 1, 65535));
    // Port 0 is just below the range and 65536 just above it; 1 and 65535, the ends of the range,
    // pass above.
    assertEquals("The port must be a number from 1 to 65535.", validate(panel, "localhost", 0, 8001));
    assertEquals("The web server port must be a number from 1 to 65535.", validate(panel, "localhost", 80, 65536));
    // The space in the name is what makes this host invalid.
    assertEquals("The address is not a valid host name or IP address.", validate(panel, "bad host", 4447, 8001));
    dlg.dispose();
  }
}
