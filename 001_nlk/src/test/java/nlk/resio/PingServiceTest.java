/*
 * Starts a ServiceHost with PingService added on a loopback port and talks to it as a client
 * would. A typed services request, sent through CmapPingClient, returns the registered ServerInfo
 * entries of that type. A bare PING_REQUEST line is answered with PING_OK, and a request for an
 * unregistered service name ends with the connection closed. Each test gets a fresh host from
 * start, and stop shuts it down afterwards.
 */
package nlk.resio;

import static org.junit.Assert.*;

import edu.uwf.io.CommHelper;
import edu.uwf.io.RequestSender;
import edu.uwf.net.HostConnectionInfo;
import edu.uwf.server.ServiceHost;

import java.net.InetAddress;
import java.util.Hashtable;
import java.util.Vector;

import nlk.cmapSrvLoc.ServerInfo;
import nlk.serverManager.CmapPingClient;
import nlk.util.ServerRegistrar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class PingServiceTest {

  private ServiceHost host;
  private HostConnectionInfo hci;

  @Before
  public void start() throws Exception {
    // The host's port is read back with getPort only after start, so hci has to be built after the
    // host is running.
    host = new ServiceHost(0, 5, 4, 5000);
    assertNotNull(host.addService(PingService.class.getName()));
    host.start(InetAddress.getLoopbackAddress());
    hci = new HostConnectionInfo("127.0.0.1", host.getPort(), 8001, "normal");
  }

  @After
  public void stop() {
    host.stop();
  }

  @Test
  public void answersServicesRequestWithItsServerInfos() {
    ServerInfo si = new ServerInfo("S1", "S1", "127.0.0.1", "localhost", host.getPort(), "srv-1",
                                   new Vector(), "cmapV3", new Hashtable());
    // The registration is undone in the finally block, so a failing assertion does not leave this
    // entry registered for later tests.
    ServerRegistrar.register(si);
    try {
      Vector reply = (Vector) CmapPingClient.sendPing("cmapV3", hci, 3000);
      assertEquals(1, reply.size());
      assertEquals("srv-1", ((ServerInfo) reply.get(0)).getServerId());
      // A type with no registered server gives an empty Vector rather than null.
      assertTrue(((Vector) CmapPingClient.sendPing("other", hci, 3000)).isEmpty());
    } finally {
      ServerRegistrar.unregister(si);
    }
  }

  @Test
  public void answersBarePingWithOk() throws Exception {
    CommHelper ch = RequestSender.talkToService(hci, "PingService", 3000);
    ch.sendLine("PING_REQUEST");
    assertEquals("PING_OK", ch.receiveLine());
    ch.closeConnection();
  }

  @Test
  public void unknownServiceClosesTheConnection() throws Exception {
    CommHelper ch = RequestSender.talkToService(hci, "NoService", 3000);
    // A null line means the host closed the stream without sending an answer.
    assertNull(ch.receiveLine());
    ch.closeConnection();
  }
}
