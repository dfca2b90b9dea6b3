package nlk.indexer;

import core.base.Module;

/**
 * A reply carrying hit counters for a bounded request. Each counter is 0 until it is set.
 */
public class IndexServiceBoundedReqRepEvt extends IndexServiceReqRepEvt {
  private int _lastHitNum;
  private int _noPermHits;
  private int _totalHitNum;
  
  
  public IndexServiceBoundedReqRepEvt () { super();};
  public IndexServiceBoundedReqRepEvt (String msg) { super(msg);}
  public IndexServiceBoundedReqRepEvt (Module mod)  { super(mod);}
  
  /**
   * @return Returns the lastHitNum.
   */
  public int getLastHitNum() {
    return _lastHitNum;
  }
  /**
   * @param lastHitNum The lastHitNum to set.
   */
  public void setLastHitNum(int lastHitNum) {
    _lastHitNum = lastHitNum;
  }
  /**
   * @return Returns the noPermHits.
   */
  public int getNoPermHits() {
    return _noPermHits;
  }
  /**
   * @param noPermHits The noPermHits to set.
   */
  public void setNoPermHits(int noPermHits) {
    _noPermHits = noPermHits;
  }
  /**
   * @return Returns the totalHitNum.
   */
  public int getTotalHitNum() {
    return _totalHitNum;
  }
  /**
   * @param totalHitNum The totalHitNum to set.
   */
  public void setTotalHitNum(int totalHitNum) {
    _totalHitNum = totalHitNum;
  }
  
}
