package nlk;

import core.base.Core;
import core.base.CoreWnd;

import nlk.cmap.CMapMod;
import nlk.listView.ListViewMod;
import nlk.placeManager.PlaceManagerMod;
import nlk.presentation.PresentationMod;
import nlk.profile.ProfileMod;
import nlk.refactor.RefactorMod;
import nlk.styleSheets.StyleSheetMod;
import nlk.util.CMapSettings;

/**
 * Starts the client: ./run client [workdir]. The settings are workdir/clientconfig.txt (workdir
 * defaults to the current folder). The Core runs the modules' life cycle, then the Views window (a
 * CoreWnd of type "FolderBrowserWnd") opens unless a module opened one. Closing the last window
 * ends the program.
 */
public final class Main {

  public static void main(String[] args) {
    Core core = new Core(new CMapSettings((args.length > 0) ? args[0] : System.getProperty("user.dir")));
    core.addModule(new ProfileMod());    // first: its initCompleted sets GENERAL_PROFILE_TAB
    core.addModule(new PlaceManagerMod());
    core.addModule(new CMapMod());
    core.addModule(new RefactorMod());
    core.addModule(new ListViewMod());
    core.addModule(new StyleSheetMod());
    core.addModule(new PresentationMod());
    core.start();
    if (!core.getAllWndInstances("FolderBrowserWnd").hasMoreElements()) {
      CoreWnd views = new CoreWnd(core, "FolderBrowserWnd");
      views.setTitle("Views");
      views.setSize(420, 560);
      views.openWindow();
    }
  }
}
