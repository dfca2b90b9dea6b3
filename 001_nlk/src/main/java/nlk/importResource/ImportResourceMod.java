/*
 * Adds resources to the selected folder of a folder browser window: local files and folders, items
 * already on a server, resource links and typed-in URLs. Menu and popup choices, or AddURLEvt and
 * AddResourcesEvt from other modules, open a chooser dialog. Each chosen ResourceIdentity then
 * goes through addResource, which creates a folder, copies a server resource, or saves a URL or
 * file, each by posting an event and waiting for its reply through an EventSynchronizer. Server
 * maps and aliases are deferred into tables that go to one FixAndCopyResourcesEvt after the batch.
 * Three instance flags hold the user's "apply to all" answers for one batch and are cleared at its
 * start and end.
 */
package nlk.importResource;

import core.base.BaseEvt;
import core.base.Core;
import core.base.CorePopup;
import core.base.CoreWnd;
import core.base.MenuItemParams;
import core.base.MenuParams;
import core.base.Module;
import core.event.MenuItemChosenEvt;
import core.event.PopupOpeningEvt;
import core.util.CoreOptionPane;
import core.util.CoreProgressDialog;
import core.util.EventSynchronizer;
import core.util.I18N;
import core.util.SysUtils;

import java.awt.Font;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;

import nlk.base.AliasResource;
import nlk.base.ExtDate;
import nlk.base.ExtImageIcon;
import nlk.base.ExtVector;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.PlaceInfo;
import nlk.base.ResourceInfo;
import nlk.base.ResourceLink;
import nlk.base.ResourceReader;
import nlk.base.ResourceReference;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.event.folderBrowser.FixAndCopyResourcesEvt;
import nlk.event.folderBrowser.FixAndCopyResourcesRepEvt;
import nlk.event.folderBrowser.GetSelectedViewNodeEvt;
import nlk.event.folderBrowser.GetSelectedViewNodeRepEvt;
import nlk.event.folderBrowser.ViewNodeDeselectedEvt;
import nlk.event.folderBrowser.ViewNodeSelectedEvt;
import nlk.event.importResource.AddResourcesEvt;
import nlk.event.importResource.AddResourcesRepEvt;
import nlk.event.importResource.AddURLEvt;
import nlk.event.importResource.AddURLRepEvt;
import nlk.event.resourceManager.CopyResourceEvt;
import nlk.event.resourceManager.CopyResourceRepEvt;
import nlk.event.resourceManager.CreateFolderEvt;
import nlk.event.resourceManager.CreateFolderRepEvt;
import nlk.event.resourceManager.GetPlaceInfoEvt;
import nlk.event.resourceManager.GetPlaceInfoRepEvt;
import nlk.event.resourceManager.GetResourceInfoEvt;
import nlk.event.resourceManager.GetResourceInfoRepEvt;
import nlk.event.resourceManager.ResMngrReadyEvt;
import nlk.event.resourceManager.SaveResourceEvt;
import nlk.event.resourceManager.SaveResourceRepEvt;
import nlk.exception.resio.ResioXcp;
import nlk.exception.resio.ResioXcpHelper;
import nlk.util.CMapSettings;
import nlk.util.CopyUtils;
import nlk.util.FolderFetcher;
import nlk.util.IconMapper;
import nlk.util.MIMETypeFileInfoMapper;
import nlk.util.ServerList;
import nlk.util.UserInfo;
import nlk.util.resourceChoosers.AddDialog;
import nlk.util.resourceChoosers.FileSystemEntry;
import nlk.util.resourceChoosers.FolderEntry;
import nlk.util.resourceChoosers.LinkEntry;
import nlk.util.resourceChoosers.ResourceIdentity;
import nlk.util.resourceChoosers.ViewEntry;

public class ImportResourceMod implements Module {
  /**
   * Delay argument for the progress dialogs of the single-URL paths; the batch paths pass 0
   * instead, so their dialog appears at once.
   */
  public static final int    PROGRESS_DIALOG_DELAY = 1;
  /**
   * Placeholder put into two fields of each ResourceInfo that createIdentity builds from a local
   * file; addResource treats a creator equal to it as unset and fills owner and creator from the
   * user info.
   */
  public static final String UNDEFINED_KEY = "undefined";

  private Core _core;
  /**
   * Same object as this; handlers pass it to events, synchronizers and replies as the sending
   * module.
   */
  private ImportResourceMod _thisModule;
  private String _moduleName;
  private String _moduleInfo;
  private String _version;
  private String _description;
  private String _authorEmailAddress;
  /**
   * Static so the static createIdentity can build localized messages; it is assigned in the
   * constructor, so an instance must have been created before those messages are read.
   */
  private static I18N _i18N;
  /**
   * Set by handleDuplicateResourceNameXcp when the user picks "yes to all". While true, later
   * duplicates in the same batch are overwritten without asking. Both batch handlers clear it
   * before and after their loop.
   */
  private boolean _overwriteYesToAll;
  /**
   * Read by addURL and addResource for the "userInfo" entry; null until initCompleted runs.
   */
  private CMapSettings _cmapSettings;
  /**
   * Null until handleResMngrReadyEvt runs; every add path reads folder paths and resource info
   * through it, so adds depend on that event having arrived.
   */
  private FolderFetcher _ff;
  /**
   * Id of the local server. Saving an external file to this server always takes the alias branch
   * in addResource without a prompt. It stays null if reading the local info failed, and then no
   * server id equals it.
   */
  private ObjectId _localServerId;

  /**
   * Sets the strings that the Core getters return and loads this module's localized text bundle.
   */
  public ImportResourceMod() {
    _thisModule = this;
    _moduleInfo = "Import Resource Module";
    _version = "$Revision: 1.105 $";
    _description = "Handles importing resources into the views";

    _authorEmailAddress = "dev-list@mail.example";

    _i18N = new I18N ("nlk.importResource.encodings.ImportResourceMod");
  }

// CmapTools Core API.

  public void initialize (Core core) throws Exception {
    // Fails at once, so the module never keeps a null core that every later registration and event
    // call would use.
    if (core == null)
      throw new NullPointerException ("core");

    _core = core;
  }


  public String getName() {
    return _moduleInfo;
  }


  public String getVersion() {
    return _version;
  }


  public String getDescription() {
    return _description;
  }


  public void registerDSTypes() throws Exception {
  }


  public void registerPopupTypes() throws Exception {
  }


  /**
   * Adds "Add..." and "Add URL..." to the File menu of FolderBrowserWnd and to an "Add" submenu of
   * its popup. The window items join enable voting starting enabled and the popup items starting
   * disabled. The popup items later take the window items' current votes in handlePopupOpenEvts.
   */
  public void addMenus() throws Exception {
    MenuItemParams addParams = new MenuItemParams (_i18N.getString("add"),
                                                   5000,
                                                   KeyEvent.VK_R);
    _core.addWndMenuItem (this, "FolderBrowserWnd",
                          "File/Add...", addParams);

    MenuItemParams addUrlParams = new MenuItemParams (_i18N.getString("addURL"),
                                                      6500, KeyEvent.VK_W);
    _core.addWndMenuItem (this, "FolderBrowserWnd",
                          "File/Add URL...", addUrlParams);
    //popup menu params
    MenuParams popupAddMenuParams = new MenuParams(_i18N.getString("popupAddMenu"), 6500, KeyEvent.VK_A);
    _core.addPopupMenu(this, "FolderBrowserWndPopup", "Add", popupAddMenuParams);

    MenuItemParams popupAddResourcesParams = new MenuItemParams(_i18N.getString("popupAddResources"), 100, KeyEvent.VK_R);
    _core.addPopupMenuItem(this, "FolderBrowserWndPopup", "Add/Add...", popupAddResourcesParams);

    MenuItemParams popupAddUrlParams = new MenuItemParams(_i18N.getString("popupAddURL"), 500, KeyEvent.VK_W);
    _core.addPopupMenuItem(this, "FolderBrowserWndPopup", "Add/Add URL...", popupAddUrlParams);

    //end popup menu params
    _core.registerForWndMenuItemEnableVoting (this, "FolderBrowserWnd",
                                              "File/Add...", true);

     _core.registerForWndMenuItemEnableVoting (this, "FolderBrowserWnd",
                                               "File/Add URL...", true);
    _core.registerForPopupMenuItemEnableVoting(this, "FolderBrowserWndPopup", "Add/Add...", false);
    _core.registerForPopupMenuItemEnableVoting(this, "FolderBrowserWndPopup", "Add/Add URL...", false);
  }


  /**
   * Handlers are named by string, so each name here must match a public method of this class that
   * takes the matching event type.
   */
  public void addEvtHandlers() throws Exception {
    _core.registerForWndMenuItemEvt (this, "FolderBrowserWnd","File/Add...",
                                     new MenuItemChosenEvt(), this,
                                     "handleAddResource",
                                     17);

    _core.registerForWndMenuItemEvt (this, "FolderBrowserWnd","File/Add URL...",
                                     new MenuItemChosenEvt(), this,
                                     "handleAddURL",
                                     17);

    _core.registerForModuleEvt (this,
                                new AddURLEvt(),
                                this,
                                "handleAddURLEvt",
                                17);
    _core.registerForModuleEvt (this,
                                new AddResourcesEvt(),
                                this,
                                "handleAddResourcesEvt",
                                17);

    _core.registerForModuleEvt(this,
                               new ViewNodeSelectedEvt(),
                               this,
                               "handleViewNodeSelected",
                               Thread.NORM_PRIORITY);

    _core.registerForModuleEvt(this,
                               new ViewNodeDeselectedEvt(),
                               this,
                               "handleViewNodeDeselected",
                               Thread.NORM_PRIORITY);

    _core.registerForModuleEvt (this,
                                new ResMngrReadyEvt(),
                                this,
                                "handleResMngrReadyEvt",
                                17);

    // Both popup items go to one handler, which tells them apart by the chosen item's menu spec.
    _core.registerForPopupMenuItemEvt(this, "FolderBrowserWndPopup", "Add/Add...",
                                      new MenuItemChosenEvt(), this,
                                      "handlePopupMenuItemEvts", 17);

    _core.registerForPopupMenuItemEvt(this, "FolderBrowserWndPopup", "Add/Add URL...",
                                      new MenuItemChosenEvt(), this,
                                      "handlePopupMenuItemEvts", 17);

    // Popup votes are refreshed each time the popup opens rather than when the selection changes.
    _core.registerForPopupEvt(this, "FolderBrowserWndPopup", new PopupOpeningEvt(),
                              this, "handlePopupOpenEvts", Thread.NORM_PRIORITY);
  }


  public void addDSInstances() throws Exception {
  }


  public void getFromCore() throws Exception {
  }


  /**
   * The app settings are read here, once every module has been initialized; addURL and addResource
   * need them for the user name.
   */
  public void initCompleted() {
    _cmapSettings = (CMapSettings) _core.getAppSettings();
  }


  public boolean okToTerminate() {
    // There is never a reason to delay the termination of this module.
    return true;
  }


  public void preliminaryCleanup() throws Exception {
  }


  public void finalCleanup() {
  }


  public String getAuthorAddress() {
    return _authorEmailAddress;
  }


  /**
   * Creates the FolderFetcher and caches the local server id. If reading the local info fails, the
   * trace is printed and _localServerId keeps its earlier value (null the first time), while _ff
   * is already set.
   */
  public void handleResMngrReadyEvt (BaseEvt evt) throws Exception {
    _ff = new FolderFetcher(_core, _thisModule);

    try {
      _localServerId = _ff.getLocalInfo().getCachedServerId();
    }
    catch (Exception xcp) {
      xcp.printStackTrace();
    }
  }


  /**
   * Selecting a view node enables both window menu items; the popup copies these votes when it
   * opens.
   */
  public void handleViewNodeSelected (BaseEvt evt) throws Exception {
    CoreWnd wnd = ((ViewNodeSelectedEvt) evt)._folderBrowserWnd;
    wnd.setMenuItemEnableVote(this, "File/Add...", true);
    wnd.setMenuItemEnableVote(this, "File/Add URL...", true);
  }


  /**
   * Deselecting disables both window items, and the popup copies that on its next opening.
   */
  public void handleViewNodeDeselected (BaseEvt evt) throws Exception {
    CoreWnd wnd = ((ViewNodeDeselectedEvt) evt)._folderBrowserWnd;
    wnd.setMenuItemEnableVote(this, "File/Add...", false);
    wnd.setMenuItemEnableVote(this, "File/Add URL...", false);
  }//end method


  /**
   * Runs the same code as the window menu items. Exceptions are printed here, not rethrown, so a
   * failure in either add path does not reach the popup dispatcher. The spec comparison ignores
   * case.
   */
  public void handlePopupMenuItemEvts(MenuItemChosenEvt evt){
    if(evt.menuSpec.equalsIgnoreCase("Add/Add...")){
      try{
        handleAddResource(evt);
      }catch(Exception e){
        System.out.println("Printing stack trace in IRM::handlePopupMenuItemEvts");
        e.printStackTrace();
      }
    }else if(evt.menuSpec.equalsIgnoreCase("Add/Add URL...")){
      try{
        handleAddURL(evt);
      }catch(Exception e){
        System.out.println("Printing stack trace in IRM::handlePopupMenuItemEvts");
        e.printStackTrace();
      }
    }
  }


  /**
   * Copies the window's current votes for File/Add... and File/Add URL... onto the matching popup
   * items, so the popup items are enabled exactly when the window items are.
   */
  public void handlePopupOpenEvts(PopupOpeningEvt evt){
    CoreWnd componentsWindow = evt._corePopup.getComponentsWindow();

    try{
      evt._corePopup.setMenuItemEnableVote(_thisModule, "Add/Add...",
                                           componentsWindow.getMenuItemEnableVote(_thisModule, "File/Add..."));

      evt._corePopup.setMenuItemEnableVote(_thisModule, "Add/Add URL...",
                                           componentsWindow.getMenuItemEnableVote(_thisModule, "File/Add URL..."));

    }catch(Exception e){
      e.printStackTrace();
    }
  }//end method.


  /**
   * Asks the folder browser for the selected node, shows the AddDialog and adds each chosen
   * identity under the node's folder. Items with a relative path go into the folder created
   * earlier in the same loop for that path, found in projectTbl, so a folder's own entry must come
   * before its contents. After the loop one FixAndCopyResourcesEvt is always posted with the
   * tables that addResource filled, and the three batch flags are cleared.
   */
  public void handleAddResource (MenuItemChosenEvt evt) throws Exception {
    EventSynchronizer synchronizer = new EventSynchronizer (_core,
                                                            _thisModule);
    synchronizer.addEventToPost (new GetSelectedViewNodeEvt(_thisModule));
    synchronizer.addExpectedReplyEvent (new GetSelectedViewNodeRepEvt());
    synchronizer.setNrExpectedReplies (1);
    synchronizer.setTimeout (-1);
    // Blocks until the one GetSelectedViewNodeRepEvt arrives; its reply gives the server id,
    // folder id and node id.
    synchronizer.go (0L, 17);

    GetSelectedViewNodeRepEvt replyEvent; 
    replyEvent = (GetSelectedViewNodeRepEvt)synchronizer.getReplyEvent();
    ObjectId serverId     = replyEvent._serverId;
    ObjectId folderId     = replyEvent._folderId;
    ObjectId resourceId   = replyEvent._resourceId;
    if (replyEvent._isFolder) {
      // Add resource to this folder.
      folderId = replyEvent._resourceId; 
    }

    System.out.println("IRM:handleAddResource: serverId = " + serverId +
                       ", folderId = " + folderId);


      // find the window for this action.
    CoreWnd menuContainer = null;
    // A window menu choice carries its CoreWnd; a popup choice carries the CorePopup, whose owning
    // window is used instead. Any other container ends the action with a NullPointerException
    // before a dialog is shown.
    if(evt.menuContainer instanceof CoreWnd)
      menuContainer = (CoreWnd)evt.menuContainer;
    else{  //the source was a corepopup menu
      if(evt.menuContainer instanceof CorePopup){
        menuContainer = ((CorePopup)evt.menuContainer).getComponentsWindow();
      }else
        throw new NullPointerException("Could not get a CoreWnd");
    }
    // Show add dialog.
    AddDialog addDlg = new AddDialog(_ff,
                                     null, false, false, "", 
                                     menuContainer, null, false);
    addDlg.centerOnScreen();
    System.out.println ("About to show AddDialog");
    // The dialog gets a FolderFetcher and no preselected identities, so the user picks resources
    // in it; only ADD_SELECTED leads to any change.
    int dlgResult = addDlg.showDlg();

    if (AddDialog.ADD_SELECTED == dlgResult) {
      Vector selectedResources = addDlg.getSelectedResources ();
      // With more than one item, the duplicate-name prompt offers "yes to all" and "cancel", and
      // server copies may start with overwrite already set.
      boolean multipleResources = (selectedResources.size() > 1);
      // Answers from an earlier batch must not carry over into this one.
      _overwriteYesToAll = false;
      _extFileCopyFileToAll = false;
      _extFileCreateShortcutToAll = false;

      ResourceInfo destRI;
      // pathTable and aliasTable collect deferred maps and aliases, keyed by their ResourceInfo,
      // with the destination path. projectTable maps each copied server folder's source reference
      // to its name. copyInfo maps source ids to new ids. All four go to FixAndCopyResourcesEvt
      // after the loop.
      Hashtable pathTable    = new Hashtable();
      Hashtable aliasTable   = new Hashtable();
      Hashtable projectTable = new Hashtable(); // Value is label.
      Hashtable copyInfo     = new Hashtable();

      // The progress dialog is shown without delay.
      CoreProgressDialog progressDialog = new CoreProgressDialog (_i18N.getString("addingResourcesTitle"),
                                                                  _i18N.getString("addingResourcesMsg"),
                                                                  _i18N.getString("gettingFolderPathMsg"), 1, menuContainer,true);
      progressDialog.showDialog (0, true /* modal */, 1);
      Vector folderPath;
      String folderPathStr;
      try {
        // If the target's folder path can't be read, the dialog is closed before the exception
        // propagates; nothing later would dispose it.
        folderPath = _ff.getFolderPath(serverId, null, folderId, true);
        folderPathStr = _ff.getFolderPathStr(folderPath, true);
      }
      catch (Exception xcp) {
        progressDialog.dispose();
        throw xcp;
      }
      System.out.println ("Got the folder path");

      // Unlike projectTable, this maps a relative path such as File.separator + "docs" to the id
      // of the folder created for it, so later items carrying that path land inside it.
      Hashtable projectTbl = new Hashtable();

      for (int i = 0; i < selectedResources.size(); i++) {
        try {
          ResourceIdentity selectedResource = (ResourceIdentity)selectedResources.elementAt(i);
          String resName = selectedResource._resourceInfo.getResourceName();
          String msgParam[] = {resName};
          String msg = _i18N.getString("addingResource",msgParam);
          progressDialog.updateLowerMessage(msg);

          //Get the destination Folder id for the selected resource. If the relpath
          //of the selected resource is specified, then the folderId is obtained from the
          //project table. Otherwise it is Folder Id of the selected view node.
          ObjectId parentFolderId = folderId;
          // Example: choosing the local folder docs that holds a.txt gives docs with relPath ""
          // and a.txt with relPath File.separator + "docs". docs goes into folderId; once its
          // folder exists, the key "" + separator + "docs" is stored below, and a.txt finds that
          // key here.
          if(selectedResource._relPath != null &&  selectedResource._relPath.length() > 0){
            parentFolderId = (ObjectId)projectTbl.get(selectedResource._relPath);
          }
          // A child whose folder wasn't created, because that add failed or was skipped, has no
          // entry and throws here; the catch below only prints the trace and moves on to the next
          // item.
          if(parentFolderId == null)
            throw new NullPointerException("dstFolderId");

          // The target folder's path plus the item's relative path; addResource records it with
          // deferred maps and aliases.
          String path = folderPathStr;
          if (selectedResource._relPath != null)
            path = folderPathStr + selectedResource._relPath;
              
          destRI = addResource (selectedResource,
                                serverId,
                                parentFolderId,
                                path,
                                pathTable,
                                aliasTable,
                                projectTable,
                                menuContainer,
                                multipleResources);
          // addResource returns null for deferred maps and aliases, which then exist only in the
          // tables.
          if(destRI != null){
            // A new folder is stored under the relative path its children carry, relPath +
            // separator + name.
            if (destRI.getResourceMIMETypeRef().getMajorType().equals("x-nlk-project")){
               projectTbl.put(selectedResource._relPath + File.separator
                             + destRI.getResourceName(), destRI.getResourceId());
            }

            // Only resources that came from a server, having a cached server id, are recorded as
            // source and copy pairs; local files have none.
            if (selectedResource._resourceInfo.getCachedServerId() != null) {
              copyInfo.put (selectedResource._resourceInfo.getResourceId(),
                            destRI.getResourceId());
            }
          }
        }
        catch (Exception xcp) {
          // A ResioXcp other than the duplicate-name code is shown and the loop continues; the
          // duplicate code was already answered in the prompt. A "cancelSelected" exception from
          // that prompt stops the loop, but the tables gathered so far are still posted below.
          if (xcp instanceof ResioXcp && ((ResioXcp) xcp).getCode() != 37) {
            showResioXcp((ResioXcp)xcp, _i18N.getString("errorAddingResource"), menuContainer);
          }
          else if (xcp.getMessage() != null && xcp.getMessage().equals("cancelSelected")) {
            break;
          }
          else {
            xcp.printStackTrace();
          }
        }
      }
      // Posted even when all tables are empty. A failure here is only printed, and the progress
      // dialog is still disposed.
      try{
        EventSynchronizer synchronizer2 = new EventSynchronizer(_core,_thisModule);
        synchronizer2.addEventToPost(new FixAndCopyResourcesEvt(_thisModule,
                                                                pathTable,
                                                                aliasTable,
                                                                projectTable,
                                                                copyInfo,
                                                                serverId,
                                                                folderId,
                                                                progressDialog));
        synchronizer2.addExpectedReplyEvent(new FixAndCopyResourcesRepEvt());
        synchronizer2.setNrExpectedReplies(1);
        synchronizer2.setTimeout(-1);
        synchronizer2.go (0,17);
        FixAndCopyResourcesRepEvt reply;
        reply = (FixAndCopyResourcesRepEvt)synchronizer2.getReplyEvent();
      }catch(Exception e){
          e.printStackTrace();
      }
      // Clearing the flags again keeps this batch's answers out of the next one.
      progressDialog.dispose();
      _overwriteYesToAll = false;
      _extFileCopyFileToAll = false;
      _extFileCreateShortcutToAll = false;
    }
  }//end method


  /**
   * Lets the user type a URL, wraps it in a temporary URL file through addURL, and saves it into
   * the selected node's folder, or into the node itself when it is a folder. The node is asked for
   * only after the URL dialog closes, so the target is whatever is selected when the user
   * confirms.
   */
  public void handleAddURL (MenuItemChosenEvt evt) throws Exception {
    CoreWnd menuContainer = null;
    if(evt.menuContainer instanceof CoreWnd)
      menuContainer = (CoreWnd)evt.menuContainer;
    else{
      if(evt.menuContainer instanceof CorePopup)
        menuContainer = ((CorePopup)evt.menuContainer).getComponentsWindow();
      else
        throw new NullPointerException("Could not get a CoreWnd");
    }
    URLDialog urlDlg = new URLDialog (menuContainer);
    urlDlg.centerOnScreen();
    urlDlg.setModal (true);
    int dlgResult = urlDlg.showDlg();

    if (dlgResult == URLDialog.OK_SELECTED) {
      ResourceIdentity selectedResource = null;
      selectedResource = addURL (urlDlg.getURLTitle(),
                                 urlDlg.getURL(),
                                 urlDlg.getDescription(),
                                 urlDlg.getKeywords());

      EventSynchronizer synchronizer = new EventSynchronizer (_core,
                                                            _thisModule);
      synchronizer.addEventToPost (new GetSelectedViewNodeEvt(_thisModule));

      synchronizer.addExpectedReplyEvent (new GetSelectedViewNodeRepEvt());
      synchronizer.setNrExpectedReplies (1);
      synchronizer.setTimeout (-1);
      synchronizer.go (0L, 17);

      GetSelectedViewNodeRepEvt replyEvent;
      replyEvent = (GetSelectedViewNodeRepEvt)synchronizer.getReplyEvent();

      CoreProgressDialog progressDialog = new CoreProgressDialog (_i18N.getString("saveURLTitle"),
                                                                  _i18N.getString("saveURLText", new String [] { urlDlg.getURLTitle() }),
                                                                  "", 1, menuContainer,true);
      // Uses the one-unit delay, unlike the batch dialogs that pass 0.
      progressDialog.showDialog (PROGRESS_DIALOG_DELAY, true /* true == modal */, 1);

      try {
        // The short addResource overload uses fresh tables. That is enough here because an
        // identity from addURL always has a URL and so never takes the deferred branches.
        addResource (
          selectedResource,
          replyEvent._serverId,
          ((replyEvent._isFolder) ? replyEvent._resourceId : replyEvent._folderId),
          menuContainer,
          false
        );

        progressDialog.dispose();
      }
      catch (Exception xcp) {
        progressDialog.dispose();
        // A duplicate that the user declined arrives as code 37 and is dropped silently; other
        // ResioXcp errors are shown. Cancel just returns, and other exceptions are printed.
        if (xcp instanceof ResioXcp) {
          if (((ResioXcp) xcp).getCode() != 37)
            showResioXcp((ResioXcp)xcp,_i18N.getString("errorAddingResource"), menuContainer);
        }
        else if (xcp.getMessage() != null && xcp.getMessage().equals("cancelSelected")) {
          return;
        }
        else {
          xcp.printStackTrace();
        }
      }
    }
  }


  /**
   * Same flow as handleAddURL, but the title, URL, description, target server, folder and window
   * come from the event, and the result goes back in an AddURLRepEvt. Cancelling the URL dialog
   * posts no reply. A ResioXcp goes into the reply instead of being shown. Cancelling the
   * duplicate prompt replies with neither info nor exception. Any other exception is rethrown with
   * no reply.
   */
  public void handleAddURLEvt(AddURLEvt evt) throws Exception{

    URLDialog urlDlg = new URLDialog (evt._title,
                                      evt._url,
                                      evt._description,
                                      new Vector (),
                                      null, null, null, evt._coreWnd);
    urlDlg.centerOnScreen();
    urlDlg.setModal (true);
    int dlgResult = urlDlg.showDlg();

    if (dlgResult == URLDialog.OK_SELECTED) {
      ResourceIdentity selectedResource
        = addURL (urlDlg.getURLTitle(),
                  urlDlg.getURL(),
                  urlDlg.getDescription(),
                  urlDlg.getKeywords());

      AddURLRepEvt event = new AddURLRepEvt(_thisModule);

      CoreProgressDialog progressDialog = new CoreProgressDialog (_i18N.getString("saveURLTitle"),
                                                                  _i18N.getString("saveURLText", new String [] { urlDlg.getURLTitle() }),
                                                                  "", 1, evt._coreWnd,true);
      progressDialog.showDialog (PROGRESS_DIALOG_DELAY, true /* true == modal */, 1);

      try {
        event._resourceInfo =
          addResource (selectedResource,
                       evt._serverId,
                       evt._folderId,
                       evt._coreWnd,
                       false);
        progressDialog.dispose();
      }
      catch (Exception xcp) {
        progressDialog.dispose();
        if (xcp instanceof ResioXcp) {
          event._exception = (ResioXcp)xcp;
        }
        else if (xcp.getMessage() == null || !xcp.getMessage().equals("cancelSelected")) {
          throw xcp;
        }
      }

      // Reached after success, a ResioXcp or a cancel alike; the reply carries whichever of info
      // or exception was set.
      evt.reply(event);
    }
  }


  /**
   * Serves AddResourcesEvt. It turns the event's folder entries into ResourceIdentity objects, can
   * let the user choose more in an AddDialog, adds the chosen ones to evt._folderId, and replies
   * with the identities that are now on the server. Folders are expanded into their contents in
   * copy mode and refused in link mode. After the dialog each path replies once, unless an
   * exception other than cancel escapes first.
   */
  public void handleAddResourcesEvt(AddResourcesEvt evt) throws Exception{

    // Knowledge-model path of the target folder; createIdentity compares each source's path
    // against it to decide how much of that path goes into the label.
    String kmPathStr
      = _ff.getKnowledgeModelPathStr (evt._serverId,
                                      null,
                                      evt._folderId,
                                      true);
    Vector folderPath = null;
   //Get the path for the current folder
   folderPath = _ff.getFolderPath(evt._serverId, null, evt._folderId, true);
   String folderPathStr = _ff.getFolderPathStr(folderPath, true);

    Vector folderEntries = evt._folderEntries;
    Vector resourceIdentities = null;

    if (folderEntries != null) {
      resourceIdentities = new Vector (folderEntries.size());
      // One synchronizer is reused for every link lookup; reset clears it between uses.
      EventSynchronizer synch = new EventSynchronizer (_core,
                                                       _thisModule);
      boolean weSkippedSomeResources = false;

      for (int j = 0; j < folderEntries.size(); j++) {
        FolderEntry folderEntry = (FolderEntry) folderEntries.elementAt(j);

        ViewEntry viewEntry;
        if(folderEntry instanceof LinkEntry) {
          ResourceLink resourceLink
            = ((LinkEntry) folderEntry).getResourceLink ();
          // A link lacking a cached type or name is completed from the server before the folder
          // check below. If the lookup fails, the link gets type x-unknown/x-unknown and a
          // localized "unknown" name, so it can still be listed.
          if ((resourceLink.getCachedResourceMIMEType() == null) ||
              (resourceLink.getCachedResourceName() == null)) {
            // Make sure we have complete info for the resource-link.
            ResourceReference resourceRef
              = resourceLink.getResourceReferenceRef ();
            GetResourceInfoEvt evt2
              = new GetResourceInfoEvt (_thisModule,
                                        resourceRef.getServerId(),
                                        resourceRef.getProjectId(),
                                        resourceRef.getResourceId(),
                                        "guest", "guest", null);
            synch.reset();
            synch.addEventToPost (evt2);
            synch.addExpectedReplyEvent(new GetResourceInfoRepEvt());
            synch.setNrExpectedReplies (1);
            synch.setTimeout (-1);
            synch.go (0, 17);
            GetResourceInfoRepEvt repEvt
              = (GetResourceInfoRepEvt) synch.getReplyEvent();
            if (repEvt._exception == null) {
              resourceLink.setCachedResourceMIMEType
                (repEvt._resourceInfo.getResourceMIMETypeRef());
              resourceLink.setCachedResourceName
                (repEvt._resourceInfo.getResourceName());
            }
            else {
              resourceLink.setCachedResourceMIMEType (new MIMEType ("x-unknown",
                                                                    "x-unknown"));
              resourceLink.setCachedResourceName (_i18N.getString("unknown"));
            }
          }

          if (resourceLink.getCachedResourceMIMEType().getMajorType ().equals ("x-nlk-project")) {
            // We don't support links to folders.
            weSkippedSomeResources = true;
            continue;
          }

          // Link entries become identities directly, with no expansion.
          ResourceIdentity resourceIdentity = createIdentity(folderEntry,kmPathStr,_ff,evt._resourceLinkMode, evt._coreWnd);

          if (resourceIdentity != null)
            resourceIdentities.addElement(resourceIdentity);
        }
        else if (folderEntry instanceof ViewEntry) {
          viewEntry = (ViewEntry) folderEntry;
          // A folder view entry is expanded in copy mode. getViewEntries lists the folder itself
          // and then, depth first, everything beneath it with relative paths, and each becomes its
          // own identity. If the expansion fails part way, the entries gathered before the failure
          // are still used.
          if (viewEntry.getResourceInfo().getResourceMIMETypeRef().getMajorType ().equals ("x-nlk-project")) {
            if (evt._resourceLinkMode) {
              // We don't support links to folders.
              weSkippedSomeResources = true;
            }
            else {
              Vector newFolderEntries = new Vector();
              try {
                getViewEntries(viewEntry.getResourceInfo(), newFolderEntries,
                               "", _ff);
              }
              catch (Exception xcp) {
                // The error names the folder being expanded; ResioXcp errors are shown and others
                // only printed.
                if (xcp instanceof ResioXcp) {
                  String msgParam [] = new String [] {viewEntry.getResourceInfo().getResourceName()};
                  showResioXcp((ResioXcp)xcp, _i18N.getString("getViewEntriesError", msgParam), evt._coreWnd);
                }
                else {
                  xcp.printStackTrace();
                }
              }
              for (int i = 0; i < newFolderEntries.size(); i++) {
                ResourceIdentity resourceIdentity = createIdentity((ViewEntry) newFolderEntries.elementAt(i),kmPathStr,_ff,evt._resourceLinkMode, evt._coreWnd);
                if(resourceIdentity != null)
                    resourceIdentities.addElement(resourceIdentity);
              }
            }
          }
          else {
              ResourceIdentity resourceIdentity = createIdentity(folderEntry,kmPathStr,_ff,evt._resourceLinkMode, evt._coreWnd);
              if(resourceIdentity != null)
                  resourceIdentities.addElement(resourceIdentity);
          }
        }
        else if(folderEntry instanceof FileSystemEntry) {
          FileSystemEntry fileSystemEntry = (FileSystemEntry)folderEntry;
          // Local directories are expanded the same way with getFileSystemEntries, which lists the
          // directory before its contents.
          if(fileSystemEntry.isDir()) {
            if(evt._resourceLinkMode) {
              // We don't support links to folders.
              weSkippedSomeResources = true;
            }
            else {
              Vector newFolderEntries = new Vector();
              getFileSystemEntries(fileSystemEntry.getFileRepresentation(),newFolderEntries,"");
              for (int i = 0; i < newFolderEntries.size(); i++) {
                ResourceIdentity resourceIdentity = createIdentity((FileSystemEntry)newFolderEntries.elementAt(i),kmPathStr,_ff,evt._resourceLinkMode, evt._coreWnd);
                if(resourceIdentity != null)
                    resourceIdentities.addElement(resourceIdentity);
              }
            }
          }
          else{
              ResourceIdentity resourceIdentity = createIdentity(folderEntry,kmPathStr,_ff,evt._resourceLinkMode, evt._coreWnd);
              if(resourceIdentity != null)
                  resourceIdentities.addElement(resourceIdentity);
          }
        }
      }

      // Shown once however many folders were refused; the window is brought to front first.
      if (weSkippedSomeResources) {
        evt._coreWnd.toFront();
        CoreOptionPane.showMessage(evt._coreWnd,
                                   _i18N.getString("noFoldersTitle"),
                                   _i18N.getString("noFoldersText"),
                                   2);
      }

      // With nothing to add and no chooser requested, an empty reply ends the request. If a
      // chooser is requested, the dialog still opens with the empty list.
      if (resourceIdentities.size() == 0) {
        if (evt._showResourceChooser == false) {
          AddResourcesRepEvt repEvent = new AddResourcesRepEvt(_thisModule);
          // Post empty reply.
          evt.reply(repEvent);
          return;
        }
      }
    }

    ViewEntry placeViewEntry = null;

    // The chooser needs a starting place. It uses the target folder's info if that can be read;
    // otherwise the local place when the target is on the local server, or the place info the
    // target server returns.
    if (evt._showResourceChooser) {
      try {
        ResourceInfo placeRI
          =  _ff.getResourceInfo(evt._serverId,
                                 evt._folderId,
                                 evt._folderId,
                                 "guess", "guess", null);
        placeViewEntry = new ViewEntry(placeRI);
      }
      catch (Exception xcp) {
        // The resource info for this place could not be fetched: use the
        // local place or ask the server for its place info.
        ResourceInfo placeRi = _ff.getLocalInfo();
        PlaceInfo placeInfo;
        ObjectId localServerId = placeRi.getCachedServerId();
        ObjectId currentServerId = evt._serverId;

        // The two ids are compared through their string forms.
        if(localServerId.toString().equals(currentServerId.toString())){
          placeViewEntry = new ViewEntry(placeRi);
        }
        else{
          // Get a new place id
          ServerList sList = ServerList.getServerList();
          ServerInfo serverInfo = sList.getServerInfo(evt._serverId);

          GetPlaceInfoEvt infoEvt = new GetPlaceInfoEvt(_thisModule,
                                                        serverInfo,
                                                        "guess", "guess", null);
          EventSynchronizer synch = new EventSynchronizer (_core, _thisModule);
          synch.addEventToPost(infoEvt);
          synch.addExpectedReplyEvent(new GetPlaceInfoRepEvt());
          synch.setNrExpectedReplies(1);
          synch.setTimeout(-1);
          synch.go (0L, 17);

          GetPlaceInfoRepEvt repEvt;
          repEvt = (GetPlaceInfoRepEvt)synch.getReplyEvent();
          placeInfo = repEvt._placeInfo;

          placeViewEntry = new ViewEntry(placeInfo);
        }//end if server id comparison
      }//end catch block.
    }

    // Without a chooser no FolderFetcher is passed, so the dialog works only with the prepared
    // identities.
    AddDialog addDlg = new AddDialog((evt._showResourceChooser ? _ff : null),
                                      resourceIdentities,
                                      evt._resourceLinkMode,
                                      evt._editMode,
                                      kmPathStr,
                                      evt._coreWnd,
                                      placeViewEntry,
                                      evt._bBackgroundCapable);
    if (null != evt._title)
      addDlg.setTitle(evt._title);

    AddResourcesRepEvt repEvent = new AddResourcesRepEvt(_thisModule);
    System.out.println ("kmPathStr: " + kmPathStr);
    addDlg.toFront();
    int dlgResult = addDlg.showDlg();

    if (AddDialog.ADD_SELECTED == dlgResult) {

      Vector resourcesToAdd = addDlg.getSelectedResources ();
      Vector addedResources  = new Vector ();
      Vector exceptions     = new Vector();
      CoreProgressDialog progressDialog = new CoreProgressDialog (_i18N.getString("addingResourcesTitle"),
                                                         _i18N.getString("addingResourcesMsg"),
                                                         "", 1, evt._coreWnd,true);

      progressDialog.showDialog (0, true /* true == modal */, 1);


      // The batch flags are cleared before the loop and again in finally, so each AddResourcesEvt
      // starts without answers from earlier batches.
      _extFileCopyFileToAll = false;
      _extFileCreateShortcutToAll = false;
      try {
        boolean multipleResources = (resourcesToAdd.size() > 1);
        _overwriteYesToAll = false;
        Hashtable pathTbl     = new Hashtable();
        Hashtable aliasTbl    = new Hashtable();
        Hashtable projectTbl  = new Hashtable();//Value is label.
        Hashtable copyInfo    = new Hashtable();
        // folderIdTable maps relative paths to the ids of folders created in this loop, like
        // projectTbl in handleAddResource. Here projectTbl is the table that addResource fills
        // with copied server folders.
        Hashtable folderIdTable = new Hashtable();

        // Holds identities for which addResource returned null, that is deferred maps and aliases,
        // so they can take their copies' info after FixAndCopyResourcesEvt.
        Vector failedResources = new Vector();
        String relPath;
        
        for (int i = 0; i < resourcesToAdd.size(); i++) {
          // In link mode only identities carrying a URL are saved. Link identities built by
          // createIdentity carry neither a URL nor a ResourceInfo, so they go straight to
          // addedResources in the else branch. In copy mode every identity with a ResourceInfo is
          // added.
          ResourceIdentity resource = (ResourceIdentity) resourcesToAdd.elementAt(i);

          // Allow client side resources only if in resource linking mode, otherwise don't allow them.
          if ((evt._resourceLinkMode && (resource._url != null)) ||
              (!evt._resourceLinkMode && (resource._resourceInfo != null))) {
            // Get dest folder id from project table ...
            String lbl = resource._resourceInfo.getResourceName();
            String msgParam[] = {lbl};
            String msg = _i18N.getString("addingResource",msgParam);
            progressDialog.updateLowerMessage(msg);
            ObjectId dstFolderId = evt._folderId;
            ObjectId serverId = evt._serverId;
            //Get the destination Folder id for the selected resource. If the relpath
            //of the selected resource is specified, then the folderId is obtained from the
            //project table. Otherwise it is Folder Id of the selected view node.
            if(resource._relPath != null &&  resource._relPath.length() > 0){
              relPath = resource._relPath;
              dstFolderId = (ObjectId)folderIdTable.get(relPath);
            }
            // This check is outside the inner try, so a child whose folder wasn't created reaches
            // the outer catch. That catch disposes the progress dialog and rethrows, ending the
            // batch without a reply.
            if(dstFolderId == null)
              throw new NullPointerException("folderId");

            try {
              String path = folderPathStr;
              if (resource._relPath != null)
                path = folderPathStr + resource._relPath;
              ResourceInfo sri = addResource(
                resource,
                serverId,
                dstFolderId,
                path,
                pathTbl,
                aliasTbl,
                projectTbl,
                evt._coreWnd,
                multipleResources
              );

              if (null != sri) {
                if (resource._resourceInfo.getCachedServerId() != null) {
                  copyInfo.put (resource._resourceInfo.getResourceId(),
                                sri.getResourceId());
                }

                // The resource now has a new id on the server, so its info
                // is updated. Important! update AFTER setting copyInfo!
                resource._resourceInfo = sri;
                // Example: folder docs with relPath "" is stored under separator + "docs", the
                // relPath its children carry.
                if(resource._resourceInfo.getResourceMIMETypeRef().getMajorType().equals("x-nlk-project")){
                  folderIdTable.put(resource._relPath + File.separator + resource._resourceInfo.getResourceName(),
                                               resource._resourceInfo.getResourceId());
                }

                addedResources.addElement (resource);
              } 
              else
                  failedResources.addElement(resource);
            }
            catch (ResioXcp xcp) {
              // Each ResioXcp is kept for the reply, and the duplicate-name code isn't shown
              // again. Other exception types leave the loop through the outer catch.
              exceptions.addElement (xcp);
              if (xcp.getCode() != 37)
                showResioXcp(xcp, _i18N.getString("errorAddingResource"), evt._coreWnd);
            }
          }
          else
            addedResources.addElement (resource);
        }//end for-loop

        // The FixAndCopyResourcesEvt is posted only when something was deferred or a server folder
        // was copied; entries in copyInfo alone don't trigger it.
        if(!pathTbl.isEmpty() || !aliasTbl.isEmpty() || !projectTbl.isEmpty()){
          EventSynchronizer synchronizer = new EventSynchronizer(_core,_thisModule);
          synchronizer.addEventToPost(new FixAndCopyResourcesEvt(_thisModule,
                                                                 pathTbl,
                                                                 aliasTbl,
                                                                 projectTbl,
                                                                 copyInfo,
                                                                 evt._serverId,
                                                                 evt._folderId,
                                                                 progressDialog));
          synchronizer.addExpectedReplyEvent(new FixAndCopyResourcesRepEvt());
          synchronizer.setNrExpectedReplies(1);
          synchronizer.setTimeout(-1);
          synchronizer.go (0,17);
          FixAndCopyResourcesRepEvt reply;
          reply = (FixAndCopyResourcesRepEvt)synchronizer.getReplyEvent();
          System.out.println("IRM: got FixAndCopyResourcesRepEvt");

          // The identities that were deferred to the FixAndCopyResourcesEvt
          // get the resource info of their copies.
          // Important! This must be done after the FixAndCopyResourcesEvt!
          if(reply._destRIs != null){
            ResourceInfo destRI;
            Hashtable destRIs = new Hashtable();
            ObjectId destRid;
            ObjectId srcRid;

            ResourceIdentity resource;
            // Indexes the returned infos by resource id, so each deferred identity can be matched
            // in two steps: source id to copy id through copyInfo, then copy id to copy info.
            for(Enumeration e = reply._destRIs.elements();e.hasMoreElements();){
              destRI = (ResourceInfo) e.nextElement();
              destRIs.put(destRI.getResourceId(),destRI);
            }

            // Identities with no match in either table are reported on standard error and left out
            // of the reply's identities.
            for(Enumeration e = failedResources.elements(); e.hasMoreElements();){
              resource = (ResourceIdentity) e.nextElement();
              srcRid = resource._resourceInfo.getResourceId();
              destRid = (ObjectId)copyInfo.get(srcRid);

              if(destRid != null){
                destRI = (ResourceInfo) destRIs.get(destRid);
                if(destRI != null){
                  resource._resourceInfo = destRI;
                  addedResources.addElement(resource);
                }else{ //destRI == null
                  System.err.println("Error fixing identities: destRI == null");
                }
              }else{ //destRid == null
                System.err.println("Error fixing identities: destRid == null");
              }
            }          
          }
        }//end if (!pathTbl.etc...)

        _overwriteYesToAll = false;
      }
      catch (Exception xcp) {
        // A cancel from the duplicate prompt stops the loop and skips the FixAndCopyResourcesEvt;
        // the code falls through and replies with the identities added so far. Any other exception
        // closes the dialog and propagates without a reply.
        if (xcp.getMessage() != null && xcp.getMessage().equals("cancelSelected")) {
        }
        else {
          progressDialog.dispose();
          throw xcp;
        }
      }
      finally {
        _overwriteYesToAll = false;
        _extFileCopyFileToAll = false;
        _extFileCreateShortcutToAll = false;
      }

      progressDialog.dispose();

      repEvent._resourceIdentities = addedResources;
      // The exceptions vector is put on the reply only when at least one ResioXcp was collected.
      if (!exceptions.isEmpty())
         repEvent._exceptions = exceptions;
      evt.reply(repEvent);
    }
    else if (AddDialog.BACKGROUND_SELECTED == dlgResult) {
      // Choosing background adds nothing; it only sets the flag in the reply.
      repEvent._UseAsBackground = true;
      evt.reply(repEvent);
    }
    else {
      // Any other dialog result gets the empty reply.
      evt.reply(repEvent);
    }
  }


  /**
   * Appends file and, if it is a directory, recursively every file below it, each as a
   * FileSystemEntry with its icon and relative path. Children get the parent's relPath plus
   * separator and the directory's name. Example with "/" as separator, starting from docs: docs
   * gets "", docs/sub gets "/docs", and docs/sub/b.txt gets "/docs/sub".
   */
  public static void getFileSystemEntries(File file, Vector fileSystemEntries,String relPath) {
    ExtImageIcon icon = IconMapper.getAssociatedIcon(MIMETypeFileInfoMapper.getMIMEType(file));
    fileSystemEntries.addElement(new FileSystemEntry(file,icon,relPath));

    if(file.isDirectory()) {
      File[] files = file.listFiles();
      relPath += File.separator + file.getName();
      // listFiles returns null on an I/O error, and then the directory is listed without children.
      for(int i = 0; files != null && i < files.length;i++) {
        getFileSystemEntries(files[i],fileSystemEntries,relPath);
      }
    }
  } //getFileSystemEntries


  /**
   * Server counterpart of getFileSystemEntries. It adds the entry for resourceInfo with relPath
   * and, for a folder, fetches the folder's contents through ff and recurses with relPath extended
   * by separator and the folder name. Any exception from a fetch propagates and leaves the entries
   * already appended in the vector.
   */
  public static void getViewEntries (ResourceInfo resourceInfo,
                                     Vector viewEntries,
                                     String relPath,
                                     FolderFetcher ff) throws Exception {

    ViewEntry viewEntry = new ViewEntry (resourceInfo);
    viewEntry._relpath = relPath;
    viewEntries.addElement (viewEntry);

    if (viewEntry.isDir()) {
      Vector folderList = null;
      folderList = ff.getFolderTOC(resourceInfo.getCachedServerId(),
                                   resourceInfo.getResourceId(),
                                   "guest", "guest", null);
      // A null table of contents adds no children, and the folder's own entry stays listed.
      if (folderList != null) {
        relPath = relPath + File.separator + viewEntry.getName();
        for (int i = 0; i < folderList.size(); i++) {
          getViewEntries((ResourceInfo) folderList.elementAt(i), viewEntries,
                         relPath, ff);
        }
      }
    }
  }



  /**
   * Builds the ResourceIdentity for one entry. A local file becomes a URL plus a new ResourceInfo.
   * A server entry becomes either the ResourceInfo to copy or, in link mode, a ResourceLink. A
   * link entry keeps its link. Returns null for entries that are refused or can't be read, usually
   * after a message to the user, and callers skip nulls.
   */
  public static ResourceIdentity createIdentity(FolderEntry folderEntry,
                                                String kmPathStr,
                                                FolderFetcher ff,
                                                boolean linkMode,
                                                CoreWnd coreWnd) {
    ResourceIdentity resourceIdentity = null;
    if(folderEntry instanceof FileSystemEntry){
      FileSystemEntry fileSystemEntry = (FileSystemEntry)folderEntry;
      File file = fileSystemEntry.getFileRepresentation();
      URL url = null;
      try{
        // Without a URL the file can't be saved, so the entry is dropped.
        url = SysUtils.toURL(file);
      }catch(Exception e){
        e.printStackTrace();
        return null;
      }
      MIMEType mimeType = MIMETypeFileInfoMapper.getMIMEType(file);
      // base is the group key IconMapper associates with the file's MIME type; name is derived
      // from the file name and that type.
      String base = IconMapper.getAssociatedResourceGroupKey(mimeType.toString());
      String name = MIMETypeFileInfoMapper.getResourceName(file.getName(), mimeType);
      ResourceInfo resourceInfo = new ResourceInfo(name,
                                                   file.getName(),
                                                   "",
                                                   UNDEFINED_KEY,
                                                   UNDEFINED_KEY,
                                                   mimeType);
      // The file's own modification time becomes the resource's modified time.
      resourceInfo.setTimeResourceModifiedRef (new ExtDate(file.lastModified()));
      resourceIdentity = new ResourceIdentity(url,resourceInfo,null,base);
      resourceIdentity._label = name;
      // Relative path from getFileSystemEntries, used later to place the file in the folder
      // created for its directory.
      resourceIdentity._relPath = fileSystemEntry.getRelativePath();

      // For a text/x-url file the target URL is read now; addResource later writes it to a fresh
      // temporary URL file before saving.
      if (mimeType.equals(new MIMEType("text", "x-url"))) {
        try {
          String urlStr = SysUtils.getURLInURLFile (new FileReader (file));
          resourceIdentity._urlString = urlStr;
        }
        catch (FileNotFoundException xcp) {
          // We should never get here, but print stack trace just in case...
          xcp.printStackTrace();
        }
      }
    }
    else if(folderEntry instanceof ViewEntry){
      ViewEntry viewEntry = (ViewEntry)folderEntry;
      ResourceInfo resourceInfo = viewEntry.getResourceInfo();

      // Link mode refuses aliases to folders and refuses stylesheets. It resolves other aliases to
      // a link to their target where it can.
      if (linkMode) {
        if (resourceInfo.getResourceMIMETypeRef().getMajorType ().equals ("x-nlk-alias")) {
          // We have to pull AliasResource object from the aliased Resource and create a link to it
          MIMEType targetMIMEType = (MIMEType) resourceInfo.get (ResourceInfo.ALIAS_TARGET_MIMETYPE_KEY);
          // A link can't point at a folder, so an alias to one is reported and dropped.
          if (targetMIMEType.getMajorType().equals ("x-nlk-project")) {
            CoreOptionPane.showMessage (coreWnd,
                                        _i18N.getString("noFoldersTitle"),
                                        _i18N.getString("noFoldersText"),
                                        2);
            return null;
          }
          AliasResource alias;
          try {
            alias = ff.getAliasResource (resourceInfo.getCachedServerId(),
                                        resourceInfo.getCachedProjectId(),
                                        resourceInfo.getResourceId());
          }
          catch (Exception xcp) {
            String errorMsgParam;
            if (xcp instanceof ResioXcp) {
              errorMsgParam = ((ResioXcp) xcp).getErrorMsg();
            }
            else {
              errorMsgParam = "" + xcp;
            }
            CoreOptionPane.showMessage (coreWnd,
                                        _i18N.getString("getAliasErrorTitle"),
                                        _i18N.getString ("getAliasErrorText",
                                                        new String [] {resourceInfo.getResourceName()})
                                        + "\n" + errorMsgParam,
                                        1);
            return null;
          }
          // An alias to an external file has no server target to resolve, so the link points at
          // the alias resource itself. It carries the target's MIME type and the alias's folder
          // path.
          if (alias.isTargetExternalFile()) {
            ResourceReference targetRR 
              = new ResourceReference (resourceInfo.getCachedServerId(),
                                       resourceInfo.getCachedProjectId(),
                                       resourceInfo.getResourceId());
            Vector targetPath
              = ff.getFolderPath (resourceInfo.getCachedServerId(),
                                  resourceInfo.getCachedProjectId(),
                                  resourceInfo.getResourceId(),
                                  false);
            targetMIMEType = (MIMEType) resourceInfo.get (ResourceInfo.ALIAS_TARGET_MIMETYPE_KEY);
            String key = IconMapper.getAssociatedResourceGroupKey(targetMIMEType.toString());
            ResourceLink rl = new ResourceLink (targetRR, //target
                                                resourceInfo.getResourceName(),
                                                resourceInfo.getResourceDescription(), //descr
                                                resourceInfo.getResourceName(), //ext resname
                                                targetMIMEType,
                                                targetPath);
            resourceIdentity = new ResourceIdentity (null, null, rl, key);
            return resourceIdentity;
          }
          else {
            // Get ResourceInfo of the target of the alias
            try {
              // On success the target's info replaces resourceInfo, and the code falls through to
              // the normal link building below.
              resourceInfo
                = ff.getResourceInfo (alias.getTargetServerId(),
                                      alias.getTargetProjectId(),
                                      alias.getTargetResourceIdRef(),
                                      "guest", "guest", null);
            }
            catch (Exception xcp) {
              String errorMsgParam;
              if (xcp instanceof ResioXcp) {
                errorMsgParam = ((ResioXcp) xcp).getErrorMsg();
              }
              else {
                errorMsgParam = "" + xcp;
              }
              String [] buttons = {_i18N.getString("yes"), _i18N.getString("no")};
              int userChoice = CoreOptionPane.showMessage (coreWnd,
                                                           _i18N.getString("getAliasTargetErrorTitle"),
                                                           _i18N.getString ("getAliasTargetErrorText",
                                                                            new String [] {resourceInfo.getResourceName()})
                                                           + "\n" + errorMsgParam
                                                           + "\n" + _i18N.getString ("getAliasTargetErrorQuestion"),
                                                           buttons,
                                                           buttons[1]);
              // Index 0 means yes: the link is built from the target reference and the name and
              // location stored on the alias, without the target's own info. Any other choice
              // drops the entry.
              if (userChoice == 0) {
                String nameParam
                  = (String) resourceInfo.get (ResourceInfo.ALIAS_TARGET_NAME_KEY);
                ResourceReference targetRR 
                  = new ResourceReference (alias.getTargetServerId(),
                                           alias.getTargetProjectId(),
                                           alias.getTargetResourceIdRef());
                ExtVector targetPath
                  = (ExtVector) resourceInfo.get (ResourceInfo.ALIAS_TARGET_LOCATION_KEY);
                // The stored location is copied element by element into a plain Vector for the
                // link.
                Vector path2 = new Vector (targetPath.size());
                for (Enumeration enumeration2 = targetPath.elements(); enumeration2.hasMoreElements();) {
                  path2.addElement (enumeration2.nextElement());
                }
                String key = IconMapper.getAssociatedResourceGroupKey(targetMIMEType.toString());
                ResourceLink rl = new ResourceLink (targetRR,
                                                    nameParam,
                                                    "",
                                                    nameParam,
                                                    targetMIMEType,
                                                    path2);
                resourceIdentity = new ResourceIdentity (null, null, rl, key);
                return resourceIdentity;
              }
              else {
                return null;
              }
            }
          }
        }
        else if (resourceInfo.getResourceMIMETypeRef().toString().indexOf ("x-cmapstylesheet") > -1) {
          // Stylesheets cannot be linked to.
          CoreOptionPane.showMessage (coreWnd,
                                      _i18N.getString("noStylesheetsTitle"),
                                      _i18N.getString("noStylesheetsText"),
                                      2);
          return null;
        }
      }

      // kmPathFile becomes the label: the resource name, prefixed with the source's
      // knowledge-model path only when that path lies outside the target's. Example: with target
      // path "/A/", a source path "/A/sub/" gives just the name, while "/B/" gives "/B/" + name.
      String key2 = IconMapper.getAssociatedResourceGroupKey(resourceInfo.getResourceMIMETypeRef().toString());
      String kmPathFile = "";
      String knowledgeModelPathStr = ff.getKnowledgeModelPathStr(
        resourceInfo.getCachedServerId(), // Don't use evt param here
        null,
        resourceInfo.getCachedProjectId(), // Don't use folderId
        true
      );
      if (!knowledgeModelPathStr.startsWith (kmPathStr))
        kmPathFile = knowledgeModelPathStr;
      kmPathFile += resourceInfo.getResourceName();
      // A link refers to the resource by server, project and id; if its folder path can't be read,
      // the link gets a null path.
      if(linkMode){
        Vector path = null;
        try{
          path = ff.getFolderPath(resourceInfo.getCachedServerId(),
                                  resourceInfo.getCachedProjectId(),
                                  resourceInfo.getResourceId(),
                                  false);
        }catch(Exception e){
          e.printStackTrace();
        }

        ResourceReference reference = new ResourceReference(resourceInfo.getCachedServerId(),
                                                            resourceInfo.getCachedProjectId(),
                                                            resourceInfo.getResourceId());

        ResourceLink rlink = new ResourceLink(reference, kmPathFile,
                                              resourceInfo.getResourceDescription(), resourceInfo.getResourceName(),
                                              resourceInfo.getResourceMIMETypeRef(), path);
        resourceIdentity = new ResourceIdentity(null,null,rlink,key2);
      }
      else{
        // In copy mode the server ResourceInfo itself becomes the identity's info, with the
        // relative path from getViewEntries.
        resourceIdentity = new ResourceIdentity(null,resourceInfo,null,key2);
        resourceIdentity._label = kmPathFile;
        resourceIdentity._relPath = viewEntry._relpath;

        if (resourceInfo.getResourceMIMETypeRef().equals(new MIMEType("text","x-url"))) {
          // Read the URL file into a temporary file to get the URL from it.
          try {
            ResourceReader reader
              = ff.getResourceReader (resourceInfo.getCachedServerId(),
                                      resourceInfo.getCachedProjectId(),
                                      resourceInfo.getResourceId());
            // The URL file is downloaded into the temp directory as the resource name plus ".url".
            // A name that resolves to another directory, for instance one containing ".." or
            // separators, throws and ends in the error message below. The file is deleted when the
            // JVM exits.
            String tmpdir = System.getProperty ("java.io.tmpdir");
            File tmpDirFile = new File (tmpdir).getCanonicalFile();
            File tmpFile
              = new File (tmpDirFile, resourceInfo.getResourceName()
                          + ".url").getCanonicalFile();
            if (!tmpDirFile.equals (tmpFile.getParentFile()))
              throw new IllegalArgumentException (resourceInfo.getResourceName());
            String tmpFileStr = tmpFile.getPath();
            reader.readResource (tmpFileStr);
            tmpFile.deleteOnExit ();
            String url = SysUtils.getURLInURLFile (new FileReader (tmpFile));
            if (url == null)
              throw new NullPointerException (url);

            resourceIdentity._urlString = url;
          }
          catch (Exception xcp) {
            // Any read failure, including a file with no URL in it, drops the entry after the
            // error message.
            xcp.printStackTrace();
            String msgParam[] = {resourceInfo.getResourceName()};
            CoreOptionPane.showMessage(coreWnd,
                                       _i18N.getString("errorReadingURLFileTitle"),
                                       _i18N.getString("errorReadingURLFileText", msgParam),
                                       1);
            return null;
          }

        }
      }
    }
    else{
      // Every entry that is neither a FileSystemEntry nor a ViewEntry is cast to LinkEntry. Its
      // link is reused, and when no group key is set, one is derived from the cached MIME type,
      // which handleAddResourcesEvt fills in beforehand when it is missing.
      LinkEntry linkEntry = (LinkEntry)folderEntry;
      MIMEType mimeType = linkEntry.getResourceLink().getCachedResourceMIMEType();
      String groupKey = linkEntry.getResourceGroupKey();
      if(groupKey == null)
        groupKey = IconMapper.getAssociatedResourceGroupKey(mimeType.toString());
      resourceIdentity = new ResourceIdentity(null,null,linkEntry.getResourceLink(),groupKey);
    }
    return resourceIdentity;
  }//end method
  

 /**
 *  Flag used to keep track of if the user choose the "Apply to All" with
 *  the "copy file into server" option when adding external files.
 */
  private boolean _extFileCopyFileToAll = false;


 /**
 *  Flag used to keep track of if the user choose the "Apply to All" with
 *  the "create shortcut to file" option when adding external files.
 */
  private boolean _extFileCreateShortcutToAll = false;


  /**
   * Wraps a typed URL for saving. It writes a temporary URL file and builds a text/x-url
   * ResourceInfo with the title, description and keywords, using the user's name as owner and
   * creator, or empty strings when no userInfo is set. It returns an identity whose URL is that
   * file. Each keyword element is cast to String.
   */
  private ResourceIdentity addURL(String title, String url, String description, Vector keywords) throws Exception {
    File file = SysUtils.createTempURLFile(title, url);
    UserInfo userInfo = (UserInfo) (_cmapSettings.get("userInfo"));

    String owner = "", creator = "";

    if(null != userInfo){
      owner = userInfo.getName();
      creator = userInfo.getName();
    }

    ResourceInfo selectedResourceInfo = new ResourceInfo(title, description, owner, creator, new MIMEType("text/x-url"));
    for (int i = 0; i < keywords.size(); i++) {
      selectedResourceInfo.addKeyword ((String) keywords.elementAt(i));
    }
    // Typed URLs get no link and no group key.
    return new ResourceIdentity (SysUtils.toURL(file),
                                 selectedResourceInfo,
                                 null,
                                 null);
  }


  /**
   * Shorthand for a single add with an empty path and fresh tables; the URL paths use it, and
   * their identities always take the save branch.
   */
  private ResourceInfo addResource (ResourceIdentity resource,
                                    ObjectId serverId,
                                    ObjectId folderId,
                                    CoreWnd menuContainer,
                                    boolean multipleResources) throws Exception{
    return addResource(resource,
                       serverId,
                       folderId,
                       "",
                       new Hashtable(),
                       new Hashtable(), // alias
                       new Hashtable(), // project
                       menuContainer,
                       multipleResources);
  }

  /**
   * Adds one identity to folderId on serverId and returns the new resource's info, or null when
   * the work is deferred. Folders are created, with a copy mode and a source reference when they
   * came from a server. Identities without a URL are copied between servers, except maps and
   * aliases, which go into pathTbl or aliasTbl. Identities with a URL are saved from it, and local
   * external files may be saved as an alias. A duplicate name (code 37) leads to a prompt and one
   * retry with overwrite.
   */
  private ResourceInfo addResource (ResourceIdentity resource,
                                    ObjectId serverId,
                                    ObjectId folderId,
                                    String path,
                                    Hashtable pathTbl,
                                    Hashtable aliasTbl,
                                    Hashtable projectTbl,
                                    CoreWnd menuContainer,
                                    boolean multipleResources) throws Exception {

    ResourceInfo sri = null;

    // Every branch below reads the ResourceInfo, so a missing one fails at once.
    if (resource._resourceInfo == null)
      throw new NullPointerException("identity._resourceInfo");

    // Because resource._url is set here, such an identity always takes the save-from-URL branch
    // below, even if it came from a server.
    if ((resource._resourceInfo.getResourceMIMETypeRef().equals (new MIMEType ("text", "x-url"))) &&
        (resource._urlString != null)) {
      // Write the URL into a temporary URL file to be saved.
      File file = SysUtils.createTempURLFile(resource._resourceInfo.getResourceName(), resource._urlString);
      resource._url = SysUtils.toURL(file);
    }

    // Identities built from local files carry UNDEFINED_KEY; owner and creator are filled from the
    // user info and left as they are when there is none.
    if (resource._resourceInfo.getResourceCreator().equals(ImportResourceMod.UNDEFINED_KEY)) {
      UserInfo userInfo = (UserInfo) (_cmapSettings.get("userInfo"));
      if(null != userInfo){
        String owner = userInfo.getName();
        String creator = userInfo.getName();
        resource._resourceInfo.setResourceOwner(owner);
        resource._resourceInfo.setResourceCreator(creator);
      }
    }

    // One synchronizer serves every request below; reset before each post clears the previous
    // request and reply.
    EventSynchronizer synchronizer = new EventSynchronizer (_core,_thisModule);

    // Handle folders separately.
    if(resource._resourceInfo.getResourceMIMETypeRef().getMajorType().equals("x-nlk-project")) {

      CreateFolderEvt createFolderEvt;
      int folderMode = 0; //0 is no additional options.
      ResourceReference folderReference = null;
      // A folder with a cached server id already exists on a server, so the request carries its
      // reference and the copy mode; a local directory creates a new folder with no source.
      if(resource._resourceInfo.getCachedServerId() != null){
        folderMode = 2; //copyFolder
        folderReference = new ResourceReference(resource._resourceInfo.getCachedServerId(),
                                                 resource._resourceInfo.getCachedProjectId(),
                                                 resource._resourceInfo.getResourceId());
      }

      // The folder is flagged as a knowledge model when its minor type is x-nlk-knowledgemodel.
      createFolderEvt = new CreateFolderEvt(_thisModule,
                                            serverId,
                                            folderId,
                                            resource._resourceInfo.getResourceName(),
                                            resource._resourceInfo.getResourceDescription(),
                                            resource._resourceInfo.getKeywords(),
                                            resource._resourceInfo.getResourceCreator(),
                                            resource._resourceInfo.getResourceOwner(),
                                            null,
                                            "guest", "guest", null, //place
                                            resource._resourceInfo.getResourceMIMETypeRef().getMinorType().equals("x-nlk-knowledgemodel"),
                                            folderMode,
                                            folderReference,
                                            null);

      synchronizer.reset();
      synchronizer.addEventToPost(createFolderEvt);
      synchronizer.addExpectedReplyEvent (new CreateFolderRepEvt());
      synchronizer.setNrExpectedReplies (1);
      synchronizer.setTimeout (-1);
      synchronizer.go (0L, 17);

      CreateFolderRepEvt repEvent;
      repEvent = (CreateFolderRepEvt)synchronizer.getReplyEvent();
      // A failed creation is thrown, so callers record no id for the folder, and its children fail
      // the missing-folder check.
      if(repEvent._exception != null)
        throw repEvent._exception;

     if(resource._resourceInfo.getCachedServerId() != null){
       ResourceReference sourceRid = new ResourceReference(resource._resourceInfo.getCachedServerId(),
                                                           resource._resourceInfo.getCachedProjectId(),
                                                           resource._resourceInfo.getResourceId());
       // Copied server folders are recorded by source reference, with their name, for
       // FixAndCopyResourcesEvt.
       projectTbl.put(sourceRid,resource._resourceInfo.getResourceName());
     }

     sri = repEvent._resourceInfo;
     return sri;
    }
    URL url = resource._url;
    if (url == null) {
      // Maps and aliases without a URL are not copied here. Their source info and destination path
      // are queued, and the null return tells callers the work is deferred.
      if (resource._resourceInfo.getResourceMIMETypeRef().getMajorType ().equals ("x-cmap")) {
          // Need to fix x-cmap links later.
          pathTbl.put(resource._resourceInfo, path);
          return null;
      }
      else if (resource._resourceInfo.getResourceMIMETypeRef().getMajorType ().equals ("x-nlk-alias")) {
        // Need to fix Alias files and set proper cacheserverId
        aliasTbl.put(resource._resourceInfo, path);
        return null;
      }
      else {
      
        // Any other server resource is copied with a cloned ResourceInfo. Overwrite starts true
        // only in a multi-item batch where "yes to all" was already chosen.
        ResourceInfo clonedTargetRI = CopyUtils.cloneResourceInfoForCopy(resource._resourceInfo);
        CopyResourceEvt copyResEvt = new CopyResourceEvt(_thisModule,
                                                         resource._resourceInfo.getCachedServerId(),
                                                         resource._resourceInfo.getCachedProjectId(),
                                                         resource._resourceInfo.getResourceId(),
                                                         "guest","guest",
                                                         serverId,
                                                         folderId,
                                                         clonedTargetRI,
                                                         "guest","guest",//place
                                                         (multipleResources? _overwriteYesToAll : false), // If multiple
                                                         false, //no insitu, (don't care)
                                                         null,
                                                         null,
                                                         null);
        synchronizer.reset();
        synchronizer.addEventToPost(copyResEvt);
        synchronizer.addExpectedReplyEvent(new CopyResourceRepEvt());
        synchronizer.setNrExpectedReplies(1);
        synchronizer.setTimeout(-1);
        synchronizer.go(0L,17);

        CopyResourceRepEvt copyResRepEvt = (CopyResourceRepEvt)synchronizer.getReplyEvent();
        if(copyResRepEvt._exception != null){
          // Code 37 is the duplicate-name case. handleDuplicateResourceNameXcp asks the user and
          // may set the yes-to-all flag or throw cancelSelected. On yes, the same event is
          // reposted once with overwrite set, and its result or error is returned directly.
          if (copyResRepEvt._exception.getCode() == 37) {
            // The resource already exists in the folder we're trying to copy to.
            if (handleDuplicateResourceNameXcp(clonedTargetRI.getResourceName(), multipleResources, menuContainer)) {
              // Do the copy again but with overwrite = true.
              copyResEvt._overwrite = true;
              synchronizer.reset();
              synchronizer.addEventToPost(copyResEvt);
              synchronizer.addExpectedReplyEvent(new CopyResourceRepEvt());
              synchronizer.setNrExpectedReplies(1);
              synchronizer.setTimeout(-1);
              synchronizer.go(0L,17);
    
              copyResRepEvt = (CopyResourceRepEvt)synchronizer.getReplyEvent();
              if (copyResRepEvt._exception != null)
                throw copyResRepEvt._exception;
              else
                return copyResRepEvt._resourceInfo;
            }
            else {
              // User did not want to overwrite or do "yesToAll".
              throw copyResRepEvt._exception;
            }
          }
          else
            throw copyResRepEvt._exception;
        }
        sri = copyResRepEvt._resourceInfo;
      }
    }
    else { // The resource is read from a URL.
      SaveResourceEvt saveResRepEvt;

      boolean extFileCopy = false;

      // For an identity marked as a link to an external file, extFileCopy picks the branch below:
      // true saves an alias pointing at the file's path, false saves the file's content from the
      // URL. The local server always gets the alias; otherwise an earlier "apply to all" answer
      // decides, or the user is asked.
      if (resource._linkToExternalFile) {
        System.out.println ("IRM: link to external file: " + url.getFile());
        if (serverId.equals(_localServerId)) {
          extFileCopy = true;
        }
        else if (_extFileCopyFileToAll) {
          extFileCopy = false;
        }
        else if (_extFileCreateShortcutToAll) {
          extFileCopy = true;
        }
        else {
          extFileCopy = false;
          String [] fileWarnButtons
            = {_i18N.getString("extFileWarnCopyFile"),
               _i18N.getString("extFileWarnCreateShortcut")};
          // Delayed progress dialogs are turned off while the question is open and turned back on
          // afterwards, whatever their earlier setting.
          CoreProgressDialog.setEnableDelayedDialogs (false);
          JCheckBox checkBox = new JCheckBox (_i18N.getString("applyToAll"));
          checkBox.setAlignmentX (JCheckBox.CENTER_ALIGNMENT);
          Font font = checkBox.getFont();
          // The "apply to all" box is drawn two points smaller than its default font.
          checkBox.setFont(new Font(font.getName(), font.getStyle(), font.getSize() - 2));
          int copyQuestionReply
            = CoreOptionPane.showMessage (menuContainer,
                                          _i18N.getString("extFileWarnTitle"),
                                          _i18N.getString("extFileWarnText",
                                                          new String [] {
                                                            resource._resourceInfo.getResourceName(),
                                                            url.getFile()
                                                          }),
                                          fileWarnButtons,
                                          fileWarnButtons[0],
                                          JOptionPane.WARNING_MESSAGE,
                                          checkBox);
          CoreProgressDialog.setEnableDelayedDialogs (true);
          // Button 1, create shortcut, selects the alias branch, and with the box ticked later
          // files skip the question. Button 0 keeps the content copy and, with the box ticked,
          // sets the copy-to-all flag. Any other reply copies the content without remembering.
          if (copyQuestionReply == 1) {
            extFileCopy = true;
            if (checkBox.isSelected()) {
              _extFileCreateShortcutToAll = true;
            }
          }
          else if (copyQuestionReply == 0 && checkBox.isSelected()) {
            _extFileCopyFileToAll = true;
          }
        }
      }

      if (extFileCopy) {
        // Save an alias pointing to the external file.
        AliasResource alias = new AliasResource (new File (url.getFile()));
        // The alias info keeps the original name, description, owner, creator and keywords. It
        // also records the target's name, its MIME type and a one-element location holding the
        // file path, which createIdentity reads back when linking to an alias.
        ResourceInfo aliasResourceInfo
          = new ResourceInfo (alias,
                              resource._resourceInfo.getResourceName(),
                              resource._resourceInfo.getResourceDescription(),
                              resource._resourceInfo.getResourceOwner(),
                              resource._resourceInfo.getResourceCreator(),
                              new MIMEType ("x-nlk-alias", "x-storable"));
        aliasResourceInfo.setKeywords(resource._resourceInfo.getKeywords());
        aliasResourceInfo.put (ResourceInfo.ALIAS_TARGET_NAME_KEY,
                               resource._resourceInfo.getResourceName());
        aliasResourceInfo.put (ResourceInfo.ALIAS_TARGET_MIMETYPE_KEY,
                               resource._resourceInfo.getResourceMIMETypeRef());
        ExtVector pathVector = new ExtVector (1);
        pathVector.addElement (url.getFile());
        aliasResourceInfo.put (ResourceInfo.ALIAS_TARGET_LOCATION_KEY, pathVector);
        saveResRepEvt
          = new SaveResourceEvt (this,
                                 serverId,
                                 folderId,
                                 aliasResourceInfo,
                                 null,
                                 "guest","guest",
                                 alias,
                                 null,
                                 false);
      }
      else {
        saveResRepEvt
          = new SaveResourceEvt(this,
                                serverId,
                                folderId,
                                resource._resourceInfo,
                                null,
                                "guest","guest",
                                url,
                                null,
                                false /* do not allow overwrite */);
      }

      synchronizer.reset();
      synchronizer.addEventToPost(saveResRepEvt);
      synchronizer.addExpectedReplyEvent(new SaveResourceRepEvt());
      synchronizer.setNrExpectedReplies(1);
      synchronizer.setTimeout(-1);
      synchronizer.go(0,17);

      SaveResourceRepEvt saveResRep = (SaveResourceRepEvt)synchronizer.getReplyEvent();

      if(saveResRep._exception != null){
        // For a duplicate, an earlier "yes to all" overwrites without asking; otherwise the prompt
        // decides and may throw cancelSelected.
        if(saveResRep._exception.getCode() == 37) {
          // handleDuplicateResourceNameXcp will set the flag
          // _overwriteYesToAll if the answer is YES TO ALL.
          boolean overwrite = _overwriteYesToAll
                              || handleDuplicateResourceNameXcp (saveResRepEvt._resourceInfo.getResourceName(),
                                                                multipleResources,
                                                                menuContainer);
          if (overwrite) {
            saveResRepEvt._overwrite = true;
              // If the user did not give a description or keywords and we're overwriting a resource,
              // the old description and keywords are taken from the server instead of
              // clearing them.
              if (saveResRepEvt._resourceInfo.getResourceDescription().length() == 0
                  && saveResRepEvt._resourceInfo.getKeywords().isEmpty()) {
                // The duplicate error's information is read as the id of the existing resource,
                // whose description and keywords are copied in. If that fetch fails, the save
                // still overwrites, with an empty description and no keywords.
                ObjectId existingRid = new ObjectId (saveResRep._exception.getInformation());
                try {
                  ResourceInfo existingRI
                    = _ff.getResourceInfo (saveResRepEvt._serverId,
                                          saveResRepEvt._folderId,
                                          existingRid,
                                          "guest", "guest", null);
                  saveResRepEvt._resourceInfo.setResourceDescription (existingRI.getResourceDescription());
                  saveResRepEvt._resourceInfo.setKeywords (existingRI.getKeywords());
                }
                catch (Exception xcp) {
                  System.err.println ("IRM: could not get existing resource info for replacing "
                                      + saveResRepEvt._resourceInfo.getResourceName()
                                      + " (" + existingRid + "), old description and keywords will be lost");
                  xcp.printStackTrace();
                }
              }

            // Do the save again but with overwrite = true.
            synchronizer.reset();
            // The same event is reposted once with overwrite set, and its outcome is final.
            synchronizer.addEventToPost(saveResRepEvt);
            synchronizer.addExpectedReplyEvent(new SaveResourceRepEvt());
            synchronizer.setNrExpectedReplies(1);
            synchronizer.setTimeout(-1);
            synchronizer.go(0L,17);

            saveResRep = (SaveResourceRepEvt)synchronizer.getReplyEvent();
            if (saveResRep._exception != null)
              throw saveResRep._exception;
            else
              return saveResRep._resourceInfo;
          }
          else {
            // User did not want to overwrite or do "yesToAll".
            throw saveResRep._exception;
          }
        }
        else {
          throw saveResRep._exception;
        }
      }
      sri = saveResRep._resourceInfo;
    }
    return sri;
  }//end method


  /**
   * Asks whether to overwrite resName and returns the answer. With multiple resources the buttons
   * are yes, yes to all, no and cancel, with cancel as default; otherwise yes and no, with no as
   * default. In a batch, choice 1 sets _overwriteYesToAll and returns true, choice 2 returns
   * false, and choice 3 or -1 throws Exception("cancelSelected"), which callers recognize by its
   * message. In the two-button case, choice 1 matches noButtonNr first and so means no.
   */
  private boolean handleDuplicateResourceNameXcp (String resName,
                                                  boolean multipleResources,
                                                  CoreWnd menuContainer)
    throws Exception
  {
    boolean result = false;
    String [] buttonText = null;
    int noButtonNr = 0;
    if (multipleResources) {
      buttonText = new String [] {_i18N.getString("yes"),
                                  _i18N.getString("yesToAll"),
                                  _i18N.getString("no"),
                                  _i18N.getString("cancel")};
      noButtonNr = 2;
    }
    else {
      buttonText = new String [] {_i18N.getString("yes"),
                                  _i18N.getString("no")};
      noButtonNr = 1;
    }

    CoreProgressDialog.setEnableDelayedDialogs (false);
    int choice
      = CoreOptionPane.showMessage (menuContainer,
                                    _i18N.getString("duplicateResourceNameTitle"),
                                    _i18N.getString("duplicateResourceNameText",
                                                    new String [] {resName}),
                                    buttonText,
                                    buttonText[buttonText.length - 1]);
    CoreProgressDialog.setEnableDelayedDialogs (true);

    // -1 cancels in both layouts; 3 can only come from the four-button layout.
    if (choice == 3 || choice == -1) { // Cancel or close "X"
      throw new Exception("cancelSelected");
    }
    else if (choice == noButtonNr) {
      result = false;
    }
    else {
      if (choice == 1) { // YesToAll
        _overwriteYesToAll = true;
      }
      result = true;
    }
    return result;
  }


  private boolean onlyOneEntry (Vector folderEntries) {
    if (folderEntries == null)
      return false;
    if (folderEntries.size() > 1) {
      return false;
    }
    // A vector with just one item, check if it's a directory if so return false.
    else if (folderEntries.size() == 1) {
      Object folderEntry = folderEntries.elementAt (0);
      if(folderEntry instanceof FileSystemEntry) {
        FileSystemEntry fsEntry = (FileSystemEntry) folderEntry;
        File file = fsEntry.getFileRepresentation();
        if (file.isDirectory()) {
          String [] strings = file.list();
          if (strings.length > 0)
            return false;
        }
      }
    }

    // We get here if the vector contains only one entry,
    // or if there are none. In this case return true.

    return true;
  }


  /**
   * Shows the ResioXcp's message, as formatted by ResioXcpHelper, under the given title, with
   * delayed progress dialogs turned off while it is open.
   */
  private void showResioXcp (ResioXcp xcp, String title, CoreWnd menuContainer) {
      CoreProgressDialog.setEnableDelayedDialogs (false);
      CoreOptionPane.showMessage (menuContainer,
                                  title,
                                  ResioXcpHelper.getErrorMsg(xcp),
                                  1);
      CoreProgressDialog.setEnableDelayedDialogs (true);
  }


} // end class ImportResourceMod
