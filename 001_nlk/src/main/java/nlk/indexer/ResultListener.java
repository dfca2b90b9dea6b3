package nlk.indexer;

import java.util.Vector;

/**
 * Receives results as they arrive from a place or an index server.
 */
public interface ResultListener {

  void addResult(SearchResult result);

  void addResult(Vector results);
}
