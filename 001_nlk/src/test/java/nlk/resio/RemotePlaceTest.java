/*
 * Starts a PrivServer in remote mode with its services on loopback and reaches it the way a client
 * does. A cmapV3 ping returns the server's ServerInfo, which goes into the shared place list so
 * that ResourceServiceComm can resolve the server id to an address. The tests then create a
 * folder, save and read back a large file, and set a folder's access list. They also ask for
 * account passwords by mail through a local GreenMail SMTP server, and check that an id missing
 * from the list fails with SERVER_NOT_FOUND. After each test, stop shuts down the server's
 * services if one was started.
 */
package nlk.resio;

import static org.junit.Assert.*;

import edu.uwf.net.HostConnectionInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.mail.internet.MimeMessage;

import java.util.Hashtable;

import nlk.base.AccountManagerInfo;
import nlk.base.EmailStatus;
import nlk.base.ExtHashtable;
import nlk.base.ExtVector;
import nlk.base.MIMEType;
import nlk.base.ProjectAclInfo;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.exception.resio.ResioXcp;
import nlk.serverManager.CmapPingClient;
import nlk.serverManager.ServerEntry;
import nlk.serverManager.ServerListManager;
import nlk.serverManager.SourceInfo;
import nlk.util.CMapSettings;
import nlk.util.ServerList;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RemotePlaceTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Only tests that start a server set this, so stop can tell whether there is anything to shut
   * down.
   */
  private PrivServer server;

  /** A map server on a free loopback port, in remote mode, as the server start runs it. */
  public static PrivServer startServer(File dir) throws Exception {
    // Settings are stored in dir. Port 0 lets the server take any free port, which callers read
    // from its service host. The server id ends with the folder name, so servers started in
    // different folders get different ids.
    CMapSettings settings = new CMapSettings(dir.getPath());
    settings.put("server.id", "S-test-" + dir.getName());
    settings.put("server.port", "0");
    settings.put("server.bind.address", "127.0.0.1");
    settings.put("server.ip.address", "127.0.0.1");
    settings.put("server.name", "S1");
    settings.put("webserver.port", "8001");
    settings.put("root.folder.account", "admin");
    settings.put("root.folder.password", "admin");
    // This is the sender address that the mail test expects on outgoing messages.
    settings.put("server.email.address", "server@example.org");
    PrivServer server = new PrivServer(settings, dir.getPath(), true);
    server.startServices();
    return server;
  }

  @After
  public void stop() {
    if (server != null)
      server.stopServices();
  }

  @Test
  public void browseSaveAndReopenOnARemotePlace() throws Exception {
    server = startServer(tmp.newFolder("S1"));
    ObjectId serverId = connect(server);

    ObjectId root = ResourceServiceComm.getRootFolderId(serverId);
    ResourceInfo folder = ResourceServiceComm.createFolder(serverId, root,
        new ResourceInfo("Maps", "", "me", "me", new MIMEType("x-nlk-project", "x-nlk-folder")));
    File local = tmp.newFile("picture.png");
    // 4 MiB of zeros ending in a 3, so a reply that is cut short or padded fails the array
    // comparison.
    byte[] data = new byte[1 << 22];  // a reply of megabytes arrives whole
    data[data.length - 1] = 3;
    Files.write(local.toPath(), data);
    ResourceInfo ri = new ResourceInfo("picture", "", "me", "me", new MIMEType("image", "png"));
    // The file is sent from its path on disk, and the returned info is stamped with the remote
    // server's id.
    ResourceInfo saved = ResourceServiceComm.saveResource(serverId, folder.getResourceId(), ri, local.getAbsolutePath(), false);
    assertEquals(serverId, saved.getCachedServerId());

    Vector toc = ResourceServiceComm.getFolderTOC(serverId, folder.getResourceId());
    assertEquals("picture", ((ResourceInfo) toc.get(0)).getResourceName());
    assertArrayEquals(data, ResourceServiceComm.readResourceBytes(serverId, saved.getResourceId()));
    // Saving the same ResourceInfo object again with overwrite false must not raise ResioXcp.
    // PrivServerTest shows that a different resource under a taken name is refused.
    try {
      ResourceServiceComm.saveResource(serverId, folder.getResourceId(), ri, local.getAbsolutePath(), false);
    } catch (ResioXcp e) {
      fail("saving the same resource again replaces it: " + e);
    }
  }

  /** Pings the server and puts the place that answered in the place list. */
  private static ObjectId connect(PrivServer server) {
    // This is the port the server actually bound, since it was started with port 0.
    int port = server.getServiceHost().getPort();
    Vector reply = (Vector) CmapPingClient.sendPing("cmapV3", new HostConnectionInfo("127.0.0.1", port, 8001, "normal"), 3000);
    ServerInfo si = (ServerInfo) reply.get(0);
    assertEquals("S1", si.getServerName());
    // A ServerListManager with null settings is built only to hold this one entry. Installing it
    // in the ServerList singleton is what lets ResourceServiceComm look up the server id.
    ServerListManager slm = new ServerListManager(null);
    slm.addServerEntry(new ServerEntry(si, new SourceInfo()));
    ServerList.getServerList().setServerListManager(slm);
    // The server id from the ping reply becomes the ObjectId that all ResourceServiceComm calls
    // address.
    return new ObjectId(si.getServerId());
  }

  @Test
  public void accountManagerGetsTheAccountsHeManagesByMail() throws Exception {
    // Port 0 gives GreenMail a free loopback port, which is then read back for the mail.smtp.port
    // property.
    GreenMail smtp = new GreenMail(new ServerSetup(0, "127.0.0.1", "smtp"));
    smtp.start();
    System.setProperty("mail.smtp.host", "127.0.0.1");
    System.setProperty("mail.smtp.port", String.valueOf(smtp.getSmtp().getPort()));
    try {
      server = startServer(tmp.newFolder("S1"));
      ObjectId serverId = connect(server);
      ResourceInfo folder = ResourceServiceComm.createFolder(serverId, ResourceServiceComm.getRootFolderId(serverId),
          new ResourceInfo("Maps", "", "me", "me", new MIMEType("x-nlk-project", "x-nlk-folder")));
      Vector read = new Vector();
      read.addElement("read");
      // bob gets read permission with pw1 and carol gets read permission with pw2 on the folder's
      // access list.
      ProjectAclInfo acl = new ProjectAclInfo("bob", "pw1", read, true);
      acl.addEntry("carol", "pw2", read);
      ExtHashtable managers = new ExtHashtable();
      ExtVector managed = new ExtVector();
      managed.addElement("bob");
      // The manager table is keyed by the toString form of an AccountManagerInfo and maps to the
      // accounts that manager looks after. Only bob is listed under alice.
      managers.put(new AccountManagerInfo("alice", "Alice", "alice@example.org").toString(), managed);
      acl.setAccountManagerInfoTable(managers);
      ResourceServiceComm.setProjectAclInfo(serverId, folder.getResourceId(), acl);

      Hashtable status = ResourceServiceComm.requestPasswordsViaEmail(serverId, folder.getResourceId(),
                                                                      new AccountManagerInfo("ALICE", "", ""));
      // The result maps each address that was mailed to its EmailStatus.
      assertEquals("alice@example.org", ((EmailStatus) status.get("alice@example.org")).getEmail());
      assertTrue(smtp.waitForIncomingEmail(10000, 1));
      MimeMessage mail = smtp.getReceivedMessages()[0];
      assertEquals("server@example.org", mail.getFrom()[0].toString());
      String text = GreenMailUtil.getBody(mail);
      assertTrue(text, text.contains("folder /Maps on CmapServer S1"));
      // The body names the folder by its path and the server by its name, then lists each managed
      // account with its password and permissions.
      assertTrue(text, text.contains("account = bob password = pw1 permissions = read"));
      assertFalse("carol is not managed by alice", text.contains("carol"));
      // A manager who is not in the table gets an empty result.
      assertTrue(ResourceServiceComm.requestPasswordsViaEmail(serverId, folder.getResourceId(),
                                                              new AccountManagerInfo("dave", "Dave", "dave@x")).isEmpty());
    } finally {
      // GreenMail is stopped even when an assertion above fails.
      smtp.stop();
    }
  }

  @Test
  public void aPlaceThatIsNotInThePlaceListIsNotFound() {
    // An empty place list replaces whatever an earlier test installed, so no server id can be
    // resolved.
    ServerList.getServerList().setServerListManager(new ServerListManager(null));
    try {
      ResourceServiceComm.getRootFolderId(new ObjectId("unknown"));
      fail();
    } catch (ResioXcp e) {
      assertEquals(ResioXcp.SERVER_NOT_FOUND, e.getCode());
    }
  }
}
