/*
 * Drives the Views window of a running client through GuiHelper and checks its place tree against
 * the resource manager. Each test starts a client and finds the PlaceTree in the views window; the
 * client is stopped afterwards. Folders are made by posting CreateFolderEvt to the core and
 * reading the newest entry back from the resource manager. The tree updates asynchronously, so
 * rows are polled with until. A request whose handling opens a dialog blocks in ask, so it is
 * asked on a separate thread while the test clicks the dialog.
 */
package nlk.folderBrowser;

import static nlk.GuiHelper.*;
import static org.junit.Assert.*;

import java.util.Vector;

import javax.swing.SwingUtilities;

import nlk.GuiHelper;
import nlk.base.ConceptMap;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.event.folderBrowser.GetSelectedViewNodeEvt;
import nlk.event.folderBrowser.GetSelectedViewNodeRepEvt;
import nlk.event.importResource.AddResourcesEvt;
import nlk.event.importResource.AddResourcesRepEvt;
import nlk.event.resourceManager.CreateFolderEvt;
import nlk.resourceManager.ResourceManagerMod;
import nlk.util.resourceChoosers.AddDialog;
import nlk.util.resourceChoosers.PlaceTree;
import nlk.util.resourceChoosers.ResourceIdentity;
import nlk.util.resourceChoosers.ViewEntry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The Views window: the local place with its folders, the selected node, and copies of folders with maps. */
public class FolderBrowserModTest {

  private GuiHelper _client;
  private ResourceManagerMod _rm;
  private ResourceInfo _root;
  private PlaceTree _tree;

  @Before
  public void start() throws Exception {
    _client = new GuiHelper();
    _rm = ResourceManagerMod.getResourceManager();
    _root = _rm.getLocalInfo();
    // Looked up once per test; its rows are read through row(), which copes with rows not shown
    // yet.
    _tree = find(_client._views, PlaceTree.class, null);
  }

  @After
  public void stop() throws Exception {
    _client.stop();
  }

  private ResourceInfo folder(ResourceInfo parent, String name) throws Exception {
    // The table of contents is read right after posting, and the new folder is taken to be its
    // last entry.
    _client._core.postModuleEvt(new CreateFolderEvt(null, parent.getCachedServerId(), parent.getResourceId(), name, "",
                                                    null, "", "", null, "guest", "guest", null, false, 0, null, null));
    return (ResourceInfo) entries(parent).lastElement();
  }

  private Vector entries(ResourceInfo folder) throws Exception {
    return _rm.getFolderTOC(folder.getCachedServerId(), folder.getResourceId());
  }

  private String row(int i) {
    // Returns null for a row past the end, so until can poll while the tree is still filling
    // instead of failing with an exception.
    return (i < _tree.getRowCount()) ? _tree.getPathForRow(i).getLastPathComponent().toString() : null;
  }

  @Test
  public void theLocalPlaceComesFirstWithItsFoldersAndTheSelectedNode() throws Exception {
    assertEquals("Local Place", row(0));
    ResourceInfo docs = folder(_root, "docs");
    // Row 0 is the local place; expanding it on the event thread shows its folders from row 1 on.
    SwingUtilities.invokeAndWait(() -> _tree.expandRow(0));
    until(() -> "docs".equals(row(1)));
    // The second folder must appear at row 2 without another expand.
    folder(_root, "more");                           // shown once the resource manager made it
    until(() -> "more".equals(row(2)));

    // Before the test selects anything, the reply names the local place itself, with no parent
    // folder.
    GetSelectedViewNodeRepEvt rep = (GetSelectedViewNodeRepEvt) _client.ask(new GetSelectedViewNodeEvt(null),
                                                                    new GetSelectedViewNodeRepEvt());
    assertEquals(_root.getResourceId(), rep._resourceId);
    assertNull(rep._folderId);
    // Selecting row 1, the docs folder, makes the reply name that folder, its parent the local
    // place, its server, and the folder flag.
    SwingUtilities.invokeAndWait(() -> _tree.setSelectionRow(1));
    rep = (GetSelectedViewNodeRepEvt) _client.ask(new GetSelectedViewNodeEvt(null), new GetSelectedViewNodeRepEvt());
    assertEquals(docs.getResourceId(), rep._resourceId);
    assertEquals(_root.getResourceId(), rep._folderId);
    assertEquals(_root.getCachedServerId().toString(), rep._serverId.toString());
    assertTrue(rep._isFolder);
  }

  /** A folder holding a map is copied; the map is copied last, into the folder's copy, under a new id. */
  @Test
  public void copiedMapsGetTheirNewFolderAndId() throws Exception {
    ResourceInfo src = folder(_root, "src"), dst = folder(_root, "dst");
    ConceptMap map = new ConceptMap();
    ResourceInfo mapInfo = new ResourceInfo(map, "map", "", "", "", new MIMEType("x-cmap", "x-storable"));
    // The map is saved straight through the resource manager into src, so the copy works on stored
    // data.
    _rm.saveResource(_root.getCachedServerId(), src.getResourceId(), mapInfo, map, false);

    AddResourcesEvt add = new AddResourcesEvt();
    add._serverId = dst.getCachedServerId();
    add._folderId = dst.getResourceId();
    add._folderEntries = new Vector();
    add._folderEntries.addElement(new ViewEntry(src));
    AddResourcesRepEvt[] rep = new AddResourcesRepEvt[1];
    // ask blocks until the copy is done, and the copy waits on the dialog, so the request runs on
    // another thread while this one presses Add; the array carries the reply out of the lambda.
    Thread t = new Thread(() -> rep[0] = (AddResourcesRepEvt) _client.ask(add, new AddResourcesRepEvt(null)));
    t.start();
    click(window(AddDialog.class), "Add");
    // Waits at most 20 seconds; a reply that never came leaves rep[0] null, and the last check
    // fails.
    t.join(20000);

    ResourceInfo copiedFolder = (ResourceInfo) entries(dst).firstElement();
    assertEquals("src", copiedFolder.getResourceName());
    ResourceInfo copiedMap = (ResourceInfo) entries(copiedFolder).firstElement();
    assertEquals("map", copiedMap.getResourceName());
    assertNotEquals(mapInfo.getResourceId(), copiedMap.getResourceId());
    // The id stored inside the copied map must equal the copy's new resource id.
    ObjectId storedId = ((ConceptMap) _rm.readResource(copiedMap.getCachedServerId(), copiedMap.getResourceId())).getId();
    assertEquals(copiedMap.getResourceId(), storedId);
    // The reply lists the map last, since it is copied after its folder.
    ResourceIdentity last = (ResourceIdentity) rep[0]._resourceIdentities.lastElement();
    assertEquals(copiedMap.getResourceId(), last._resourceInfo.getResourceId());
  }
}
