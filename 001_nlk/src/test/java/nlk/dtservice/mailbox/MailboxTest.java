/*
 * Checks the file-backed mailbox made by GenericMailboxFactory. Creation is refused when the file
 * already exists, and appended messages survive a reopen with their text unchanged. Messages can
 * be looked up by index or by Message-ID, and deletions only take effect at expunge. Each
 * getMailbox call reads the file anew, so the test reopens the mailbox to see what was really
 * written.
 */
package nlk.dtservice.mailbox;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileNotFoundException;

import javax.mail.Session;
import javax.mail.internet.MimeMessage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MailboxTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  private MimeMessage message(String subject, String text) throws Exception {
    MimeMessage m = new MimeMessage((Session)null);
    m.setSubject(subject);
    m.setText(text);
    return m;
  }

  @Test
  public void roundTripKeepsTextWithFromLinesAndExpungeDropsDeleted() throws Exception {
    String path = new File(tmp.getRoot(), "t.mbox").getPath();
    GenericMailboxFactory factory = new GenericMailboxFactory();
    assertTrue(factory.create(path));
    assertFalse(factory.create(path));
    // Body lines starting with From and >From are the mbox lines that need escaping; reading back
    // must give this exact text again.
    String tricky = "From here\n>From there\n\nlast line\n";
    Mailbox box = factory.getMailbox(path);
    box.append(message("one", tricky));
    // A body with no final newline must also come back unchanged.
    box.append(message("two", "no newline at end"));
    box.append(message("three", "3\n"));

    box = factory.getMailbox(path);
    assertEquals(3, box.getMessageCount());
    assertEquals(tricky, box.getMessage(0).getContent());
    assertEquals("no newline at end", box.getMessage(1).getContent());
    String id = box.getMessage(1).getMessageID();
    assertEquals("two", box.getMessage(id).getSubject());
    assertNull(box.getMessage("<none>"));

    box.delete(id);
    // Undelete before expunge cancels the mark, so a fresh read still finds three messages.
    box.undelete(id);
    box.expunge();
    assertEquals(3, factory.getMailbox(path).getMessageCount());
    box.delete(id);
    box.expunge();
    // Expunge updates both the open mailbox and the file; the messages after the removed one move
    // down one index.
    assertEquals(2, box.getMessageCount());
    box = factory.getMailbox(path);
    assertEquals(2, box.getMessageCount());
    assertEquals("three", box.getMessage(1).getSubject());
    assertEquals(tricky, box.getMessage(0).getContent());
  }

  @Test(expected = FileNotFoundException.class)
  public void missingFileIsNotFound() throws Exception {
    new GenericMailboxFactory().getMailbox(new File(tmp.getRoot(), "none").getPath());
  }
}
