package nlk.indexer;

import org.apache.lucene.document.Document;

/**
 * Handles creating and parsing XML versions of Search Information
 *
 */
// INFO: to grab XML information from a tag in the XML documents
//  create a line like this String score = getXML(response, "score");
//  it grabs the XML data contained in the score tag placing it in score String variable.
//  you can then parse that as need.
//  This will work anywhere in the results structure of XML, if the tag
//  appears in the document.

public class XMLResult {
	/**
	 * Reads the stored fields of one hit. A document with no mimeType field is reported as
	 * x-unknown/x-unknown.
	 */
	public static String toXML(Document doc, CMDocScore scr, String query, int hitNumber, int totalHits, int noPermHits) {
		String desc = doc.get("desc");
		String title = doc.get("title");
		String sid = doc.get("sid");
		String pid = doc.get("pid");
		String rid = doc.get("rid");
		String mimetype = doc.get("mimeType");
		if (mimetype == null) mimetype = "x-unknown/x-unknown";
		// The scorer is reset with this document and query before its score is read, so one
		// CMDocScore can serve many documents.
		scr.reset(doc, query);
		Float score = new Float(scr.getScore());
		// Joined with no separator, and a missing field becomes the text null.
		String server = doc.get("server") + doc.get("folderPath");
		return toXML(title, desc, mimetype, sid, pid, rid, score, server, hitNumber, totalHits, noPermHits);
	}
	
	/**
	 * Values are appended as given; a null argument is written as the text null.
	 */
	public static String toXML(String title, String desc, String mimetype, String sid, String pid, String rid, Float score, String server, int hitNumber, int totalHits, int noPermHits) {
		StringBuffer sb = new StringBuffer();
		// TODO: make the XML version come from a constant text so it can be easily changed
		sb.append("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n");
		sb.append("<resourcesearchresult version=\"1.0\">\n");
		sb.append("<hitnumber>").append(hitNumber).append("</hitnumber>");
		sb.append("<totalhits>").append(totalHits).append("</totalhits>");
		sb.append("<nopermhits>").append(noPermHits).append("</nopermhits>");		
		sb.append("<title>").append(title).append("</title>\n");
		sb.append("<description>").append(desc).append("</description>\n");
		sb.append("<sid>").append(sid).append("</sid>\n");
		sb.append("<pid>").append(pid).append("</pid>\n");
		sb.append("<rid>").append(rid).append("</rid>\n");
		sb.append("<score>").append(score).append("</score>\n");
		sb.append("<mimetype>").append(mimetype).append("</mimetype>\n");
		sb.append("<location>").append(server).append("</location>\n");
		sb.append("</resourcesearchresult>\n");				
		return sb.toString();
	} 
	
	/**
	 * Searching for "tag>" finds both "<tag>" and "</tag>". For "<score>0.5</score>" and tag
	 * score: t1 = 6, start = 1, the next match is at 12, stop = 10, result "0.5". Returns null if
	 * the tag is absent. A missing closing tag makes stop negative, and substring throws.
	 */
	public static String getXML(String XML, String tag) {
		String t = tag+">";   // Matches both the opening and the closing tag
		int t1 = t.length(); // Length of the tag	
		int start = XML.indexOf(t);  // Find first occurence
		if (start < 0) return null;
		// Stop before the "</" of the closing tag
		int stop = XML.indexOf(t, start + t1 + 1) - 2; 
		return XML.substring(start + t1, stop);
	}

	/**
	 * A tag that is absent appears as null in the returned text.
	 */
	public static String getDefaultRSRInfo(String XML) {
		return "Text<server:" + getXML(XML, "location") + "> Text<hitnumber:" + getXML(XML, "hitnumber") + "> Text<totalhits:" + getXML(XML, "totalhits") + "> Text<nopermhits:" + getXML(XML, "nopermhits") + ">" ;
	}
}
