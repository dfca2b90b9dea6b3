package nlk.indexer;

/**
 * A map an index server found by comparing maps (case-based retrieval).
 */
public class CBRSearchResult extends SearchResult {

  private static final long serialVersionUID = -4474702372954287715L;

  public CBRSearchResult(String name, Float score) {
    super(name, score);
  }
}
