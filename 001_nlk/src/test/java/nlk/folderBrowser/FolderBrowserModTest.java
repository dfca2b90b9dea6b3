package nlk.folderBrowser;

import static nlk.GuiHelper.*;
import static org.junit.Assert.*;

import core.event.ModuleEvt;
import core.util.EventSynchronizer;

import java.util.Vector;

import javax.swing.SwingUtilities;

import nlk.GuiHelper;
import nlk.base.ResourceInfo;
import nlk.event.folderBrowser.GetSelectedViewNodeEvt;
import nlk.event.folderBrowser.GetSelectedViewNodeRepEvt;
import nlk.event.resourceManager.CreateFolderEvt;
import nlk.resourceManager.ResourceManagerMod;
import nlk.util.resourceChoosers.PlaceTree;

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
    _tree = find(_client._views, PlaceTree.class, null);
  }

  @After
  public void stop() throws Exception {
    _client.stop();
  }

  private ResourceInfo folder(ResourceInfo parent, String name) throws Exception {
    _client._core.postModuleEvt(new CreateFolderEvt(null, parent.getCachedServerId(), parent.getResourceId(), name, "",
                                                    null, "", "", null, "guest", "guest", null, false, 0, null, null));
    return (ResourceInfo) entries(parent).lastElement();
  }

  private Vector entries(ResourceInfo folder) throws Exception {
    return _rm.getFolderTOC(folder.getCachedServerId(), folder.getResourceId());
  }

  private ModuleEvt ask(ModuleEvt evt, ModuleEvt replyProto) throws Exception {
    EventSynchronizer sync = new EventSynchronizer(_client._core, null);
    sync.addEventToPost(evt);
    sync.addExpectedReplyEvent(replyProto);
    sync.go(0, 17);
    return sync.getReplyEvent();
  }

  private String row(int i) {
    return (i < _tree.getRowCount()) ? _tree.getPathForRow(i).getLastPathComponent().toString() : null;
  }

  @Test
  public void theLocalPlaceComesFirstWithItsFoldersAndTheSelectedNode() throws Exception {
    assertEquals("Local Place", row(0));
    ResourceInfo docs = folder(_root, "docs");
    SwingUtilities.invokeAndWait(() -> _tree.expandRow(0));
    until(() -> "docs".equals(row(1)));
    folder(_root, "more");                           // shown once the resource manager made it
    until(() -> "more".equals(row(2)));

    GetSelectedViewNodeRepEvt rep = (GetSelectedViewNodeRepEvt) ask(new GetSelectedViewNodeEvt(null),
                                                                    new GetSelectedViewNodeRepEvt());
    assertEquals(_root.getResourceId(), rep._resourceId);
    assertNull(rep._folderId);
    SwingUtilities.invokeAndWait(() -> _tree.setSelectionRow(1));
    rep = (GetSelectedViewNodeRepEvt) ask(new GetSelectedViewNodeEvt(null), new GetSelectedViewNodeRepEvt());
    assertEquals(docs.getResourceId(), rep._resourceId);
    assertEquals(_root.getResourceId(), rep._folderId);
    assertEquals(_root.getCachedServerId().toString(), rep._serverId.toString());
    assertTrue(rep._isFolder);
  }
}
