package nlk.indexer;

import java.io.Reader;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.LowerCaseFilter;
import org.apache.lucene.analysis.StopFilter;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.standard.StandardFilter;
import org.apache.lucene.analysis.standard.StandardTokenizer;

/**
 * Splits the text of the index and of queries into lower-case words, leaving out the stop words
 * CMIndex gives DocumentBuilder. Words are lower case because the wildcard terms CMQuery builds
 * are not analyzed.
 */
public class CMapAnalyzer extends Analyzer {

  public TokenStream tokenStream(String fieldName, Reader reader) {
    TokenStream ts = new LowerCaseFilter(new StandardFilter(new StandardTokenizer(reader)));
    return DocumentBuilder._stopWords == null ? ts : new StopFilter(ts, DocumentBuilder._stopWords);
  }
}
