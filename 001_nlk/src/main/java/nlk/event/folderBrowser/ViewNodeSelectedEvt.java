package nlk.event.folderBrowser;

import core.base.CoreWnd;
import core.event.ModuleEvt;

/** A folder or resource was selected in the Views window _folderBrowserWnd. */
public class ViewNodeSelectedEvt extends ModuleEvt {

  public ViewNodeSelectedEvt() {
    super(null);
  }

  public CoreWnd _folderBrowserWnd;
}
