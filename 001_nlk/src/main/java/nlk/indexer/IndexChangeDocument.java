package nlk.indexer;

import java.io.Serializable;
import java.util.Date;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.Term;

/**
 * One change of the index as the IndexChangeTracker queues it for the index server: a document
 * added or deleted (IndexChangeTracker.ADD or DEL), or documents deleted by a search term, and when.
 */
public class IndexChangeDocument implements Serializable {

  private static final long serialVersionUID = 6121546312708954417L;

  public IndexChangeDocument(String operation, Document doc, Date time) {
    _operation = operation;
    _doc = doc;
    _time = time;
  }

  public IndexChangeDocument(String operation, Term search, Date time) {
    _operation = operation;
    _search = search;
    _time = time;
  }

  public String getOperation() {
    return _operation;
  }

  public Document getDoc() {
    return _doc;
  }

  public Term getSearch() {
    return _search;
  }

  /** True when the change names its documents by a search term rather than a document. */
  public boolean isSearch() {
    return _search != null;
  }

  public Date getTime() {
    return _time;
  }

  private final String _operation;
  private Document _doc;
  private Term _search;
  private final Date _time;
}
