/*
 * Counts the documents of one Lucene index by kind and merges such counts across indexes.
 * gatherStatistics must run before report shows anything but zeros: it opens a reader for the live
 * document count, then searches a few fields for the term "x" through a CMapSimilarity searcher,
 * storing each hit count. Proposition hits are subtracted from the total, so the total excludes
 * them. add sums another instance's counts into this one, and any failure while gathering becomes
 * an IndexCorruptEvt.
 */
package nlk.indexer;

import java.io.IOException;
import java.io.Serializable;
import java.util.StringTokenizer;

import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.FilterIndexReader;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.Hits;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;

public class IndexStatistics implements Serializable {

	/**
	 * Only counts and the average are merged; this instance keeps its own index path and
	 * completion flag.
	 */
	public void add(IndexStatistics is) {
		_numTotalDocs 	+= is._numTotalDocs;
		// The map count must be summed before the average below, which divides by the new total
		// and relies on it to recover this instance's old count.
		_numConceptMaps += is._numConceptMaps;
		_numPropositions += is._numPropositions;
		_numImages 		+= is._numImages;
		_numTextDocs		+= is._numTextDocs;
		_numPDF			+= is._numPDF;
		_numWord		+= is._numWord;
		_numProjects	+= is._numProjects;
		// The result is the mean of the two averages weighted by map counts. For
		// example, 10.0 over 1 map and 20.0 over 3 maps give 17.5.
		if (_numConceptMaps > 0)
			_avgCMSize	= (_avgCMSize*(_numConceptMaps - is._numConceptMaps) + is._avgCMSize*is._numConceptMaps)/_numConceptMaps;
	}

	private int _numTotalDocs = 0;

	private int _numConceptMaps;
	private int _numPropositions;
	private int _numImages;
	private int _numTextDocs;
	private int _numPDF;
	private int _numWord;
	private int _numProjects;
	private double _avgCMSize;

	private String _indexPath;
	private boolean _completed;

	/**
	 * Sets every count to zero; the public constructor chains here and then sets the path.
	 */
	private IndexStatistics() {
		_numConceptMaps = 0;
		_numPropositions = 0;
		_numImages = 0;
		_numTextDocs = 0;
		_numPDF = 0;
		_numWord = 0;
		_numProjects = 0;
		_avgCMSize = 0;
		_indexPath = "";
		_completed = false;
	}

	public IndexStatistics(String indexPath) {
		this();
		_indexPath = indexPath;
	}

	/**
	 * formatted report.
	 * @return
	 */
	public String report() {
		String statistics = "";
		statistics += "total docs = "+ _numTotalDocs + "\n";
		statistics += "concept maps = "+ _numConceptMaps + "\n";
		statistics += "average cm size = "+ _avgCMSize + "\n";
		statistics += "propositions = "+ _numPropositions + "\n";
		statistics += "images = " + _numImages + "\n";
		statistics += "text docs = " + _numTextDocs + "\n";
		statistics += "PDF docs = " + _numPDF + "\n";
		statistics += "word docs = " + _numWord + "\n";
		statistics += "projects = " + _numProjects;
		return statistics;
	}

	/**
	 * whether gatherStatistics finished without error.
	 * @return
	 */
	public boolean hasCompleted () {
		return _completed;
	}
	
	/**
	 * 
	 * @throws IndexCorruptEvt 
	 */
	public void gatherStatistics () throws IndexCorruptEvt {
		IndexSearcher isSame = null;
		try {
			IndexReader originalReader = IndexReader.open(_indexPath);
			FilterIndexReader r = new FilterIndexReader(originalReader);

			// numDocs counts documents not marked deleted, so deleted entries are left out of the
			// total.
			_numTotalDocs = r.numDocs();

			r.close();

			isSame = new IndexSearcher(_indexPath);
			isSame.setSimilarity(new CMapSimilarity());

			QueryParser qp ;
			Query q;
			Hits hits;

			qp = new QueryParser("cmap",new StandardAnalyzer());
			q = qp.parse("x");
			hits = isSame.search(q);
			_numConceptMaps = hits.length();
			// With no maps the average stays 0 rather than dividing by zero.
			if (_numConceptMaps>0) {
				int n = 0;
				if (hits!=null) {
					for (int i = 0; i < hits.length(); i++) {
						Document iDoc = hits.doc(i);
						String rawIdConcepts = iDoc.get("idConcepts");
						if (rawIdConcepts!=null) {
							// For example, "{ {a} {b} }" splits on "}" into "{ {a", " {b" and " ",
							// so three tokens give two concepts.
							n+= getNumConceptsFromString(rawIdConcepts);
						}
					}
				}
				_avgCMSize = (double) n/_numConceptMaps;
			}

			qp = new QueryParser("text",new StandardAnalyzer());
			q = qp.parse("x");
			_numTextDocs = isSame.search(q).length();

			qp = new QueryParser("pdf",new StandardAnalyzer());
			q = qp.parse("x");
			_numPDF = isSame.search(q).length();

			qp = new QueryParser("msword",new StandardAnalyzer());
			q = qp.parse("x");
			_numWord = isSame.search(q).length(); 

			qp = new QueryParser("project",new StandardAnalyzer());
			q = qp.parse("x");
			_numProjects = isSame.search(q).length(); 

			qp = new QueryParser("cmProp",new StandardAnalyzer());
			q = qp.parse("x");
			_numPropositions = isSame.search(q).length(); 
			// Hits in both "cmProp" and "proposition" are taken off the total. A document found by
			// both queries would be subtracted twice.
			_numTotalDocs -= _numPropositions;

			qp = new QueryParser("proposition",new StandardAnalyzer());
			q = qp.parse("x");
			int n = isSame.search(q).length(); 
			_numTotalDocs -= n;

			qp = new QueryParser("image",new StandardAnalyzer());
			q = qp.parse("x");
			_numImages = isSame.search(q).length(); 

			// Reached only after every query succeeded, so hasCompleted reports a full run.
			_completed = true;

		} catch (Exception e) {
			System.out.println(">>>>>>>>>>>>>Error processing "+_indexPath);
			e.printStackTrace();
			System.out.println("Throwing indexcorruptevt");

			// Any exception, including a query parse error, surfaces as IndexCorruptEvt.
			throw new IndexCorruptEvt(_indexPath);
		} finally {
			if (isSame!=null)
				try {
					isSame.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
		}
		
	}

	/**
	 * @param prevIdConcepts
	 * @return number of concepts in the string.
	 */
	private int getNumConceptsFromString (String prevIdConcepts ) {
		int n = 0;
		StringTokenizer st = new StringTokenizer(prevIdConcepts,"}");
		while(st.hasMoreTokens()) {		
			st.nextToken();
			n++;
		}
		// the string has the form { [concepts]* }
		// subtract one.
		if (n==0) return n;
		return n-1;
	}

}
