package nlk.indexer;

import org.apache.lucene.search.DefaultSimilarity;

/**
 * The ranking of the index: a title or a map's few concepts count as much as a long text, so
 * the length of a field does not lower its hits.
 */
public class CMapSimilarity extends DefaultSimilarity {

  public float lengthNorm(String fieldName, int numTerms) {
    return 1.0f;
  }
}
