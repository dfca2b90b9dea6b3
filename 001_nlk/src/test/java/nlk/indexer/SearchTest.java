/*
 * Exercises search end to end against a PrivServer that start() fills with folders and maps and
 * then serves on loopback. The searches go four ways: the Search window over this computer's
 * index, PrivateServerSearchFactory workers asking the place, bounded requests sent straight to
 * its IndexChangeService, and the index server standIn once CMIndex feeds it. The static server,
 * serverId and standIn are shared by every test. NAME_ASCENDING runs the tests in name order:
 * whatThePlacesFed... sorts before both withTheFeedOn... tests, so the feed they need is already
 * on.
 */
package nlk.indexer;

import static nlk.indexer.IndexTest.*;
import static org.junit.Assert.*;

import edu.uwf.net.HostConnectionInfo;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import nlk.GuiHelper;
import nlk.acl.xml.XmlProfileHelper;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ProjectAclInfo;
import nlk.base.ResourceInfo;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.indexer.search.GenericSearchWorker;
import nlk.indexer.search.IndexServerSearchWorker;
import nlk.indexer.search.PrivateServerSearchFactory;
import nlk.indexer.search.Search;
import nlk.resio.CMapServerSettings;
import nlk.resio.PrivServer;
import nlk.resio.RequestHandler;
import nlk.serverManager.CmapPingClient;
import nlk.serverManager.ServerEntry;
import nlk.serverManager.ServerListManager;
import nlk.serverManager.SourceInfo;
import nlk.util.ServerList;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Searching, as the search window does it: this computer's index, a place on loopback through
 * its IndexChangeService (with the accounts given for it), and the index server stand-in.
 * The place has maps about water, rain and rivers; the one in Private only ann may read.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SearchTest {

  /**
   * The place under test, started once for the class; the feed tests also save new resources into
   * it.
   */
  static PrivServer server;
  /**
   * Taken from the ping reply, it addresses requests to the place and keys the accounts that
   * XmlProfileHelper stores for it.
   */
  static ObjectId serverId;
  /**
   * Replaced in the last test, which stops it and starts a new one on the same port.
   */
  static stubs.indexserver.Main standIn;

  @BeforeClass
  public static void start() throws Exception {
    server = newServer("S2");
    ObjectId root = server.getRootFolderId();
    ObjectId rivers = server.createFolder(root, new ResourceInfo("Rivers", "", "me", "me", ProjectFolder)).getResourceId();
    ObjectId priv = server.createFolder(root, new ResourceInfo("Private", "", "me", "me", ProjectFolder)).getResourceId();
    // The ACL is edited on the object read here and only written back by setProjectAclInfo, after
    // ann is added, guest removed and inheritance turned off.
    ProjectAclInfo acl = server.getProjectAclInfo(priv);
    acl.addEntry("ann", "secret", new Vector(Arrays.asList("read")));
    acl.removeEntry("guest");
    acl.setInherit(false);
    server.setProjectAclInfo(priv, acl);
    // Worked counts the assertions rely on: "river" matches the folder Rivers, Rivers of Florida
    // and Rain and rivers, so 3 hits with 1 in Private; "rain" matches Water cycle and Rain and
    // rivers, so 2 hits with 1 in Private.
    saveMap(server, root, "Water cycle", "water", "evaporates into", "cloud", "rain");
    saveMap(server, rivers, "Rivers of Florida", "river", "flows into", "sea", "lake");
    saveMap(server, rivers, "Sea water", "sea", "holds", "salt water");
    saveMap(server, priv, "Rain and rivers", "rain", "feeds", "river");
    // the index is built from the folders as the server starts
    server.startServices();
    // Searches before the build finishes would miss resources, so every test depends on this wait.
    awaitBuilt();

    HostConnectionInfo hci = new HostConnectionInfo("127.0.0.1", server.getServiceHost().getPort(), 8001, "normal");
    // The ping answers with a Vector, and its first ServerInfo describes the place just started.
    ServerInfo si = (ServerInfo) ((Vector) CmapPingClient.sendPing("cmapV3", hci, 5000)).get(0);
    // A list holding only this place is made global, so PrivateServerSearchFactory finds exactly
    // one place to search.
    ServerListManager slm = new ServerListManager(null);
    slm.addServerEntry(new ServerEntry(si, new SourceInfo()));
    ServerList.getServerList().setServerListManager(slm);
    serverId = new ObjectId(si.getServerId());
    // Port 0 lets standIn take a free port, which the later tests read back with getPort.
    standIn = stubs.indexserver.Main.start(0);
  }

  @AfterClass
  public static void stop() throws Exception {
    server.stopServices();
    standIn.stop();
  }

  @Test
  public void theSearchWindowListsThisComputersHitsWithFolderAndScoreBestFirst() throws Exception {
    Search search = new Search();
    // start runs on the event thread because it updates the window; the wait then accepts either
    // of the two endings of the status text.
    SwingUtilities.invokeAndWait(() -> search.start("river", false));
    await(() -> search.getStatus().endsWith("(no permission to read them)") || search.getStatus().endsWith("results"));
    TreeSet local = new TreeSet();
    // Scores are expected not to exceed 1, so the first row always passes the order check and each
    // later row must score no higher than the one before it.
    float last = 1;
    for (Enumeration e = search.getRows().elements(); e.hasMoreElements();) {
      Object[] row = (Object[]) e.nextElement();
      ResourceSearchResult r = (ResourceSearchResult) row[0];
      assertTrue("best first", r.getScore().floatValue() <= last);
      last = r.getScore().floatValue();
      // Only this computer's rows are collected; sorting them in a TreeSet makes the comparison
      // independent of score ties.
      if (row[1].equals("This computer"))
        local.add(r.getName() + " in " + r.getIndexedData("folderPath"));
    }
    // The Private map is listed here, so the local index shows it to this computer without the
    // place's accounts.
    assertEquals(set("Rain and rivers in /Private", "Rivers in /", "Rivers of Florida in /Rivers"), local);
    search.dispose();
  }

  @Test
  public void anEmptyQueryOrALeadingWildcardGetsNoHits() throws Exception {
    Search search = new Search();
    SwingUtilities.invokeAndWait(() -> search.start("river", false));
    await(() -> search.getStatus().endsWith("results") || search.getStatus().endsWith("(no permission to read them)"));
    // A real search is run first, so the empty query must replace its rows and reset the status
    // and the More button.
    SwingUtilities.invokeAndWait(() -> search.start("", false));
    assertEquals("Please type what to search for", ((SearchResult) ((Object[]) search.getRows().get(0))[0]).getName());
    assertEquals(1, search.getRows().size());
    assertEquals("", search.getStatus());
    assertFalse(GuiHelper.find(search, JButton.class, "More").isEnabled());
    // A query that starts with a wildcard is refused outright, with null rather than an empty
    // result.
    assertNull(CMQuery.submitWildcardLocal("*rain"));
    search.dispose();
  }

  /** The worker the search window runs for the place. */
  static GenericSearchWorker placeWorker(String query) {
    // resetCounters and clearing _oldServers stop a place marked old by an earlier test from
    // changing how this worker asks.
    GenericSearchWorker.resetCounters();
    PrivateServerSearchFactory._oldServers.clear();
    Enumeration workers = new PrivateServerSearchFactory(new Search(), query).getElements();
    GenericSearchWorker w = (GenericSearchWorker) workers.nextElement();
    // Exactly one worker is expected, one for the single place in the server list.
    assertFalse(workers.hasMoreElements());
    // construct is called directly, so the search finishes on this thread before the counts are
    // read.
    w.construct();
    return w;
  }

  @Test
  public void aPlaceLeavesOutAndCountsTheHitsTheAccountsGivenForItMayNotRead() throws Exception {
    // With the default accounts, 1 of the 2 "rain" hits is readable and the Private map is counted
    // as unreadable.
    GenericSearchWorker guest = placeWorker("rain");
    assertEquals(1, guest.getNHits());
    assertEquals(1, guest.getNoPermNumber(guest.getSiteName()));
    assertEquals(2, guest.getTotalHitNumber(guest.getSiteName()));

    // The stored account is sent with the next request, which opens Private to ann and makes both
    // hits visible.
    XmlProfileHelper.getXmlProfileHelper(PrivServer.getWorkingDirectory()).addPrincipal(serverId, "ann", "secret");
    try {
      GenericSearchWorker ann = placeWorker("rain");
      assertEquals(2, ann.getNHits());
      assertEquals(0, ann.getNoPermNumber(ann.getSiteName()));
    } finally {
      // A wrong password replaces the stored one, so the accounts that later tests send again
      // leave Private unreadable.
      XmlProfileHelper.getXmlProfileHelper(PrivServer.getWorkingDirectory()).addPrincipal(serverId, "ann", "wrong");
    }
  }

  /** A query with no hits marks the place old: from then on one request gives every hit, and More asks nothing. */
  @Test
  public void afterAQueryWithNoHitsThePlaceAnswersEveryHitAtOnce() throws Exception {
    placeWorker("zzzz");
    // _oldServers is not cleared here, unlike in placeWorker, so the mark left by the empty "zzzz"
    // query stays in force.
    GenericSearchWorker.resetCounters();
    for (int more = 0; more < 2; more++) {
      GenericSearchWorker w = (GenericSearchWorker) new PrivateServerSearchFactory(new Search(), "rain").getElements().nextElement();
      w.construct();
      // Trace: the first pass gets the 1 readable "rain" hit in one request; the second, a More,
      // gets 0 because everything has already been answered.
      assertEquals(1 - more, w.getNHits());
    }
  }

  @Test
  public void pagesGoOnAfterTheLastHitAndCountTheHitsLeftOutOnce() throws Exception {
    int last = 0, visible = 0, noPerm = 0;
    for (int page = 0; page < 3; page++) {
      // The last argument asks for one hit per page, starting after the last one seen; pages past
      // the end still answer.
      IndexServiceBoundedReqEvt req = new IndexServiceBoundedReqEvt(null, null, serverId, "SearchService",
          "QueryLocalIndexServerReq2", null, "river", last, 1);
      // Without the account list the request would carry no principals to check read access
      // against.
      req.put("accountlist", XmlProfileHelper.getXmlProfileHelper(PrivServer.getWorkingDirectory()).getPrincipals(serverId));
      IndexServiceBoundedReqRepEvt rep =
          (IndexServiceBoundedReqRepEvt) RequestHandler.sendServerRequest(serverId, "IndexChangeService", req);
      assertEquals(3, rep.getTotalHitNum());
      assertTrue(rep._hits.size() <= 1);
      visible += rep._hits.size();
      noPerm += rep.getNoPermHits();
      // Over 3 pages: page 1 and page 2 each show one readable hit, the Private hit is counted as
      // left out only once, and the last hit number ends at 3, the total.
      last = rep.getLastHitNum();
    }
    assertEquals(2, visible);
    assertEquals(1, noPerm);
    assertEquals(3, last);
  }

  /** Runs last: the place then feeds the index server, which covers it from then on. */
  @Test
  public void whatThePlacesFedAnIndexServerIsSearchedThere() throws Exception {
    ((CMapServerSettings) PrivServer.getAppSettings()).putTransient("indexserver.hostname", "127.0.0.1:" + standIn.getPort());
    // A new tracker and init(true) rebuild the index with the indexserver.hostname set just above,
    // so the feed goes to standIn.
    CMIndex.setICT(new IndexChangeTracker(PrivServer.getWorkingDirectory()));
    CMIndex.init(true);
    awaitBuilt();
    // the feed starts when the index is complete
    assertTrue(CMIndex._isf.sendChanges());
    IndexServerSearchWorker w = new IndexServerSearchWorker(null, "river");
    GenericSearchWorker.resetCounters();
    // The worker uses the same client that CMIndex feeds through.
    w.setISC(CMIndex.getISClient(0));
    w.construct();
    // All 3 river resources are found there, the Private map included, and the last hit number of
    // 3 means no More page is left.
    assertEquals(3, w.getNHits());
    assertEquals(3, w.getLastHitNumber(w.getSiteName()));
    // a place the index server covers is not searched as a private place
    assertEquals(new Vector(), CMQuery.getPrivateServers());
  }

  /** The names the index server gives for the query. */
  static Vector standInNames(String query) throws Exception {
    // Asks client 0 directly and keeps only the names, in the order the answer gives them.
    Vector names = new Vector();
    for (Object r : CMIndex.getISClient(0).query(query))
      names.add(((SearchResult) r).getName());
    return names;
  }

  /** Runs after the feed is on: a replace feeds a delete, then the new document. */
  @Test
  public void withTheFeedOnAReplacedResourceIsFoundThereByItsNewTextOnly() throws Exception {
    MIMEType text = new MIMEType("text", "plain");
    // The first save creates Glacier and is fed; the second save, with true, replaces its content
    // under the same name.
    server.saveResource(server.getRootFolderId(), new ResourceInfo("Glacier", "", "me", "me", text), "glacier ice melts".getBytes(), false);
    assertTrue(CMIndex._isf.sendChanges());
    server.saveResource(server.getRootFolderId(), new ResourceInfo("Glacier", "", "me", "me", text), "glacier moraine gravel".getBytes(), true);
    assertTrue(CMIndex._isf.sendChanges());
    // Only the new text matches, so the delete that was fed removed the old document from the
    // index server.
    assertEquals(new Vector(Arrays.asList("Glacier")), standInNames("moraine"));
    assertEquals(new Vector(), standInNames("melts"));
  }

  @Test
  public void withTheFeedOnChangesThatFailedToSendGoWholeAtTheNextSend() throws Exception {
    // The port is kept so the new standIn listens at the address already given to CMIndex's
    // client.
    int port = standIn.getPort();
    standIn.stop();
    server.saveResource(server.getRootFolderId(), new ResourceInfo("Tundra", "", "me", "me", new MIMEType("text", "plain")),
                        "tundra moss".getBytes(), false);
    // Sending fails while nothing listens, and the Tundra change must stay pending rather than be
    // dropped.
    assertFalse(CMIndex._isf.sendChanges());
    standIn = stubs.indexserver.Main.start(port);
    // The retried send carries the change that failed, so Tundra is found afterwards.
    assertTrue(CMIndex._isf.sendChanges());
    assertEquals(new Vector(Arrays.asList("Tundra")), standInNames("tundra"));
  }
}
