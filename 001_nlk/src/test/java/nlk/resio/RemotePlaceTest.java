package nlk.resio;

import static org.junit.Assert.*;

import edu.uwf.net.HostConnectionInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import nlk.base.MIMEType;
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

  private PrivServer server;

  /** A map server on a free loopback port, in remote mode, as the server start runs it. */
  public static PrivServer startServer(File dir) throws Exception {
    CMapSettings settings = new CMapSettings(dir.getPath());
    settings.put("server.id", "S-test-" + dir.getName());
    settings.put("server.port", "0");
    settings.put("server.bind.address", "127.0.0.1");
    settings.put("server.ip.address", "127.0.0.1");
    settings.put("server.name", "S1");
    settings.put("webserver.port", "8001");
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
    int port = server.getServiceHost().getPort();
    Vector reply = (Vector) CmapPingClient.sendPing("cmapV3", new HostConnectionInfo("127.0.0.1", port, 8001, "normal"), 3000);
    ServerInfo si = (ServerInfo) reply.get(0);
    assertEquals("S1", si.getServerName());
    ServerListManager slm = new ServerListManager(null);
    slm.addServerEntry(new ServerEntry(si, new SourceInfo()));
    ServerList.getServerList().setServerListManager(slm);
    ObjectId serverId = new ObjectId(si.getServerId());

    ObjectId root = ResourceServiceComm.getRootFolderId(serverId);
    ResourceInfo folder = ResourceServiceComm.createFolder(serverId, root,
        new ResourceInfo("Maps", "", "me", "me", new MIMEType("x-nlk-project", "x-nlk-folder")));
    File local = tmp.newFile("picture.png");
    Files.write(local.toPath(), new byte[] {1, 2, 3});
    ResourceInfo ri = new ResourceInfo("picture", "", "me", "me", new MIMEType("image", "png"));
    ResourceInfo saved = ResourceServiceComm.saveResource(serverId, folder.getResourceId(), ri, local.getAbsolutePath(), false);
    assertEquals(serverId, saved.getCachedServerId());

    Vector toc = ResourceServiceComm.getFolderTOC(serverId, folder.getResourceId());
    assertEquals("picture", ((ResourceInfo) toc.get(0)).getResourceName());
    assertArrayEquals(new byte[] {1, 2, 3}, ResourceServiceComm.readResourceBytes(serverId, saved.getResourceId()));
    try {
      ResourceServiceComm.saveResource(serverId, folder.getResourceId(), ri, local.getAbsolutePath(), false);
    } catch (ResioXcp e) {
      fail("saving the same resource again replaces it: " + e);
    }
    ResourceInfo other = new ResourceInfo("Picture", "", "me", "me", new MIMEType("image", "png"));
    try {
      ResourceServiceComm.saveResource(serverId, folder.getResourceId(), other, local.getAbsolutePath(), false);
      fail();
    } catch (ResioXcp e) {
      assertEquals(ResioXcp.DUPLICATE_RESOURCE_NAME, e.getCode());
    }
    LockToken lock = ResourceServiceComm.lockResource(serverId, saved.getResourceId(), new ObjectId());
    try {
      ResourceServiceComm.lockResource(serverId, saved.getResourceId(), new ObjectId());
      fail();
    } catch (ResioXcp e) {
      assertEquals(ResioXcp.RESOURCE_ALREADY_LOCKED, e.getCode());
    }
    ResourceServiceComm.unlockResource(serverId, lock);
  }

  @Test
  public void aPlaceThatIsNotInThePlaceListIsNotFound() {
    ServerList.getServerList().setServerListManager(new ServerListManager(null));
    try {
      ResourceServiceComm.getRootFolderId(new ObjectId("unknown"));
      fail();
    } catch (ResioXcp e) {
      assertEquals(ResioXcp.SERVER_NOT_FOUND, e.getCode());
    }
  }
}
