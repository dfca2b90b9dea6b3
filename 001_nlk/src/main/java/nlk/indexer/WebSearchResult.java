package nlk.indexer;

/**
 * A web page an index server found.
 */
public class WebSearchResult extends SearchResult {

  private static final long serialVersionUID = 1731296087385360212L;

  public WebSearchResult(String name, Float score) {
    super(name, score);
  }
}
