package nlk.indexer;

import javax.swing.ImageIcon;

import nlk.base.MIMEType;

/**
 * A resource found by a search: its title, description and score. The indexed data holds further
 * values as "&lt;key:value&gt;" pairs, such as a Lucene document prints its fields or XMLResult
 * gives them.
 */
public class ResourceSearchResult extends SearchResult {

  private static final long serialVersionUID = 5527401969211632874L;

  public ResourceSearchResult(String title, String description, MIMEType mimeType, String sid, String pid,
                              String rid, Float score, ImageIcon icon, String indexData) {
    super(title, score);
    _description = description;
    _indexData = indexData;
  }

  public String getDescription() {
    return _description;
  }

  /** The value of "&lt;key:value&gt;" in the indexed data, or null. */
  public String getIndexedData(String key) {
    if (_indexData == null)
      return null;
    int start = _indexData.indexOf("<" + key + ":");
    if (start < 0)
      return null;
    start += key.length() + 2;
    int end = _indexData.indexOf('>', start);
    return end < 0 ? null : _indexData.substring(start, end);
  }

  private final String _description;
  public String _indexData;
}
