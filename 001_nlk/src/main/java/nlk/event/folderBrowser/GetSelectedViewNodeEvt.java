package nlk.event.folderBrowser;

import core.base.Module;
import core.event.ModuleEvt;

/** Asks the folder browser which folder or resource is selected in the Views window. */
public class GetSelectedViewNodeEvt extends ModuleEvt {

  public GetSelectedViewNodeEvt() {
    super(null);
  }

  public GetSelectedViewNodeEvt(Module src) {
    super(src);
  }
}
