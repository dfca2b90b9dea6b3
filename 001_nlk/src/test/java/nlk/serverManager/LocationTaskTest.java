/*
 * Locates a running map server through SLP. A DirectoryAgent on loopback holds one cmapV3
 * registration for the server's port with attributes, and the net.slp properties point requests at
 * that agent with short waits. A ServerListManager with use.slp turned on then finds the entry.
 * The test waits until the located place has been pinged up. It checks that the ping filled in the
 * server's name and that the entry from the agent keeps the registration's URL, port and
 * attributes.
 */
package nlk.serverManager;

import static org.junit.Assert.*;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import nlk.cmapSrvLoc.ServerInfo;
import nlk.resio.PrivServer;
import nlk.resio.RemotePlaceTest;
import nlk.util.CMapSettings;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

import stubs.slp.DirectoryAgent;
import stubs.slp.DirectoryAgent.Registration;

/** SLP location against the stand-in DA on loopback; the SLP request address is loopback too. */
public class LocationTaskTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Rule
  public Timeout timeout = Timeout.seconds(30);

  @Test
  public void findsThePlaceRegisteredAtTheDA() throws Exception {
    PrivServer server = RemotePlaceTest.startServer(tmp.newFolder("SLP"));
    int port = server.getServiceHost().getPort();
    // The URL carries the server's real port, so a place found through it can be pinged.
    String url = "service:cmapV3://127.0.0.1:" + port;
    DirectoryAgent da = new DirectoryAgent(InetAddress.getByName("127.0.0.1"), 0, Arrays.asList(
        new Registration(url, 900, "DEFAULT", "(webserverPortNumber=8002),(serverConnectionMode=normal)")));
    da.start();
    System.setProperty("net.slp.multicastAddress", "127.0.0.1");
    System.setProperty("net.slp.port", String.valueOf(da.getPort()));
    // Short random waits and timeouts keep discovery well within the 30-second Timeout rule.
    System.setProperty("net.slp.randomWaitBound", "100");
    System.setProperty("net.slp.DADiscoveryTimeouts", "200,200");
    System.setProperty("net.slp.multicastTimeouts", "200,200");
    CMapSettings settings = new CMapSettings(tmp.newFolder("client").getPath());
    settings.put("use.slp", "true");
    ServerListManager slm = new ServerListManager(settings);
    try {
      slm.start();
      ServerEntry se = null;
      // Polls until the entry exists and is up; if it never comes up, the Timeout rule ends the
      // test.
      while (se == null || !"up".equals(se.getServerInfoRef().getStatus())) {
        Thread.sleep(100);
        se = slm.getServerEntry("cmapV3", server.getServerId().toString());
      }
      assertEquals("the ping gives the located place its server's description", "S1",
                   se.getServerInfoRef().getServerName());

      List<ServerInfo> found = Collections.list(slm.getListOfServers("cmapV3"));
      // Only an entry that came through the agent has a DA address.
      ServerInfo fromDA = found.stream().filter(si -> si.getDaAddress() != null).findFirst().get();
      assertEquals(url, fromDA.getKey());
      assertEquals(port, fromDA.getPortNumber());
      assertEquals(8002, fromDA.getWebserverPortNumber());
      assertEquals("normal", fromDA.get("serverConnectionMode"));
    } finally {
      slm.stop();
      server.stopServices();
      da.close();
    }
  }
}
