/*
 * Runs one query against several sources and lists the merged results. start clears the state of a
 * new query, builds the workers on a background thread, then starts them on the event thread.
 * Workers pass their results to addResults and report to finished, both on the event thread. A
 * generation number and the _workers list stop a replaced query's workers from adding rows or
 * lowering _running. When the count reaches zero, the status line shows the total and More is
 * enabled again.
 */
package nlk.indexer.search;

import core.util.I18N;

import java.awt.BorderLayout;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

import nlk.indexer.CMIndex;
import nlk.indexer.CMQuery;
import nlk.indexer.IndexerMod;
import nlk.indexer.ResourceSearchResult;
import nlk.indexer.SearchResult;
import nlk.indexer.SearchSpec;
import nlk.resio.PrivServer;

/**
 * The search window. Search runs the query on this computer's place, on every place that no
 * index server covers (PrivateServerSearchWorker) and on each index server
 * (IndexServerSearchWorker), and lists the results with their title, folder, place and score,
 * best first. More asks the places and index servers for their next hits.
 */
public class Search extends JFrame {

  public SearchSpec searchSpec = new SearchSpec();

  public Search() {
    super(_i18n.getString("searchTitle"));
    setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    JPanel top = new JPanel(new BorderLayout());
    top.add(_queryField, BorderLayout.CENTER);
    JPanel buttons = new JPanel();
    JButton search = new JButton(_i18n.getString("searchButton"));
    // The button and Enter in the field start a new query from the trimmed text; More reruns the
    // stored _query, not what the field now holds.
    search.addActionListener(e -> start(_queryField.getText().trim(), false));
    _queryField.addActionListener(e -> start(_queryField.getText().trim(), false));
    _more.addActionListener(e -> start(_query, true));
    _more.setEnabled(false);
    buttons.add(search);
    buttons.add(_more);
    top.add(buttons, BorderLayout.EAST);
    getContentPane().add(top, BorderLayout.NORTH);
    getContentPane().add(new JScrollPane(new JTable(_model)), BorderLayout.CENTER);
    getContentPane().add(_status, BorderLayout.SOUTH);
    setSize(640, 420);
  }

  /** Searches for query, or (more) asks for the next hits of the current query. */
  public void start(String query, boolean more) {
    // A new query clears the static per-site paging counters, the site and worker lists and the
    // rows, and bumps _generation. A More keeps all of these, so the workers resume paging where
    // they stopped.
    if (!more) {
      GenericSearchWorker.resetCounters();
      _query = query;
      _sites.clear();
      _workers.clear();
      _generation++;
      _localNotSearched = false;
      _rows.clear();
      _model.fireTableDataChanged();
    }
    _more.setEnabled(false);
    // An empty query starts no workers: submitAll fills the vector, which is listed under a null
    // worker with an empty place, and More stays off.
    if (query.length() == 0) {
      _status.setText("");
      Vector placeholder = new Vector();
      CMQuery.submitAll(query, placeholder);
      addResults(null, placeholder);
      return;
    }
    _status.setText(_i18n.getString("searching"));
    final Search search = this;
    final int generation = _generation;
    new Thread(() -> {
      Vector workers = new Vector();
      // The local worker is made only for a new query, and only when getPrivServer is non-null, so
      // More never asks the local index again.
      if (!more && PrivServer.getPrivServer() != null)
        workers.add(new LocalSearchWorker(search, query));
      for (Enumeration e = new PrivateServerSearchFactory(search, query).getElements(); e.hasMoreElements();)
        workers.add(e.nextElement());
      for (int i = 0; i < CMIndex.numIndexServers(); i++) {
        IndexServerSearchWorker w = new IndexServerSearchWorker(search, query);
        w.setISC(CMIndex.getISClient(i));
        w.setSiteName(CMIndex.getIndexServer(i).getServerName());
        workers.add(w);
      }
      SwingUtilities.invokeLater(() -> {
        // Another new query started while these workers were being built, so this batch is dropped
        // without starting any of them.
        if (generation != _generation)
          return;
        // this start counts as one more worker, so that the count ends even with none
        _running = workers.size() + 1;
        for (Enumeration e = workers.elements(); e.hasMoreElements();) {
          GenericSearchWorker w = (GenericSearchWorker) e.nextElement();
          _sites.put(w.getSiteName(), w);
          _workers.add(w);
          w.start();
        }
        // Uses up the extra count. Example: three workers set _running to 4, this call makes it 3,
        // and their finished calls, queued behind this one, take it to 0. With no workers, 1
        // becomes 0 here and the status shows at once.
        finished(null);
      });
    }, "Search").start();
  }

  /** Lists results a worker found (on the event thread). */
  void addResults(GenericSearchWorker worker, Vector results) {
    // A new query empties _workers, so late results from an earlier query's workers are dropped; a
    // null worker is the empty-query path.
    if (worker != null && !_workers.contains(worker))
      return;
    String site = worker == null ? "" : worker.getSiteName();
    for (Enumeration e = results.elements(); e.hasMoreElements();)
      _rows.add(new Object[] {e.nextElement(), site});
    // All rows are sorted again by score, highest first; a null score counts as 0 and ties keep
    // their arrival order. Example: 0.9, null, 0.5 list as 0.9, 0.5, null.
    Collections.sort(_rows, (a, b) -> Float.compare(score((Object[]) b), score((Object[]) a)));
    _model.fireTableDataChanged();
  }

  /** A worker is done (on the event thread); when all are, the window tells how many were found. */
  public void finished(GenericSearchWorker worker) {
    if (worker != null && !_workers.contains(worker))
      return;
    if (--_running > 0)
      return;
    // The no-permission counters are static and kept per site name, so they are summed over
    // _sites, which holds one worker per name.
    int noPerm = 0;
    for (Enumeration e = _sites.elements(); e.hasMoreElements();) {
      GenericSearchWorker w = (GenericSearchWorker) e.nextElement();
      noPerm += w.getNoPermNumber(w.getSiteName());
    }
    // Placeholder rows such as connection errors are not hits. Example: 23 rows with a correction
    // of 3 report 20 found.
    int found = _rows.size() - GenericSearchWorker.getResultTotalCorrection();
    String status = noPerm > 0 ? _i18n.getString("resultsNoPerm", new Object[] {Integer.valueOf(found), Integer.valueOf(noPerm)})
                               : _i18n.getString("results", new Object[] {Integer.valueOf(found)});
    _status.setText(_localNotSearched ? status + " " + _i18n.getString("localNotSearched") : status);
    _more.setEnabled(true);
  }

  /** The results listed, best first: {SearchResult, place}. */
  public Vector getRows() {
    return _rows;
  }

  public String getStatus() {
    return _status.getText();
  }

  private static float score(Object[] row) {
    Float f = ((SearchResult) row[0]).getScore();
    return f == null ? 0 : f.floatValue();
  }

  /** The folder of a result: its folder path here, or the place and path another place gave. */
  static String folder(SearchResult r) {
    // Only resource results have a folder: folderPath is used first, then the server name, and an
    // empty string when neither is set.
    if (!(r instanceof ResourceSearchResult))
      return "";
    String path = ((ResourceSearchResult) r).getIndexedData("folderPath");
    String server = ((ResourceSearchResult) r).getIndexedData("server");
    return path != null ? path : server != null ? server : "";
  }

  /** Searches this computer's index. */
  class LocalSearchWorker extends GenericSearchWorker {

    LocalSearchWorker(Search search, String query) {
      super(search, query);
    }

    public Object construct() {
      // Runs on the worker's own thread and searches the local index in one call, so every hit is
      // passed on at once by updateSearch(false). A null result sets the volatile
      // _localNotSearched, which finished later reads on the event thread, and nHits stays 0.
      Vector results = CMQuery.submitWildcardLocal(getQuery());
      _localNotSearched = results == null;
      if (results != null) {
        buffer.addAll(results);
        nHits = results.size();
      }
      updateSearch(false);
      return Integer.valueOf(nHits);
    }

    public void finished() {
      search.finished(this);
    }

    public String getSiteName() {
      return _i18n.getString("localPlace");
    }
  }

  private final AbstractTableModel _model = new AbstractTableModel() {
    private final String[] columns = {_i18n.getString("title"), _i18n.getString("folder"), _i18n.getString("place"),
                                      _i18n.getString("score")};

    public int getRowCount() {
      return _rows.size();
    }

    public int getColumnCount() {
      return columns.length;
    }

    public String getColumnName(int c) {
      return columns[c];
    }

    public Object getValueAt(int r, int c) {
      Object[] row = (Object[]) _rows.get(r);
      SearchResult result = (SearchResult) row[0];
      switch (c) {
        case 0: return result.getName();
        case 1: return folder(result);
        case 2: return row[1];
        default: return result.getScore();
      }
    }
  };

  private static final I18N _i18n = IndexerMod.getIndexerMod()._i18n;

  private final JTextField _queryField = new JTextField();
  private final JButton _more = new JButton(_i18n.getString("moreButton"));
  private final JLabel _status = new JLabel(" ");
  private final Vector _rows = new Vector();
  private final Hashtable _sites = new Hashtable();
  private final Vector _workers = new Vector();
  private int _generation;
  private String _query = "";
  /**
   * The number of workers still running plus one for the start call itself; finished shows the
   * status when it reaches 0.
   */
  private int _running;
  private volatile boolean _localNotSearched;
}
