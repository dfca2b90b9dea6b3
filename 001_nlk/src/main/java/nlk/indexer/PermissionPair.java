package nlk.indexer;

/**
 * The required and prohibited flags of a bracketed group of a query (CMQuery.getWildcardWordQuery).
 */
public class PermissionPair {

  public PermissionPair(boolean req, boolean pro) {
    _req = req;
    _pro = pro;
  }

  public boolean getReq() {
    return _req;
  }

  public boolean getPro() {
    return _pro;
  }

  private final boolean _req;
  private final boolean _pro;
}
