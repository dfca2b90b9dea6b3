package nlk.indexer;

import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import nlk.base.ConceptMap;
import nlk.base.GraphicalConceptMap;
import nlk.base.MIMEType;
import nlk.base.Node;
import nlk.base.ObjectId;
import nlk.base.Proposition;
import nlk.base.ResourceInfo;
import nlk.resio.PrivServer;

import org.apache.log4j.Logger;
import org.apache.lucene.document.DateTools;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;

/**
 * The job that indexes one resource of this place: it reads the resource from the PrivServer,
 * builds its Lucene document (and, with CMIndex._indexProps, one document per proposition of a
 * map), writes them to the index and hands them to the change tracker.
 * <p>
 * Every document stores sid, pid, rid, title, desc, mimeType, server and folderPath; rid and
 * addtime are indexed as they are, "words" (the default search field) holds the title,
 * description, keywords and text; a map also stores idConcepts and idPhrases as "{ {a} {b} }".
 * The field named after the resource's kind (cmap, text, pdf, msword, project, image) holds
 * "x"; proposition documents hold "x" and the proposition's words in cmProp.
 */
public class DocumentBuilder implements Runnable {

  private static final Logger logger = Logger.getLogger(DocumentBuilder.class);

  /** The index being built, set by CMIndex.init. */
  public static String _indexFileName;
  /** The words the CMapAnalyzer leaves out, set by CMIndex.init. */
  public static String[] _stopWords;

  /**
   * @param resourceId  the id of the resource or folder to index
   * @param writeIndex  write the documents to the index
   * @param trackChange hand the documents to the change tracker (CMIndex.addChange)
   */
  public DocumentBuilder(String resourceId, boolean writeIndex, boolean trackChange) {
    _resourceId = resourceId;
    _writeIndex = writeIndex;
    _trackChange = trackChange;
  }

  public void run() {
    Vector docs;
    try {
      docs = buildDocuments();
    } catch (Exception e) {
      logger.error("Could not index resource " + _resourceId, e);
      return;
    }
    if (_writeIndex)
      CMIndex.writeIndex(docs);
    if (_trackChange)
      for (Enumeration e = docs.elements(); e.hasMoreElements();)
        CMIndex.addChange(new IndexChangeDocument(IndexChangeTracker.ADD, (Document) e.nextElement(), new Date()));
    synchronized (CMIndex._lock) {
      CMIndex._numCompleted++;
    }
  }

  /** The documents of the resource: its own, then those of its propositions. */
  Vector buildDocuments() throws Exception {
    PrivServer ps = PrivServer.getPrivServer();
    ObjectId id = new ObjectId(_resourceId);
    ResourceInfo ri = ps.getResourceInfo(id);
    MIMEType type = ri.getResourceMIMETypeRef();
    String major = type.getMajorType();
    String minor = type.getMinorType();
    Vector docs = new Vector();

    Document doc = common(ps, ri, id);
    add(doc, "title", ri.getResourceName(), Field.Store.YES, Field.Index.TOKENIZED);
    add(doc, "desc", ri.getResourceDescription(), Field.Store.YES, Field.Index.TOKENIZED);
    StringBuffer words = new StringBuffer();
    words.append(nvl(ri.getResourceName())).append(' ').append(nvl(ri.getResourceDescription()));
    for (Enumeration e = ri.getKeywords().elements(); e.hasMoreElements();)
      words.append(' ').append(e.nextElement());
    docs.add(doc);

    String kind = null;
    if (major.equals("x-nlk-project")) {
      kind = "project";
    } else if (major.equals("image")) {
      kind = "image";
    } else if (major.equals("application") && (minor.equals("pdf") || minor.equals("msword"))) {
      kind = minor;
    } else if (major.equals("text")) {
      kind = "text";
      String text = new String(ps.readResourceBytes(id), "UTF-8");
      if (minor.equals("html") || minor.equals("x-html"))
        text = text.replaceAll("(?is)<(script|style)[^>]*>.*?</\\1>", " ").replaceAll("<[^>]*>", " ")
                   .replaceAll("&nbsp;", " ");
      words.append(' ').append(text);
    } else if (major.equals("x-cmap")) {
      kind = "cmap";
      Object o = ps.readResource(id);
      ConceptMap map = o instanceof GraphicalConceptMap ? ((GraphicalConceptMap) o).getConceptMapRef() : (ConceptMap) o;
      map.makeConsistent();
      String concepts = labels(map.getConceptRefs());
      String phrases = labels(map.getLinkingPhraseRefs());
      add(doc, "idConcepts", concepts, Field.Store.YES, Field.Index.NO);
      add(doc, "idPhrases", phrases, Field.Store.YES, Field.Index.NO);
      words.append(' ').append(concepts.replaceAll("[{}]", " ")).append(' ').append(phrases.replaceAll("[{}]", " "));
      if (CMIndex._indexProps)
        for (Enumeration e = map.getPropositionRefs(); e.hasMoreElements();)
          docs.add(propositionDocument(ps, ri, id, (Proposition) e.nextElement()));
    }
    add(doc, "words", words.toString(), Field.Store.NO, Field.Index.TOKENIZED);
    if (kind != null)
      add(doc, kind, "x", Field.Store.NO, Field.Index.UN_TOKENIZED);
    return docs;
  }

  private Document propositionDocument(PrivServer ps, ResourceInfo ri, ObjectId id, Proposition p) throws Exception {
    Document doc = common(ps, ri, id);
    StringBuffer text = new StringBuffer();
    Node[] nodes = p.getNodes();
    for (int i = 0; i < nodes.length; i++)
      text.append(i > 0 ? " " : "").append(nodes[i].getLabel());
    add(doc, "title", ri.getResourceName(), Field.Store.YES, Field.Index.TOKENIZED);
    add(doc, "desc", text.toString(), Field.Store.YES, Field.Index.TOKENIZED);
    add(doc, "cmProp", "x " + text, Field.Store.NO, Field.Index.TOKENIZED);
    return doc;
  }

  /** The fields every document of the resource has. */
  private static Document common(PrivServer ps, ResourceInfo ri, ObjectId id) throws Exception {
    Document doc = new Document();
    add(doc, "sid", ps.getServerId().toString(), Field.Store.YES, Field.Index.NO);
    add(doc, "pid", String.valueOf(ri.getCachedProjectId()), Field.Store.YES, Field.Index.NO);
    add(doc, "rid", id.toString(), Field.Store.YES, Field.Index.UN_TOKENIZED);
    add(doc, "mimeType", ri.getResourceMIMETypeRef().toString(), Field.Store.YES, Field.Index.UN_TOKENIZED);
    add(doc, "server", ps.getServerName(), Field.Store.YES, Field.Index.NO);
    // the path runs from the resource up to the root folder's absolute path
    Vector path = ps.getFolderPathToResource(id, id);
    StringBuffer folderPath = new StringBuffer();
    for (int i = path.size() - 2; i >= 1; i--)
      folderPath.append('/').append(path.get(i));
    add(doc, "folderPath", folderPath.length() == 0 ? "/" : folderPath.toString(), Field.Store.YES, Field.Index.NO);
    Date added = ri.getTimeResourceAddedRef() == null ? new Date() : ri.getTimeResourceAddedRef();
    add(doc, "addtime", DateTools.dateToString(added, DateTools.Resolution.MINUTE), Field.Store.NO,
        Field.Index.UN_TOKENIZED);
    return doc;
  }

  /** "{ {a} {b} }": IndexStatistics counts the '}'-separated parts less the closing one. */
  private static String labels(Enumeration nodes) {
    StringBuffer sb = new StringBuffer("{ ");
    while (nodes.hasMoreElements())
      sb.append('{').append(nvl(((Node) nodes.nextElement()).getLabel())).append("} ");
    return sb.append('}').toString();
  }

  private static void add(Document doc, String name, String value, Field.Store store, Field.Index index) {
    doc.add(new Field(name, nvl(value), store, index));
  }

  private static String nvl(String s) {
    return s == null ? "" : s;
  }

  private final String _resourceId;
  private final boolean _writeIndex;
  private final boolean _trackChange;
}
