package nlk.indexer;

import java.util.StringTokenizer;

import org.apache.lucene.document.Document;

/**
 * The relevance shown for a hit of the index, between 0 and 1: each word the query asks for
 * counts fully when the title holds it and half when only the description or the concepts do.
 * Prohibited words, field names, operators and wildcards are left out of the query's words.
 */
public class CMDocScore {

  public void reset(Document doc, String query) {
    _score = score(doc.get("title"), doc.get("desc") + " " + doc.get("idConcepts"), query);
  }

  public float getScore() {
    return _score;
  }

  static float score(String title, String text, String query) {
    title = String.valueOf(title).toLowerCase();
    text = String.valueOf(text).toLowerCase();
    int words = 0;
    float points = 0;
    for (StringTokenizer st = new StringTokenizer(query.toLowerCase(), " \t()\""); st.hasMoreTokens();) {
      String w = st.nextToken();
      if (w.startsWith("-") || w.equals("and") || w.equals("or") || w.equals("not"))
        continue;
      w = w.substring(w.indexOf(':') + 1).replaceAll("[+*?]", "");
      if (w.length() == 0)
        continue;
      words++;
      if (title.indexOf(w) >= 0)
        points += 1;
      else if (text.indexOf(w) >= 0)
        points += 0.5f;
    }
    return words == 0 ? 0 : points / words;
  }

  private float _score;
}
