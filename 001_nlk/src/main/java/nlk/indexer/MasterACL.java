package nlk.indexer;

import java.util.Vector;

import nlk.acl.NewCmapACLManager;
import nlk.base.ObjectId;

/**
 * Decides which hits of this place's index a searcher may see: those in folders that the
 * searcher's accounts ([name, password] Vectors) may read.
 */
public class MasterACL {

  public MasterACL(ObjectId serverId) {
  }

  /** True when the accounts may read the folder pid of this place. */
  public boolean checkPermission(Vector acl, String pid) {
    try {
      return NewCmapACLManager.checkPermission(acl, "read", new ObjectId(pid)) != null;
    } catch (Exception e) {
      return false;
    }
  }
}
