/*
 * Exercises the DAO that keeps a discussion thread as a mailbox file inside a server folder.
 * Before each test, a fresh PrivServer is rooted in a JUnit temporary folder, with one folder
 * created under its root. The helper create() then registers the thread resource and builds the
 * DiscussionThread handle the message calls need, so every test that reads or writes messages must
 * call it first. Failures are checked through code(), which returns the DTXcp code a call throws.
 * Some tests also open the thread's file directly with Mailbox, to compare what is physically
 * stored with what the DAO reports.
 */
package nlk.dtservice;

import static org.junit.Assert.*;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import javax.mail.Session;
import javax.mail.internet.MimeMessage;

import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.dtservice.data.dt.DTProperties;
import nlk.dtservice.data.dt.DiscussionThreadInfo;
import nlk.dtservice.data.message.DTMessage;
import nlk.dtservice.data.message.MessageHeader;
import nlk.dtservice.data.message.MessageHeaderList;
import nlk.dtservice.data.user.DTUser;
import nlk.dtservice.data.user.DTUserInfo;
import nlk.dtservice.data.user.DTUserList;
import nlk.dtservice.mailbox.Mailbox;
import nlk.dtservice.utils.Utils;
import nlk.exception.dt.DTXcp;
import nlk.resio.PrivServer;
import nlk.util.CMapSettings;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The discussion-thread store on a server folder, through the server's PrivServer. */
public class DiscussionThreadDAOLocalImplTest {
  /**
   * Each test gets its own root directory, removed afterwards, so no server or mailbox state
   * carries from one test to the next.
   */
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  private PrivServer server;
  private ObjectId folderId;
  private ResourceInfo info;
  private DiscussionThread dt;
  private DiscussionThreadDAO dao;
  private File file;
  private final DTUser alice = new DTUser("alice", "Alice Smith");
  private final DTUser bob = new DTUser("bob", "Bob Jones");

  @Before
  public void createRain() throws Exception {
    // Both the settings and the server's root directory point at the temporary folder, so the
    // folder made next and the thread file land under it.
    server = new PrivServer(new CMapSettings(tmp.getRoot().getPath()), tmp.getRoot().getPath(), false);
    folderId = server.createFolder(server.getRootFolderId(),
      new ResourceInfo("Weather", "", "admin", "admin", new nlk.base.MIMEType("x-nlk-project/x-nlk-folder"))).getResourceId();
    info = new ResourceInfo("Rain", "", "alice", "alice", Utils.DT_MIMETYPE);
    dao = new DiscussionThreadDAOLocalImpl(server);
    // The thread's file is expected under the folder's name, named after the resource with a .dt
    // ending; tests inspect it and add to it directly.
    file = new File(server.getRootDirectory(), "Weather/Rain.dt");
  }

  /**
   * Creates the thread with a 7-day expiry, the value saveReplacesTheInfoMessage reads back, and
   * then builds the handle that every message call takes; dt stays null until this runs.
   */
  private void create() throws Exception {
    assertTrue(dao.create(folderId, info, new DTProperties(7)));
    dt = new DiscussionThread(info);
  }

  /**
   * Returns the code of the DTXcp the call throws, or -1 when the call completes; any other
   * exception propagates and fails the test.
   */
  private static int code(Exec e) throws Exception {
    try {
      e.run();
    } catch (DTXcp x) {
      return x.getCode();
    }
    return -1;
  }

  /**
   * Lets lambdas that throw checked exceptions be handed to code().
   */
  private interface Exec { void run() throws Exception; }

  @Test
  public void createMakesTheMailboxInTheFolderOnce() throws Exception {
    create();
    assertTrue(file.isFile());
    assertEquals("Rain", ((ResourceInfo)server.getFolderTOC(folderId).get(0)).getResourceName());
    // A second create of the same resource must throw code 3, not just return false.
    assertEquals(3, code(() -> dao.create(folderId, info, new DTProperties(7))));
  }

  @Test
  public void createRemovesTheMailboxWhenTheFolderIndexCannotBeWritten() throws Exception {
    // A directory placed at the path of the folder index's temporary file makes the index write
    // fail after the mailbox file was made; the DAO must then throw code 6 and leave no file
    // behind.
    new File(file.getParentFile(), ".projectIdx.tmp").mkdir();
    assertEquals(6, code(() -> dao.create(folderId, info, new DTProperties(7))));
    assertFalse(file.exists());
  }

  @Test
  public void postMessagesAndAReplyWithAnAttachment() throws Exception {
    create();
    MessageHeader first = dao.saveMessage(dt, "Rain today", "Bring an umbrella.", null, alice, null);
    dao.saveMessage(dt, "Wind", "From the west.", null, bob, null);
    // The reply names the first message's id as the message it answers, and the attachment list
    // marks its header as having one.
    MessageHeader reply = dao.saveMessage(dt, "Re: Rain today", "Here is the forecast.",
      new ArrayList<>(Arrays.asList("rain", "hail")), bob, first.getMsgId());
    assertTrue(reply.hasAttachment());

    // An expiry of 0 lists every message with no purge, in posting order, which the element
    // indexes below rely on.
    MessageHeaderList list = dao.loadMessageHeaderList(dt, 0);
    assertEquals(3, list.size());
    assertEquals("Rain today", list.elementAt(0).getSubject());
    assertEquals("Alice Smith", list.elementAt(0).getUser().getFullName());
    assertEquals("alice", list.elementAt(0).getUser().getUserId());
    assertFalse(list.elementAt(1).hasAttachment());
    assertEquals(reply.getMsgId(), list.elementAt(2).getMsgId());
    assertEquals(first.getMsgId(), list.elementAt(2).getReplyId());
    assertTrue(list.elementAt(2).hasAttachment());
  }

  @Test
  public void readMessagesWithAndWithoutTheAttachment() throws Exception {
    create();
    MessageHeader plain = dao.saveMessage(dt, "Rain today", "Bring an umbrella.", null, alice, null);
    MessageHeader with = dao.saveMessage(dt, "Forecast", "Attached.",
      new ArrayList<>(Arrays.asList("rain", "hail")), bob, null);
    assertEquals("Bring an umbrella.", dao.loadMessage(dt, plain, true).getText());
    DTMessage full = dao.loadMessage(dt, with, true);
    assertEquals("Attached.", full.getText());
    assertEquals(Arrays.asList("rain", "hail"), full.getAttachment());
    // With the flag false, the body is read but the attachment list is left null.
    assertNull(dao.loadMessage(dt, with, false).getAttachment());
    assertEquals(Arrays.asList("rain", "hail"), dao.loadAttachments(dt, with.getMsgId()));
    // A message without attachment gives null, while an id absent from the mailbox throws code 11.
    assertNull(dao.loadAttachments(dt, plain.getMsgId()));
    assertEquals(11, code(() -> dao.loadAttachments(dt, "<none@x>")));
  }

  @Test
  public void listPurgesMessagesOlderThanTheExpiry() throws Exception {
    create();
    // Built by hand and appended straight to the file, so its age can be set: Arrive-Time is now
    // minus 8*24*3600*1000 = 691,200,000 ms, one day past the 7-day expiry.
    MimeMessage old = new MimeMessage((Session)null);
    old.setFrom(new javax.mail.internet.InternetAddress("bob", "Bob Jones"));
    old.setSubject("Last week");
    old.setText("Old news.");
    old.addHeader("Arrive-Time", Long.toString(System.currentTimeMillis() - 8 * 24 * 3600 * 1000L));
    new Mailbox(file).append(old);
    dao.saveMessage(dt, "Today", "New.", null, alice, null);

    // With expiry 0, nothing is purged and both messages are listed.
    assertEquals(2, dao.loadMessageHeaderList(dt, 0).size());
    // Expiry 7 leaves out the 8-day-old message. Afterwards, the raw file still holds two
    // messages, but even an expiry-0 listing returns one, so the purge persists without shrinking
    // the file.
    MessageHeaderList list = dao.loadMessageHeaderList(dt, 7);
    assertEquals(1, list.size());
    assertEquals("Today", list.elementAt(0).getSubject());
    assertEquals(2, new Mailbox(file).getMessageCount());
    assertEquals(1, dao.loadMessageHeaderList(dt, 0).size());
  }

  @Test
  public void saveReplacesTheInfoMessage() throws Exception {
    create();
    // A new thread carries the expiry given at create and an empty user list.
    assertEquals(7, dao.loadInfo(dt).getProperties().getExpireDays());
    assertEquals(0, dao.loadUserList(dt).size());
    dao.saveMessage(dt, "Rain today", "Bring an umbrella.", null, alice, null);

    DTUserList users = new DTUserList();
    users.addDTUserInfo(new DTUserInfo(alice));
    users.addDTUserInfo(new DTUserInfo(new DTUser("zoe", "Zo\u00eb M\u00fcller")));
    // save rewrites the expiry and the user list. The file then holds two messages while listings
    // show only the posted one, so the saved info is stored as a message of its own that listings
    // skip.
    dao.save(dt, new DiscussionThreadInfo(new DTProperties(30)), users);
    assertEquals(30, dao.loadInfo(dt).getProperties().getExpireDays());
    DTUserList read = dao.loadUserList(dt);
    assertEquals(2, read.size());
    assertEquals("Alice Smith", read.elementAt(0).getUser().getFullName());
    assertEquals("zoe", read.elementAt(1).getUser().getUserId());
    assertEquals(2, new Mailbox(file).getMessageCount());
    assertEquals(1, dao.loadMessageHeaderList(dt, 0).size());
  }

  @Test
  public void deleteRemovesTheThread() throws Exception {
    create();
    // delete is given the info as the server now has it, looked up by id, and must remove both the
    // file and the folder entry.
    assertTrue(dao.delete(folderId, server.getResourceInfo(info.getResourceId())));
    assertFalse(file.exists());
    assertTrue(server.getFolderTOC(folderId).isEmpty());
    // Deleting the same thread again throws code 12.
    assertEquals(12, code(() -> dao.delete(folderId, info)));
  }
}
