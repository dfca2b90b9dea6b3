/*
 * Runs a PrivServer directly on a temporary folder in local mode and checks its file-backed
 * resource store. RemotePlaceTest passes true as the third constructor argument for remote mode;
 * these tests pass false. Folders and files are stored under cmaps and are read back by a second
 * PrivServer on the same folder. Names clash regardless of case unless overwrite is set. A lock
 * keeps other holders out until its token is released. Two names that map to one file name keep
 * separate contents.
 */
package nlk.resio;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.exception.resio.ResioXcp;
import nlk.util.CMapSettings;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PrivServerTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Builds a ResourceInfo whose MIME type is parsed from a single type/subtype string such as
   * text/plain.
   */
  private static ResourceInfo info(String name, String type) throws Exception {
    return new ResourceInfo(name, "", "me", "me", new MIMEType(type));
  }

  @Test
  public void localPlaceKeepsFoldersAndResourcesAcrossRestarts() throws Exception {
    File dir = tmp.getRoot();
    PrivServer server = new PrivServer(new CMapSettings(dir.getPath()), dir.getPath(), false);
    ResourceInfo folder = server.createFolder(server.getRootFolderId(), info("Maps", "x-nlk-project/x-nlk-folder"));
    // saveResource stamps the returned info with this server's id and with the enclosing folder as
    // its project. It writes the bytes to cmaps/Maps/note.txt, using the folder name as a
    // directory and taking the .txt extension from text/plain.
    ResourceInfo saved = server.saveResource(folder.getResourceId(), info("note", "text/plain"), "hello".getBytes(), false);
    assertEquals(server.getServerId(), saved.getCachedServerId());
    assertEquals(folder.getResourceId(), saved.getCachedProjectId());
    assertEquals("hello", new String(Files.readAllBytes(new File(dir, "cmaps/Maps/note.txt").toPath())));

    ObjectId localId = server.getServerId();
    // A second PrivServer over the same folder acts as a restart, so everything checked after this
    // comes from what the first instance stored.
    server = new PrivServer(new CMapSettings(dir.getPath()), dir.getPath(), false);
    assertEquals("the local place keeps its id", localId, server.getServerId());
    Vector toc = server.getRootFolderTOC();
    assertEquals(1, toc.size());
    assertEquals("Maps", ((ResourceInfo) toc.get(0)).getResourceName());
    ResourceInfo reread = (ResourceInfo) server.getFolderTOC(folder.getResourceId()).get(0);
    assertEquals(saved.getResourceId(), reread.getResourceId());
    assertEquals("hello", new String(server.readResourceBytes(saved.getResourceId())));

    // The path list runs from the resource outward: the file name with its extension, then the
    // folder name, then the absolute cmaps directory.
    Vector path = server.getFolderPathToResource(saved.getResourceId(), saved.getResourceId());
    assertEquals("note.txt", path.get(0));
    assertEquals("Maps", path.get(1));
    assertEquals(new File(dir, "cmaps").getAbsolutePath(), path.get(2));
    // A folder directly under the root gives a path of exactly one entry.
    assertEquals(1, ProjectManager.getResourceInfoPathToResource(folder.getResourceId()).size());
  }

  @Test
  public void sameNameIsRefusedUnlessOverwritten() throws Exception {
    File dir = tmp.getRoot();
    PrivServer server = new PrivServer(new CMapSettings(dir.getPath()), dir.getPath(), false);
    ObjectId root = server.getRootFolderId();
    ResourceInfo first = server.saveResource(root, info("a", "text/plain"), "1".getBytes(), false);
    try {
      // This name differs from the first only in case, yet it is refused as a duplicate. The
      // exception message carries the id of the resource that already holds the name.
      server.saveResource(root, info("A", "text/plain"), "2".getBytes(), false);
      fail();
    } catch (ResioXcp e) {
      assertEquals(ResioXcp.DUPLICATE_RESOURCE_NAME, e.getCode());
      assertEquals(first.getResourceId().toString(), e.getMessage());
    }
    // With overwrite true the same name replaces the earlier resource, so the root listing still
    // has one entry and reads back the new bytes.
    ResourceInfo second = server.saveResource(root, info("a", "text/plain"), "2".getBytes(), true);
    assertEquals(1, server.getRootFolderTOC().size());
    assertEquals("2", new String(server.readResourceBytes(second.getResourceId())));
    try {
      // A folder may not take a name already used by a resource; this raises FOLDER_EXISTS rather
      // than DUPLICATE_RESOURCE_NAME.
      server.createFolder(root, info("a", "x-nlk-project/x-nlk-folder"));
      fail();
    } catch (ResioXcp e) {
      assertEquals(ResioXcp.FOLDER_EXISTS, e.getCode());
    }
  }

  @Test
  public void aLockedResourceIsRefusedToOthersUntilUnlocked() throws Exception {
    File dir = tmp.getRoot();
    PrivServer server = new PrivServer(new CMapSettings(dir.getPath()), dir.getPath(), false);
    ResourceInfo ri = server.saveResource(server.getRootFolderId(), info("m", "text/plain"), new byte[0], false);
    ObjectId alice = new ObjectId(), bob = new ObjectId();
    // unlockResource takes the returned token, not the resource id.
    LockToken token = server.lockResource(ri.getResourceId(), alice);
    try {
      server.lockResource(ri.getResourceId(), bob);
      fail();
    } catch (ResioXcp e) {
      assertEquals(ResioXcp.RESOURCE_ALREADY_LOCKED, e.getCode());
    }
    server.unlockResource(token);
    // Once the lock is released, bob can lock the resource and is reported as its holder.
    assertEquals(bob, server.lockResource(ri.getResourceId(), bob).getHolderId());
  }

  @Test
  public void namesMappedToTheSameFileKeepTheirOwnData() throws Exception {
    File dir = tmp.getRoot();
    PrivServer server = new PrivServer(new CMapSettings(dir.getPath()), dir.getPath(), false);
    ObjectId root = server.getRootFolderId();
    // The test name expects a:b and a_b to map to one file name on disk. The first resource must
    // still read back 1 after the second save writes 2.
    ResourceInfo a = server.saveResource(root, info("a:b", "text/plain"), "1".getBytes(), false);
    server.saveResource(root, info("a_b", "text/plain"), "2".getBytes(), false);
    assertEquals("1", new String(server.readResourceBytes(a.getResourceId())));
  }
}
