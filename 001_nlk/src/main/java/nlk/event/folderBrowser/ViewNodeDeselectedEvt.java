package nlk.event.folderBrowser;

import core.base.CoreWnd;
import core.event.ModuleEvt;

/** Nothing is selected any more in the Views window _folderBrowserWnd. */
public class ViewNodeDeselectedEvt extends ModuleEvt {

  public ViewNodeDeselectedEvt() {
    super(null);
  }

  public CoreWnd _folderBrowserWnd;
}
