/*
 * Checks the search index of a map server. One server is built for the whole class with a folder
 * and two maps, its services are started, and the index is awaited before any query. Queries go
 * through CMQuery's local wildcard search and are compared as sorted sets of titles. The server
 * and the index state are static and shared, so resources saved by one test remain for the others,
 * and each test that triggers a rebuild waits for it to end. The last test runs the change
 * tracker's main and reads the object files it leaves in the working directory.
 */
package nlk.indexer;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.ObjectInputStream;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.TreeSet;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.Connection;
import nlk.base.LinkingPhrase;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.resio.PrivServer;
import nlk.resio.CMapServerSettings;

import org.apache.lucene.index.Term;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The index of a map server: built from its folders at start, kept current as resources are
 * saved and deleted, rebuilt when it is not sound; and the change tracker's own run.
 */
public class IndexTest {

  static PrivServer server;
  static ObjectId root, rivers;

  @BeforeClass
  public static void start() throws Exception {
    server = newServer("S1");
    server.startServices();
    root = server.getRootFolderId();
    rivers = server.createFolder(root, new ResourceInfo("Rivers", "", "me", "me", ProjectFolder)).getResourceId();
    saveMap(server, root, "Water cycle", "water", "evaporates into", "cloud", "rain");
    saveMap(server, rivers, "Rivers of Florida", "river", "flows into", "sea");
    awaitBuilt();
  }

  @AfterClass
  public static void stop() {
    server.stopServices();
  }

  /** A map server in a new folder, on a free loopback port, in remote mode as the server start runs it. */
  static PrivServer newServer(String name) throws Exception {
    // Made under the working directory, since the settings file below is named by a path relative
    // to it.
    File dir = Files.createTempDirectory(new File(".").toPath(), "place").toFile();
    CMapServerSettings settings = new CMapServerSettings(dir.getName() + "/serverconfig.txt");
    settings.putTransient("server.rootfolder", new File(dir, "cmaps").getPath());
    // Port 0 lets the system pick a free port, and every address is the loopback one.
    String[] values = {"server.port", "0", "server.bind.address", "127.0.0.1", "server.ip.address", "127.0.0.1",
                       "server.name", name, "webserver.port", "8001", "root.folder.account", "admin",
                       "root.folder.password", "admin"};
    for (int i = 0; i < values.length; i += 2)
      settings.put(values[i], values[i + 1]);
    return new PrivServer(settings, dir.getPath(), true);
  }

  static final MIMEType ProjectFolder = new MIMEType("x-nlk-project", "x-nlk-folder");

  /** Saves a map of one proposition per concept after the first: first - phrase - concept. */
  static ResourceInfo saveMap(PrivServer server, ObjectId folder, String name, String first, String phrase,
                              String... concepts) throws Exception {
    // The linking phrase joins the first concept to each later one, so n extra concepts give n
    // propositions: water, cloud and rain make 3 concepts and 2 propositions.
    ConceptMap map = new ConceptMap();
    Concept c0 = new Concept(first);
    LinkingPhrase lp = new LinkingPhrase(phrase);
    map.addConceptRef(c0);
    map.addLinkingPhraseRef(lp);
    map.addConnectionRef(new Connection(c0, lp));
    for (String label : concepts) {
      Concept c = new Concept(label);
      map.addConceptRef(c);
      map.addConnectionRef(new Connection(lp, c));
    }
    return server.saveResource(folder, new ResourceInfo(name, "", "me", "me", new MIMEType("x-cmap", "x-storable")),
                               map, false);
  }

  static void await(BooleanSupplier condition) throws InterruptedException {
    // Polls every 50 ms and fails after 600 tries, that is 30 seconds.
    for (int i = 0; !condition.getAsBoolean(); i++) {
      assertTrue("waited 30 s", i < 600);
      Thread.sleep(50);
    }
  }

  /** Waits for the index to be ready with no rebuild running. */
  static void awaitBuilt() throws InterruptedException {
    // Readiness alone is not enough: a notFinished file in the index folder shows that a rebuild
    // is still running.
    await(() -> CMIndex.isReady() && !new File(CMIndex.getIndexDir(), "notFinished").exists());
  }

  static TreeSet titles(String query) {
    TreeSet titles = new TreeSet();
    // A sorted set drops repeated names, so neither the order of hits nor duplicates affect
    // comparisons.
    for (Enumeration e = CMQuery.submitWildcardLocal(query).elements(); e.hasMoreElements();)
      titles.add(((SearchResult) e.nextElement()).getName());
    return titles;
  }

  static TreeSet set(String... s) {
    return new TreeSet(java.util.Arrays.asList(s));
  }

  @Test
  public void savingAMapOrATextAddsItAndDeletingItRemovesIt() throws Exception {
    ResourceInfo notes = server.saveResource(rivers, new ResourceInfo("Notes", "", "me", "me", new MIMEType("text", "plain")),
                                             "Drizzle falls on the river".getBytes(), false);
    assertEquals(set("Notes"), titles("drizzle"));
    // The folder and the map match by title, and the notes match by the quoted phrase in their
    // text.
    assertEquals(set("Notes", "Rivers", "Rivers of Florida"), titles("title:river OR words:\"the river\""));
    // The hit carries the path of its folder and a score above zero.
    ResourceSearchResult hit = (ResourceSearchResult) CMQuery.submitWildcardLocal("notes").get(0);
    assertEquals("/Rivers", hit.getIndexedData("folderPath"));
    assertTrue(hit.getScore().floatValue() > 0);

    // saving another resource over it by name deletes it
    server.saveResource(rivers, new ResourceInfo("Notes", "", "me", "me", new MIMEType("text", "plain")),
                        "Snow".getBytes(), true);
    // Nothing is indexed under the old resource id any more, and only the new text is found.
    assertNull(CMQuery.findDocuments(new Term("rid", notes.getResourceId().toString())));
    assertEquals(set(), titles("drizzle"));
    assertEquals(set("Notes"), titles("snow"));
  }

  @Test
  public void initTrueRebuildsFromTheFoldersAndStatisticsCountByType() throws Exception {
    saveMap(server, rivers, "Rain", "rain", "feeds", "river", "lake", "pond");
    ((CMapServerSettings) PrivServer.getAppSettings()).putTransient("index.propositions", "yes");
    // init(true) forces a rebuild from the folders and sets the static reset flag.
    CMIndex.init(true);
    assertTrue(CMIndex.reset);
    awaitBuilt();
    assertTrue(titles("rain").contains("Rain"));
    assertEquals(set("Rain"), titles("cmProp:lake"));
    // The index is finalized before IndexStatistics reads its file.
    CMIndex.finalizeIndex();
    IndexStatistics stats = new IndexStatistics(CMIndex.getIndexFileName());
    stats.gatherStatistics();
    String report = stats.report();
    // Three maps: the two saved at start plus Rain.
    assertTrue(report, report.contains("concept maps = 3\n"));
    assertTrue(report, report.contains("average cm size = 3.0\n"));  // 3, 2 and 4 concepts
    assertTrue(report, report.contains("propositions = 6\n"));  // 2, 1 and 3
    assertTrue(report, report.contains("projects = 1"));
  }

  @Test
  public void theIndexIsRebuiltWhenUnfinishedOrOfAnotherVersionOnly() throws Exception {
    // A sound index leaves reset false; each later init follows damage done on purpose to the
    // index folder.
    CMIndex.init(false);
    assertFalse("a sound index is opened", CMIndex.reset);
    awaitBuilt();

    // An empty notFinished file makes the index look like an interrupted rebuild.
    new FileWriter(new File(CMIndex.getIndexDir(), "notFinished")).close();
    CMIndex.init(false);
    assertTrue("a rebuild that did not finish is done again", CMIndex.reset);
    awaitBuilt();

    File version = new File(CMIndex.getIndexDir(), "version");
    // A version file with another value makes init rebuild the index and write its own version
    // back.
    Files.write(version.toPath(), "1.7".getBytes());
    CMIndex.init(false);
    assertTrue("an index of another version is rebuilt", CMIndex.reset);
    awaitBuilt();
    assertEquals("1.8", new String(Files.readAllBytes(version.toPath())));
    // The rebuilt index still finds the maps saved at start.
    assertEquals(set("Rivers of Florida"), titles("florida"));
  }

  @Test
  public void indexChangeTrackerMainLeavesTheChangesAfterTheLastSendQueued() throws Exception {
    // main runs the tracker's own sequence and leaves ICTRevisions1.obj and ICTRevisions2.obj in
    // the working directory.
    IndexChangeTracker.main(new String[0]);
    // The first file is empty: nothing was left queued there.
    assertEquals(0, new File("ICTRevisions1.obj").length());
    FileInputStream file = new FileInputStream("ICTRevisions2.obj");
    ObjectInputStream in = new ObjectInputStream(file);
    Vector ids = new Vector();
    // Objects are read while the file still has bytes; each must be an ADD, and their id fields
    // are collected in order.
    while (file.available() > 0) {
      IndexChangeDocument c = (IndexChangeDocument) in.readObject();
      assertEquals(IndexChangeTracker.ADD, c.getOperation());
      ids.add(c.getDoc().get("id"));
    }
    in.close();
    // Only the documents with ids 12 and 13 stay queued, in that order.
    assertEquals(java.util.Arrays.asList("12", "13"), ids);
  }
}
