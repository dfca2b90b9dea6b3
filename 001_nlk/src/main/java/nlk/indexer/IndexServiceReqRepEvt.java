package nlk.indexer;

import core.base.Module;

import java.util.Vector;

import nlk.event.serviceRequest.ServiceRequestRepEvt;

/**
 * The IndexChangeService's answer to a search request: the hits, as SearchResults or, for the
 * bounded request, as XMLResult records.
 */
public class IndexServiceReqRepEvt extends ServiceRequestRepEvt {

  private static final long serialVersionUID = 8264471990216823095L;

  public IndexServiceReqRepEvt() {
  }

  public IndexServiceReqRepEvt(String msg) {
    super(msg);
  }

  public IndexServiceReqRepEvt(Module mod) {
    super(mod);
  }

  public Vector _hits;
}
