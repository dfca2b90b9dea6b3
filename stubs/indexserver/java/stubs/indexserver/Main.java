// STAND-IN for the index server, a separate program that this code base does not hold (README: Stand-ins).
package stubs.indexserver;

import edu.uwf.io.CommHelper;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

import nlk.base.MIMEType;
import nlk.indexer.CMDocScore;
import nlk.indexer.CMQuery;
import nlk.indexer.CMapAnalyzer;
import nlk.indexer.IndexChangeDocument;
import nlk.indexer.IndexChangeTracker;
import nlk.indexer.ResourceSearchResult;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.Term;
import org.apache.lucene.index.TermDocs;
import org.apache.lucene.search.Hits;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.store.RAMDirectory;

/**
 * STAND-IN for the index server, a separate program that is not part of this code base. It
 * answers nlk.IndexServer.ISRHClient on a loopback port from the documents places feed it
 * (IndexServerFeed sends the IndexChangeTracker queues): "PING", "LIST" (the ids of the places
 * fed), "QUERY" (searched as CMQuery rewrites queries, in memory; every hit is public here) and
 * "CHANGES". Usage: ./run stubs.indexserver.Main [port]   (default 4460, address 127.0.0.1)
 */
public class Main {

  public static void main(String[] args) throws Exception {
    Main server = start(args.length > 0 ? Integer.parseInt(args[0]) : 4460);
    System.out.println("Index server stand-in on 127.0.0.1:" + server.getPort());
  }

  /** Listens on 127.0.0.1 (port 0: a free one). */
  public static Main start(int port) throws Exception {
    Main server = new Main(new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1")));
    server._thread = new Thread(server::acceptLoop, "IndexServerStandIn");
    server._thread.start();
    return server;
  }

  private Main(ServerSocket socket) throws Exception {
    _socket = socket;
    new IndexWriter(_dir, new CMapAnalyzer(), true).close();
  }

  public int getPort() {
    return _socket.getLocalPort();
  }

  /** Returns once the port is free: a close leaves it accepting until the accepting thread wakes. */
  public void stop() throws Exception {
    _socket.close();
    _thread.join();
  }

  private void acceptLoop() {
    while (!_socket.isClosed()) {
      try (Socket s = _socket.accept()) {
        CommHelper ch = new CommHelper(s);
        String request = ch.receiveLine();
        if ("PING".equals(request))
          ch.sendObject("OK");
        else if ("LIST".equals(request))
          ch.sendObject(new Vector(_places));
        else if ("QUERY".equals(request))
          query(ch, (Object[]) ch.receiveObject());
        else if ("CHANGES".equals(request))
          ch.sendObject(Integer.valueOf(changes((Object[]) ch.receiveObject())));
      } catch (Exception e) {
        if (!_socket.isClosed())
          e.printStackTrace();
      }
    }
  }

  /** Sends the hits after the first start ones (at most max, 0: all), numbered from 1, then "finalResult". */
  private synchronized void query(CommHelper ch, Object[] args) throws Exception {
    String q = (String) args[0];
    int start = ((Integer) args[1]).intValue();
    int max = ((Integer) args[2]).intValue();
    Query query = CMQuery.getWildcardWordQuery(q);
    if (query != null) {
      IndexSearcher searcher = new IndexSearcher(_dir);
      Hits hits = searcher.search(query);
      int end = max > 0 ? Math.min(hits.length(), start + max) : hits.length();
      CMDocScore score = new CMDocScore();
      for (int i = start; i < end; i++) {
        Document d = hits.doc(i);
        score.reset(d, q);
        ch.sendObject(new ResourceSearchResult(d.get("title"), d.get("desc"), new MIMEType(d.get("mimeType")),
            d.get("sid"), d.get("pid"), d.get("rid"), new Float(score.getScore()), null,
            "Text<server:" + d.get("server") + d.get("folderPath") + "> Text<hitnumber:" + (i + 1)
            + "> Text<totalhits:" + hits.length() + "> Text<nopermhits:0>"));
      }
      searcher.close();
    }
    ch.sendObject(new ResourceSearchResult("finalResult", "", null, "", "", "", new Float(0), null, ""));
  }

  /** Applies the changes a place sent: {server id, bytes of a tracker queue}; returns their number. */
  private synchronized int changes(Object[] args) throws Exception {
    _places.add(args[0]);
    byte[] queue = (byte[]) args[1];
    ByteArrayInputStream bytes = new ByteArrayInputStream(queue);
    ObjectInputStream in = new ObjectInputStream(bytes);
    int n = 0;
    for (; bytes.available() > 0; n++) {
      IndexChangeDocument c = (IndexChangeDocument) in.readObject();
      if (c.getOperation().equals(IndexChangeTracker.ADD)) {
        // it replaces the document fed before with its rid and desc (a map's propositions differ by desc)
        IndexReader r = IndexReader.open(_dir);
        TermDocs same = r.termDocs(new Term("rid", c.getDoc().get("rid")));
        while (same.next())
          if (java.util.Objects.equals(c.getDoc().get("desc"), r.document(same.doc()).get("desc")))
            r.deleteDocument(same.doc());
        r.close();
        IndexWriter w = new IndexWriter(_dir, new CMapAnalyzer(), false);
        w.addDocument(c.getDoc());
        w.close();
      } else {
        IndexReader r = IndexReader.open(_dir);
        r.deleteDocuments(c.isSearch() ? c.getSearch() : new Term("rid", c.getDoc().get("rid")));
        r.close();
      }
    }
    return n;
  }

  private final ServerSocket _socket;
  private Thread _thread;
  private final RAMDirectory _dir = new RAMDirectory();
  private final java.util.Set _places = new java.util.LinkedHashSet();
}
