package nlk.indexer;

/**
 * The relevance of a result from another place, scored as CMDocScore scores the hits of this
 * place's index, so that results of all places can be compared.
 */
public class CMResScore {

  public void reset(SearchResult result, String query) {
    String text = result instanceof ResourceSearchResult ? ((ResourceSearchResult) result).getDescription() : "";
    _score = CMDocScore.score(result.getName(), text, query);
  }

  public float getScore() {
    return _score;
  }

  private float _score;
}
