package nlk.indexer.search;

import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * Searches one site for a Search: construct() runs on a thread of its own and gathers results
 * in buffer, which is handed to the search as it fills; finished() then runs on the event thread.
 * The paging counters are kept per site name for the whole search, so a worker made for the next
 * page of a site resumes where the last one stopped; Search.start clears them for a new query.
 */
public abstract class GenericSearchWorker {

  /** Results handed to the search at a time while a site is still answering. */
  static final int UPDATE_SIZE = 20;

  public GenericSearchWorker(Search search, String query) {
    this.search = search;
    _query = query;
  }

  public abstract Object construct();

  public abstract void finished();

  public abstract String getSiteName();

  /** Runs construct() on a new thread, then finished() on the event thread. */
  public void start() {
    _startTime = new Date();
    new Thread(() -> {
      try {
        construct();
      } finally {
        SwingUtilities.invokeLater(this::finished);
      }
    }, getSiteName()).start();
  }

  public String getQuery() {
    return _query;
  }

  /** Hits asked of an index server at a time. */
  public int getMaxHits() {
    return 50;
  }

  public int getNHits() {
    return nHits;
  }

  /** Hands the buffered results to the search; more is true while the site is still answering. */
  public void updateSearch(boolean more) {
    final Vector results;
    synchronized (buffer) {
      results = new Vector(buffer);
      buffer.clear();
    }
    if (search != null && !results.isEmpty())
      SwingUtilities.invokeLater(() -> search.addResults(this, results));
  }

  public void maybeUpdateSearch() {
    if (buffer.size() >= UPDATE_SIZE)
      updateSearch(true);
  }

  // ---------------------------------------------------------------- per-site counters

  /** Clears the counters of every site, for a new query. */
  public static synchronized void resetCounters() {
    _lastHit.clear();
    _numHits.clear();
    _noPerm.clear();
    _total.clear();
    _resultTotalCorrection = 0;
  }

  /** Placeholder results (such as connection errors) that are not hits. */
  public static synchronized void incResultTotalCorrection(int n) {
    _resultTotalCorrection += n;
  }

  public static synchronized int getResultTotalCorrection() {
    return _resultTotalCorrection;
  }

  public int getLastHitNumber(String site) {
    return get(_lastHit, site);
  }

  public void setLastHitNumber(String site, int n) {
    put(_lastHit, site, n);
  }

  public int getNumHits(String site) {
    return get(_numHits, site);
  }

  public void incNumHits(String site, int n) {
    put(_numHits, site, get(_numHits, site) + n);
  }

  public int getNoPermNumber(String site) {
    return get(_noPerm, site);
  }

  public void incNoPermNumber(String site, int n) {
    put(_noPerm, site, get(_noPerm, site) + n);
  }

  public int getTotalHitNumber(String site) {
    return get(_total, site);
  }

  public void setTotalHitNumber(String site, int n) {
    put(_total, site, n);
  }

  /** True once a site gave its total. */
  public boolean getTotalSet(String site) {
    return _total.containsKey(site);
  }

  private static int get(Hashtable t, String site) {
    Integer n = (Integer) t.get(site);
    return n == null ? 0 : n.intValue();
  }

  private static void put(Hashtable t, String site, int n) {
    t.put(site, Integer.valueOf(n));
  }

  protected Search search;
  protected final Vector buffer = new Vector();
  protected int nHits;
  protected long readIdleTime;
  protected Date _startTime;
  private final String _query;

  private static final Hashtable _lastHit = new Hashtable();
  private static final Hashtable _numHits = new Hashtable();
  private static final Hashtable _noPerm = new Hashtable();
  private static final Hashtable _total = new Hashtable();
  private static int _resultTotalCorrection;
}
