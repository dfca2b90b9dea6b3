package nlk.indexer;

import core.base.Module;
import core.util.ProgressReporter;

import nlk.base.ObjectId;
import nlk.event.serviceRequest.ServiceRequestRepEvt;

/**
 * A request that also carries paging bounds: the last hit already returned and the maximum number
 * of hits to return.
 */
public class IndexServiceBoundedReqEvt extends IndexServiceReqEvt {


	private int _lastHitNum;

	private int _maxHits;


	private static final long serialVersionUID = 2127610839643484840L;


  /**
   * Creates a new IndexServiceBoundedReqEvt object.
   */
  public IndexServiceBoundedReqEvt() {
  }

  /**
   *
   *
   * @param reqEvt            request event (not passed on).
   * @param repTo             module to reply to.
   * @param id                id of the request event.
   * @param serviceName       service name (not used; the IndexChangeService is always targeted).
   * @param queryStr          the query string.
   * @param progressReporter  progress reporter (not passed on).
   * @param eventData         optional data to associate with the event.
   * @param lastHitNum        number of the last hit.
   * @param maxHits           max number of hits to be returned.
   */
  public IndexServiceBoundedReqEvt(ServiceRequestRepEvt reqEvt,
  		Module repTo, ObjectId id, String serviceName, String queryStr, ProgressReporter progressReporter, String eventData,
  		int lastHitNum, int maxHits) {
  	// for now there's only one service, the IndexChangeService.
  	super(null, repTo, id, "IndexChangeService", queryStr, null,
          eventData);
    // Both values are stored as given, with no range check.
    _lastHitNum = lastHitNum;
    _maxHits = maxHits;
  }

  public int getLastHitNum() {
		return _lastHitNum;
	}

	public void setLastHitNum(int hitNum) {
		_lastHitNum = hitNum;
	}

	public int getMaxHits() {
		return _maxHits;
	}

	public void setMaxHits(int hits) {
		_maxHits = hits;
	}




}
