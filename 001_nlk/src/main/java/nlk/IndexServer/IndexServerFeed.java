package nlk.IndexServer;

import java.io.File;
import java.nio.file.Files;

import nlk.indexer.IndexChangeTracker;
import nlk.resio.PrivServer;

/**
 * Feeds the changes of this place's index to its index server: every INTERVAL milliseconds it
 * takes the tracker's filled queue (switching writes to the other one), sends it, and clears it
 * once sent, or puts its changes back in front of the newer ones when the send failed.
 */
public class IndexServerFeed extends Thread {

  static final long INTERVAL = 10000;

  public IndexServerFeed(ISRHClient isc, IndexChangeTracker ict) {
    super("IndexServerFeed");
    setDaemon(true);
    _isc = isc;
    _ict = ict;
  }

  public void run() {
    try {
      while (true) {
        sendChanges();
        sleep(INTERVAL);
      }
    } catch (InterruptedException e) {
      // stopped
    }
  }

  /** Sends the queued changes once; true when there were none or they were taken. */
  public synchronized boolean sendChanges() {
    File queue = new File(_ict.getCurrentQueueName());
    if (queue.length() == 0)
      return true;
    String sent = _ict.getSendFileAndSwitch();
    try {
      if (_isc.sendChanges(PrivServer.getPrivServer().getServerId(), Files.readAllBytes(new File(sent).toPath()))) {
        _ict.clearSentQueue();
        return true;
      }
    } catch (Exception e) {
      System.out.println("IndexServerFeed: could not send the changes to " + _isc._isHost + ": " + e);
    }
    _ict.recoverFromSendError();
    return false;
  }

  private final ISRHClient _isc;
  private final IndexChangeTracker _ict;
}
