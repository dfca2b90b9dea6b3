package nlk.indexer;

import edu.uwf.server.Service;

import java.io.Serializable;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import nlk.IndexServer.ISRHClient;
import nlk.IndexServer.IndexServerFeed;
import nlk.base.ObjectId;
import nlk.resio.CMapServerListener;
import nlk.resio.PrivServer;
import nlk.resio.ResourceTable;

import org.apache.lucene.index.Term;

/**
 * The index of a place. Started with the place (the map server hosts it by name, the client
 * starts it for its local place), it builds the index with CMIndex.init and keeps it current as
 * the place tells of resources added, replaced or deleted. It answers the searches of other
 * clients: "QueryLocalIndexServerReq" with all hits as SearchResults, "QueryLocalIndexServerReq2"
 * with XMLResult records paged after the last hit number; both leave out the hits that the
 * request's accounts ("accountlist") may not read. With the setting indexserver.index=true the
 * changes are also tracked and fed to the index server once the index is ready.
 */
public class IndexChangeService extends Service implements CMapServerListener {

  public static final String SERVICE_NAME = "IndexChangeService";

  public IndexChangeService() {
    _ics = this;
  }

  public static synchronized IndexChangeService getIndexChangeService() {
    if (_ics == null)
      new IndexChangeService();
    return _ics;
  }

  public boolean initService() {
    PrivServer ps = PrivServer.getPrivServer();
    if (ps == null)
      return false;
    ps.addServerListener(this);
    if ("true".equalsIgnoreCase(ps.getSetting("indexserver.index")))
      CMIndex.setICT(new IndexChangeTracker());
    if (!_closeOnExit) {
      _closeOnExit = true;
      Runtime.getRuntime().addShutdownHook(new Thread(CMIndex::closeAll));
    }
    CMIndex.init(false);
    return true;
  }

  /** The index is complete: the change feed to the index server starts, if changes are tracked. */
  public void indexerFinished() {
    synchronized (CMIndex._lock) {
      if (CMIndex.getICT() == null || CMIndex._isf != null)
        return;
      ISRHClient isc = CMIndex.getISForServer();
      if (isc != null) {
        CMIndex._isf = new IndexServerFeed(isc, CMIndex.getICT());
        CMIndex._isf.start();
      }
    }
  }

  public boolean okToStopService() {
    if (PrivServer.getPrivServer() != null)
      PrivServer.getPrivServer().removeServerListener(this);
    return true;
  }

  public void restartService() {
  }

  public String getServiceType() {
    return null;
  }

  public Hashtable getAttributes() {
    return null;
  }

  public String getServiceName() {
    return SERVICE_NAME;
  }

  public Serializable requestToService(Serializable data, boolean bSocketFromClient) {
    IndexServiceReqEvt req = (IndexServiceReqEvt) data;
    Vector acl = req.get("accountlist") == null ? new Vector() : (Vector) req.get("accountlist");
    if (req instanceof IndexServiceBoundedReqEvt)
      return boundedQuery((IndexServiceBoundedReqEvt) req, acl);
    IndexServiceReqRepEvt rep = new IndexServiceReqRepEvt();
    rep._hits = CMQuery.submitWildcardLocal(req.getEventData(), null, -1, acl, false);
    return rep;
  }

  /**
   * The next page of visible hits after the request's last hit number. The reply's last hit
   * number is where the following page starts, its no-permission count the hits left out since
   * the last page, and its total all hits of the query.
   */
  private IndexServiceBoundedReqRepEvt boundedQuery(IndexServiceBoundedReqEvt req, Vector acl) {
    IndexServiceBoundedReqRepEvt rep = new IndexServiceBoundedReqRepEvt();
    rep._hits = new Vector();
    int last = req.getLastHitNum();
    Vector xmls = CMQuery.submitWildcardLocal(req.getEventData(), null, last + req.getMaxHits(), acl, true);
    if (xmls == null)
      return rep;
    int total = 0;
    int noPermBefore = 0;
    int noPerm = 0;
    rep.setLastHitNum(last);
    for (int i = 0; i < xmls.size(); i++) {
      String xml = (String) xmls.get(i);
      int hit = Integer.parseInt(XMLResult.getXML(xml, "hitnumber"));
      total = Integer.parseInt(XMLResult.getXML(xml, "totalhits"));
      noPerm = Integer.parseInt(XMLResult.getXML(xml, "nopermhits"));
      if (hit < last) {
        noPermBefore = noPerm;
      } else {
        rep._hits.add(xml);
        rep.setLastHitNum(hit + 1);
      }
    }
    if (xmls.size() < last + req.getMaxHits()) {
      // every hit was read: the ones not returned were left out for permissions
      noPerm = total - xmls.size();
      rep.setLastHitNum(total);
    }
    rep.setTotalHitNum(total);
    rep.setNoPermHits(noPerm - noPermBefore);
    return rep;
  }

  // ---------------------------------------------------------------- changes of the place

  public void resourceAdded(ObjectId projectId, ObjectId folderId, ObjectId resourceId, Hashtable attributes) {
    new DocumentBuilder(resourceId.toString(), true, true).run();
  }

  public void resourceReplaced(ObjectId projectId, ObjectId folderId, ObjectId resourceId, Hashtable attributes) {
    resourceDeleted(projectId, folderId, resourceId, attributes);
    resourceAdded(projectId, folderId, resourceId, attributes);
  }

  public void resourceModified(ObjectId projectId, ObjectId folderId, ObjectId resourceId, Hashtable attributes) {
    resourceReplaced(projectId, folderId, resourceId, attributes);
  }

  public void resourceInfoChanged(ObjectId projectId, ObjectId folderId, ObjectId resourceId, Hashtable attributes) {
    resourceReplaced(projectId, folderId, resourceId, attributes);
  }

  public void resourceDeleted(ObjectId projectId, ObjectId folderId, ObjectId resourceId, Hashtable attributes) {
    CMIndex.delete(projectId, folderId, resourceId);
    CMIndex.addChange(new IndexChangeDocument(IndexChangeTracker.DEL, new Term("rid", resourceId.toString()), new Date()));
  }

  public void resourceDeleted(ObjectId projectId, ObjectId folderId, ObjectId resourceId, boolean includeChildren,
                              Hashtable attributes) {
    resourceDeleted(projectId, folderId, resourceId, attributes);
  }

  public void resourceMoved(ObjectId projectId, ObjectId resourceId, ObjectId fromFolderId, ObjectId toFolderId,
                            Hashtable attributes) {
    resourceReplaced(projectId, toFolderId, resourceId, attributes);
  }

  public void projectAclModified(ObjectId projectId, ObjectId aclId) {
  }

  public void resourceRead(ObjectId projectId, ObjectId folderId, ObjectId resourceId, Hashtable attributes) {
  }

  public void clientCollaborationChanged(boolean bOn, ObjectId clientId, Hashtable attributes) {
  }

  public void clientCollaborationChatSent(ObjectId clientId, Hashtable attributes) {
  }

  public void reindexingComplete(ResourceTable table) {
  }

  public void rootDirectoryChanged() {
    CMIndex.init(true);
  }

  private static IndexChangeService _ics;
  private static boolean _closeOnExit;
}
