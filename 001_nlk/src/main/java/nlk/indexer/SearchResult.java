package nlk.indexer;

import java.io.Serializable;

/**
 * One result of a search, as places and index servers send them. A result named "finalResult"
 * ends a stream of results.
 */
public abstract class SearchResult implements Serializable {

  private static final long serialVersionUID = -2046270163532312263L;

  protected SearchResult(String name, Float score) {
    _name = name;
    _score = score;
  }

  public String getName() {
    return _name;
  }

  public Float getScore() {
    return _score;
  }

  public void setScore(Float score) {
    _score = score;
  }

  private final String _name;
  private Float _score;
}
