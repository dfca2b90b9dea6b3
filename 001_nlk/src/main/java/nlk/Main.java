package nlk;

import core.base.Core;

import nlk.autolayout.AutolayoutMod;
import nlk.cmap.CMapMod;
import nlk.folderBrowser.FolderBrowserMod;
import nlk.importResource.ImportResourceMod;
import nlk.listView.ListViewMod;
import nlk.indexer.IndexerMod;
import nlk.indexer.SearchMod;
import nlk.placeManager.PlaceManagerMod;
import nlk.presentation.PresentationMod;
import nlk.profile.ProfileMod;
import nlk.refactor.RefactorMod;
import nlk.resourceManager.ResourceManagerMod;
import nlk.resourceViewerFactory.ResourceViewerFactoryMod;
import nlk.styleSheets.StyleSheetMod;
import nlk.synCollab.client.CollaborationMod;
import nlk.util.CMapSettings;

/**
 * Starts the client: ./run client [workdir]. The settings are workdir/clientconfig.txt (workdir
 * defaults to the current folder) and the local place is the folder workdir/cmaps. The Core runs
 * the modules' life cycle; the folder browser opens the Views window. Closing the last window
 * ends the program.
 */
public final class Main {

  public static void main(String[] args) {
    start((args.length > 0) ? args[0] : System.getProperty("user.dir"));
  }

  /** Creates the Core with the client's modules and runs their life cycle. */
  public static Core start(String workingDirectory) {
    Core core = new Core(new CMapSettings(workingDirectory));
    core.addModule(new ProfileMod());    // first: its initCompleted sets GENERAL_PROFILE_TAB
    core.addModule(new PlaceManagerMod());
    core.addModule(new ResourceManagerMod());
    core.addModule(new FolderBrowserMod());
    core.addModule(new ImportResourceMod());
    core.addModule(new CMapMod());
    core.addModule(new RefactorMod());
    core.addModule(new AutolayoutMod());
    core.addModule(new ListViewMod());
    core.addModule(new StyleSheetMod());
    core.addModule(new PresentationMod());
    core.addModule(new ResourceViewerFactoryMod());
    core.addModule(new IndexerMod());
    core.addModule(new SearchMod());
    core.addModule(new CollaborationMod());
    core.start();
    return core;
  }
}
