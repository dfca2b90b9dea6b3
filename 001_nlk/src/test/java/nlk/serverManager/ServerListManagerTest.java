/*
 * Checks how ServerListManager builds and keeps its list of cmapV3 places. One test writes the
 * default places file with four entries: a running server, a closed port, an entry without a host,
 * and an entry after a gap in the numbering. It waits for the pinged statuses, checks which
 * entries were kept, and adds a private server that is saved in the client settings. The other
 * test shows that a fresher ServerInfo under the same key replaces the old one but keeps its
 * status.
 */
package nlk.serverManager;

import static org.junit.Assert.*;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import nlk.cmapSrvLoc.ServerInfo;
import nlk.resio.PrivServer;
import nlk.util.CMapSettings;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ServerListManagerTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Polls every 100 ms for up to 100 rounds, about ten seconds, for a place with this name and
   * status. If none appears, it fails and reports the current list.
   */
  private static ServerInfo waitForStatus(ServerListManager slm, String name, String status) throws Exception {
    for (int i = 0; i < 100; i++) {
      for (Enumeration e = slm.getServerInfos("cmapV3").elements(); e.hasMoreElements();) {
        ServerInfo si = (ServerInfo) e.nextElement();
        if (si.getServerName().equals(name) && si.getStatus().equals(status))
          return si;
      }
      Thread.sleep(100);
    }
    fail(name + " never " + status + ": " + slm.getServerInfos("cmapV3"));
    return null;
  }

  @Test
  public void defaultPlacesArePingedUpOrDownAndAnAddedPlaceIsPinged() throws Exception {
    PrivServer server = nlk.resio.RemotePlaceTest.startServer(tmp.newFolder("S1"));
    int stoppedPort;
    // Opens a socket on a free port and closes it at once, leaving a port that most likely has no
    // listener, so the place there pings down.
    try (ServerSocket s = new ServerSocket(0)) {
      stoppedPort = s.getLocalPort();
    }
    File places = new File(DefaultList.DEFAULT_LIST_FILE);
    // The place written as First is found as S1, the name the server gives in its ping reply.
    Files.write(places.toPath(), ("server0.type=cmapV3\nserver0.name=First\nserver0.host=127.0.0.1\n"
        + "server0.port=" + server.getServiceHost().getPort() + "\n"
        + "server1.type=cmapV3\nserver1.name=Second\nserver1.host=127.0.0.1\nserver1.port=" + stoppedPort + "\n"
        + "server2.type=cmapV3\nserver2.name=NoHost\nserver2.host=\n"
        + "server4.type=cmapV3\nserver4.name=AfterGap\nserver4.host=127.0.0.1\n").getBytes());
    // DefaultList reads places.txt once per program run; earlier tests in this JVM may have read it.
    java.lang.reflect.Field inited = DefaultList.class.getDeclaredField("_inited");
    inited.setAccessible(true);
    // Clearing the static flag makes the manager read the file just written.
    inited.set(null, false);
    ServerListManager slm = new ServerListManager(new CMapSettings(tmp.newFolder("client").getPath()));
    try {
      slm.start();
      ServerInfo up = waitForStatus(slm, "S1", "up");
      // The key is the id of the server that answered the ping, not anything written in the file.
      assertEquals("the place takes the id of the server that answered", server.getServerId().toString(), up.getKey());
      assertTrue(up.isPreferred());
      assertTrue(up.getLastResponseTime() >= 0);
      waitForStatus(slm, "Second", "down");
      // Of the four entries written, only server0 and server1 are counted.
      assertEquals("empty host and entries after a gap are left out", 2, slm.getServerInfos("cmapV3").size());

      ServerEntry added = slm.addPrivateServer("127.0.0.1", stoppedPort, 8001);
      assertTrue(added.getSourceInfoRef().isFoundViaUserAdded());
      // The private server is stored as host:port:webport under private.server.list and is read
      // back through a new CMapSettings on the same folder.
      assertEquals("kept for the next start", "127.0.0.1:" + stoppedPort + ":8001",
                   new CMapSettings(tmp.getRoot() + "/client").get("private.server.list"));
      // The added place is named by its host address.
      waitForStatus(slm, "127.0.0.1", "down");
    } finally {
      slm.stop();
      server.stopServices();
      // DefaultList reads from a fixed path, DEFAULT_LIST_FILE, so the file is removed once the
      // test ends.
      places.delete();
    }
  }

  @Test
  public void aFresherDescriptionReplacesThePlaceUnderItsKey() {
    ServerListManager slm = new ServerListManager(null);
    Hashtable attrs = new Hashtable();
    ServerInfo old = new ServerInfo("a", "A", "10.0.0.1", "a", 4447, "id-1", new Vector(), "cmapV3", attrs);
    slm.addServerEntry(new ServerEntry(old, new SourceInfo()));
    // The status is set before the update so the test can see that it carries over to the fresh
    // info.
    slm.updateServerStatus("cmapV3", "id-1", "up");
    ServerInfo fresh = new ServerInfo("a", "A2", "127.0.0.1", "a", 4448, "id-1", new Vector(), "cmapV3", attrs);
    // updateServerInfo returns the key under which the place is stored.
    assertEquals("id-1", slm.updateServerInfo("cmapV3", "id-1", fresh));
    Vector infos = slm.getServerInfos("cmapV3");
    assertEquals(1, infos.size());
    assertEquals("A2", ((ServerInfo) infos.get(0)).getServerName());
    assertEquals("up", ((ServerInfo) infos.get(0)).getStatus());
  }
}
