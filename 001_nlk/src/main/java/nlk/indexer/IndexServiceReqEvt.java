package nlk.indexer;

import core.base.Module;
import core.util.ProgressReporter;

import nlk.base.ObjectId;
import nlk.event.serviceRequest.ServiceRequestEvt;
import nlk.event.serviceRequest.ServiceRequestRepEvt;

/**
 * A search request to the IndexChangeService of a place: the request name
 * ("QueryLocalIndexServerReq" or "QueryLocalIndexServerReq2"), the query as its event data, and
 * the searcher's accounts under "accountlist".
 */
public class IndexServiceReqEvt extends ServiceRequestEvt {

  private static final long serialVersionUID = -3622957520167153512L;

  public IndexServiceReqEvt() {
  }

  public IndexServiceReqEvt(ServiceRequestRepEvt repEvt, Module repTo, ObjectId serverId, String serviceName,
                            String requestName, ProgressReporter progressReporter, String eventData) {
    super(repEvt, repTo, serverId, serviceName, requestName, progressReporter);
    _eventData = eventData;
  }

  public String getEventData() {
    return _eventData;
  }

  private String _eventData;
}
