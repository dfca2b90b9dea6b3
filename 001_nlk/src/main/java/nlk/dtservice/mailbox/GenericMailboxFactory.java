package nlk.dtservice.mailbox;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Creates and opens the mailbox files of discussion threads.
 */
public class GenericMailboxFactory {

  /**
   * Creates an empty mailbox file.
   * @return false if the file already exists
   */
  public boolean create(String path) throws IOException {
    return new File(path).createNewFile();
  }

  /**
   * Opens an existing mailbox file.
   * @exception FileNotFoundException
   *  If there is no such file.
   */
  public Mailbox getMailbox(String path) throws FileNotFoundException, IOException {
    return new Mailbox(new File(path));
  }
}
