/*
 * Each operation is routed by server id: when isLocal matches, it goes to the PrivServer made in
 * initialize, and otherwise to ResourceServiceComm for that remote place. initialize must run
 * before anything else, because it sets the core, the PrivServer, the client id used as lock
 * holder, and the static instance. Each event handler builds its reply event, stores either the
 * result or the caught ResioXcp in it, and replies. The _locks table is shared by the lock, unlock
 * and transfer paths: lock adds the token a place granted, and unlock or transfer removes it.
 */
package nlk.resourceManager;

import core.base.Core;
import core.base.Module;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.Vector;

import nlk.base.ObjectId;
import nlk.base.PlaceInfo;
import nlk.base.ProjectAclInfo;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReader;
import nlk.event.resourceLockMod.UnlockResourceEvt;
import nlk.event.resourceManager.CopyResourceEvt;
import nlk.event.resourceManager.CopyResourceRepEvt;
import nlk.event.resourceManager.CreateFolderEvt;
import nlk.event.resourceManager.CreateFolderRepEvt;
import nlk.event.resourceManager.CreateResourceAndGetLockEvt;
import nlk.event.resourceManager.CreateResourceAndGetLockRepEvt;
import nlk.event.resourceManager.GetPlaceInfoEvt;
import nlk.event.resourceManager.GetPlaceInfoRepEvt;
import nlk.event.resourceManager.GetResourceInfoEvt;
import nlk.event.resourceManager.GetResourceInfoRepEvt;
import nlk.event.resourceManager.GetResourceLockEvt;
import nlk.event.resourceManager.GetResourceLockRepEvt;
import nlk.event.resourceManager.GetResourceReaderEvt;
import nlk.event.resourceManager.GetResourceReaderRepEvt;
import nlk.event.resourceManager.LockInfo;
import nlk.event.resourceManager.ResMngrReadyEvt;
import nlk.event.resourceManager.SaveResourceEvt;
import nlk.event.resourceManager.SaveResourceRepEvt;
import nlk.event.resourceManager.TransferResourceLockEvt;
import nlk.exception.resio.ResioXcp;
import nlk.resio.Config;
import nlk.resio.LockToken;
import nlk.resio.PrivServer;
import nlk.resio.ProjectManager;
import nlk.resio.ResourceServiceComm;
import nlk.util.CMapSettings;

/**
 * The client's resource manager: it keeps the local place (a PrivServer in local mode, its root
 * folder under the working directory) and reaches the remote places of the place list through
 * their resource service. It answers the resource-manager events for both, by server id, and
 * posts ResMngrReadyEvt once the modules are started.
 */
public class ResourceManagerMod implements Module {

  /** The running resource manager, for the folder fetchers. */
  public static ResourceManagerMod getResourceManager() {
    // This is null until initialize has run; after that it is the module whose initialize ran
    // last.
    return _resourceManager;
  }

  public void initialize(Core core) throws Exception {
    _core = core;
    CMapSettings settings = (CMapSettings) core.getAppSettings();
    // The PrivServer is built from the application settings and their working directory;
    // getLocalServerId and every local branch below depend on it.
    _privServer = new PrivServer(settings, settings.getWorkingDirectory(), false);
    // This client id is sent as the holder id with every lock request made by lock.
    _clientId = (ObjectId) settings.get(Config.CLIENT_ID_KEY);
    // The static instance is set only after the fields above it, so if building the PrivServer
    // throws, getResourceManager keeps its earlier value.
    _resourceManager = this;
  }

  public String getName() {
    return "Resource Manager Module";
  }

  public String getVersion() {
    return "1.0";
  }

  public String getDescription() {
    return "Reads and writes the folders and resources of the places";
  }

  public void registerDSTypes() throws Exception {
  }

  public void registerPopupTypes() throws Exception {
  }

  public void addMenus() throws Exception {
  }

  public void addEvtHandlers() throws Exception {
    // Each handler is registered by its method name as a string, so these names must match the
    // public handle methods below exactly; all ten are registered with the same value, 17.
    _core.registerForModuleEvt(this, new GetResourceInfoEvt(), this, "handleGetResourceInfo", 17);
    _core.registerForModuleEvt(this, new GetPlaceInfoEvt(), this, "handleGetPlaceInfo", 17);
    _core.registerForModuleEvt(this, new GetResourceReaderEvt(), this, "handleGetResourceReader", 17);
    _core.registerForModuleEvt(this, new CreateFolderEvt(), this, "handleCreateFolder", 17);
    _core.registerForModuleEvt(this, new SaveResourceEvt(), this, "handleSaveResource", 17);
    _core.registerForModuleEvt(this, new CopyResourceEvt(), this, "handleCopyResource", 17);
    _core.registerForModuleEvt(this, new GetResourceLockEvt(), this, "handleGetResourceLock", 17);
    _core.registerForModuleEvt(this, new CreateResourceAndGetLockEvt(), this, "handleCreateResourceAndGetLock", 17);
    _core.registerForModuleEvt(this, new TransferResourceLockEvt(), this, "handleTransferResourceLock", 17);
    _core.registerForModuleEvt(this, new UnlockResourceEvt(), this, "handleUnlockResource", 17);
  }

  public void addDSInstances() throws Exception {
  }

  public void getFromCore() throws Exception {
  }

  public void initCompleted() {
    try {
      // A failure to post is only printed, because initCompleted declares no exception to pass on.
      _core.postModuleEvt(new ResMngrReadyEvt());
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  public boolean okToTerminate() {
    return true;
  }

  public void preliminaryCleanup() throws Exception {
  }

  public void finalCleanup() {
  }

  public String getAuthorAddress() {
    return "";
  }

  // The places, by server id.

  public ObjectId getLocalServerId() {
    return _privServer.getServerId();
  }

  public boolean isLocal(ObjectId serverId) {
    // The ids are compared by their string forms, so two separate ObjectId objects with the same
    // text count as the same place; a null server id is never local.
    return serverId != null && serverId.toString().equals(getLocalServerId().toString());
  }

  /** The root folder of the local place. */
  public ResourceInfo getLocalInfo() throws ResioXcp {
    return _privServer.getResourceInfo(_privServer.getRootFolderId());
  }

  public ResourceInfo getRootFolderInfo(ObjectId serverId) throws ResioXcp {
    if (isLocal(serverId))
      return getLocalInfo();
    // A remote root takes two requests: one for the root folder's id, then one for that folder's
    // ResourceInfo.
    return ResourceServiceComm.getResourceInfo(serverId, ResourceServiceComm.getRootFolderId(serverId));
  }

  public ResourceInfo getResourceInfo(ObjectId serverId, ObjectId id) throws ResioXcp {
    return isLocal(serverId) ? _privServer.getResourceInfo(id) : ResourceServiceComm.getResourceInfo(serverId, id);
  }

  /** The ResourceInfos of the folders and resources in a folder. */
  public Vector getFolderTOC(ObjectId serverId, ObjectId folderId) throws ResioXcp {
    return isLocal(serverId) ? _privServer.getFolderTOC(folderId) : ResourceServiceComm.getFolderTOC(serverId, folderId);
  }

  /** A resource stored as an object, such as a map or an alias. */
  public Object readResource(ObjectId serverId, ObjectId id) throws ResioXcp {
    return isLocal(serverId) ? _privServer.readResource(id) : ResourceServiceComm.readResource(serverId, id);
  }

  public byte[] readResourceBytes(ObjectId serverId, ObjectId id) throws ResioXcp {
    return isLocal(serverId) ? _privServer.readResourceBytes(id) : ResourceServiceComm.readResourceBytes(serverId, id);
  }

  /** The file of a resource of the local place. */
  public File getLocalResourceFile(ObjectId id) throws ResioXcp {
    return _privServer.getResourceFile(id);
  }

  public ResourceReader getResourceReader(ObjectId serverId, ObjectId id) throws ResioXcp {
    return new PlaceResourceReader(this, serverId, getResourceInfo(serverId, id));
  }

  public ResourceInfo createFolder(ObjectId serverId, ObjectId parentId, ResourceInfo folderInfo) throws ResioXcp {
    return isLocal(serverId) ? _privServer.createFolder(parentId, folderInfo)
                             : ResourceServiceComm.createFolder(serverId, parentId, folderInfo);
  }

  /** A copy of a folder's permissions to edit; a remote place gives them to its administrators only. */
  public ProjectAclInfo getProjectAclInfo(ObjectId serverId, ObjectId folderId) throws ResioXcp {
    // The local ACL is cloned, so a caller's edits go to the clone rather than to the object the
    // PrivServer returned; they are stored only through setProjectAclInfo.
    return isLocal(serverId) ? (ProjectAclInfo) _privServer.getProjectAclInfo(folderId).clone()
                             : ResourceServiceComm.getProjectAclInfo(serverId, folderId);
  }

  public void setProjectAclInfo(ObjectId serverId, ObjectId folderId, ProjectAclInfo pai) throws ResioXcp {
    if (isLocal(serverId))
      _privServer.setProjectAclInfo(folderId, pai);
    else
      ResourceServiceComm.setProjectAclInfo(serverId, folderId, pai);
  }

  /** data is a Resource (stored as an object), a URL, or a File whose content is stored. */
  public ResourceInfo saveResource(ObjectId serverId, ObjectId folderId, ResourceInfo ri, Object data,
                                   boolean overwrite) throws ResioXcp {
    if (isLocal(serverId))
      return _privServer.saveResource(folderId, ri, data, overwrite);
    // A File is passed on as its path because ResourceServiceComm.saveResource casts any data that
    // is neither a Resource nor a URL to String, so a raw File would fail that cast.
    return ResourceServiceComm.saveResource(serverId, folderId, ri, (data instanceof File) ? ((File) data).getPath() : data,
                                            overwrite);
  }

  /** Copies a resource of one place into a folder of the same or another place, as targetInfo. */
  public ResourceInfo copyResource(ObjectId srcServerId, ObjectId srcId, ObjectId dstServerId, ObjectId dstFolderId,
                                   ResourceInfo targetInfo, boolean overwrite) throws ResioXcp {
    // Only when both ends are the local place does the PrivServer copy on its own; every other
    // case goes through saveResource.
    if (isLocal(srcServerId) && isLocal(dstServerId))
      return _privServer.copyResource(srcId, dstFolderId, targetInfo, overwrite);
    // A local source gives its own stored file directly; a remote source starts as null and is
    // fetched into a temporary file just below.
    File data = isLocal(srcServerId) ? _privServer.getResourceFile(srcId) : null;
    try {
      if (data == null) {
        data = File.createTempFile("copy", ".tmp");
        // With a remote source and a local target, the temporary file's content is then stored by
        // the PrivServer through saveResource.
        Files.write(data.toPath(), ResourceServiceComm.readResourceBytes(srcServerId, srcId));
      }
      return saveResource(dstServerId, dstFolderId, targetInfo, data, overwrite);
    }
    catch (IOException e) {
      throw new ResioXcp(ResioXcp.COPY_FAILED, e);
    }
    finally {
      // The file is deleted only when the source is remote, so the local place's own resource file
      // is never removed. The temporary copy is deleted even when saving fails; if createTempFile
      // itself fails, data is still null and nothing is deleted.
      if (!isLocal(srcServerId) && data != null)
        data.delete();
    }
  }

  // The events.

  public void handleGetResourceInfo(GetResourceInfoEvt evt) {
    // Like the other handlers that reply, this one always sends exactly one reply: it holds either
    // the result or the ResioXcp.
    GetResourceInfoRepEvt rep = new GetResourceInfoRepEvt();
    try {
      rep._resourceInfo = getResourceInfo(evt._serverId, evt._resourceId);
    }
    catch (ResioXcp e) {
      rep._exception = e;
    }
    evt.reply(rep);
  }

  public void handleGetPlaceInfo(GetPlaceInfoEvt evt) {
    GetPlaceInfoRepEvt rep = new GetPlaceInfoRepEvt();
    try {
      // The place is looked up by an ObjectId built from the server info's server id, then wrapped
      // as a PlaceInfo around its root folder's ResourceInfo.
      rep._placeInfo = new PlaceInfo(getRootFolderInfo(new ObjectId(evt._serverInfo.getServerId())));
    }
    catch (ResioXcp e) {
      rep._exception = e;
    }
    evt.reply(rep);
  }

  public void handleGetResourceReader(GetResourceReaderEvt evt) {
    GetResourceReaderRepEvt rep = new GetResourceReaderRepEvt();
    try {
      rep._resourceReader = getResourceReader(evt._serverId, evt._resourceId);
    }
    catch (ResioXcp e) {
      rep._exception = e;
    }
    evt.reply(rep);
  }

  public void handleCreateFolder(CreateFolderEvt evt) {
    CreateFolderRepEvt rep = new CreateFolderRepEvt();
    // A null description, owner or creator becomes an empty string through nonNull; the name is
    // passed as given, and keywords are set only when the event has some.
    ResourceInfo folderInfo = new ResourceInfo(evt._name, nonNull(evt._description), nonNull(evt._owner),
                                               nonNull(evt._creator), ProjectManager.FOLDER_MIME_TYPE);
    if (evt._keywords != null)
      folderInfo.setKeywords(evt._keywords);
    try {
      rep._resourceInfo = createFolder(evt._serverId, evt._parentFolderId, folderInfo);
    }
    catch (ResioXcp e) {
      rep._exception = e;
    }
    evt.reply(rep);
  }

  public void handleSaveResource(SaveResourceEvt evt) {
    SaveResourceRepEvt rep = new SaveResourceRepEvt();
    try {
      rep._resourceInfo = saveResource(evt._serverId, evt._folderId, evt._resourceInfo, evt._data, evt._overwrite);
    }
    catch (ResioXcp e) {
      rep._exception = e;
    }
    evt.reply(rep);
  }

  public void handleCopyResource(CopyResourceEvt evt) {
    CopyResourceRepEvt rep = new CopyResourceRepEvt();
    try {
      rep._resourceInfo = copyResource(evt._srcServerId, evt._srcResourceId, evt._dstServerId, evt._dstFolderId,
                                       evt._targetInfo, evt._overwrite);
    }
    catch (ResioXcp e) {
      rep._exception = e;
    }
    evt.reply(rep);
  }

  /** A refused lock is answered with the exception and, when another holds it, who that is. */
  public void handleGetResourceLock(GetResourceLockEvt evt) {
    GetResourceLockRepEvt rep = new GetResourceLockRepEvt();
    try {
      rep._lockToken = lock(evt._serverId, evt._resourceId);
    }
    catch (ResioXcp e) {
      rep._exception = e;
      // Only this error code adds a LockInfo. The holder is known only for the local place, so for
      // a remote place it is null; if reading the resource's info fails, that failure is printed
      // and the reply keeps just the exception.
      if (e.getCode() == ResioXcp.RESOURCE_ALREADY_LOCKED) {
        try {
          LockToken held = isLocal(evt._serverId) ? _privServer.getLock(evt._resourceId) : null;
          // The places here lock only for editing, and any editor may be asked to share.
          rep._lockInfo = new LockInfo(getResourceInfo(evt._serverId, evt._resourceId),
                                       (held == null) ? null : held.getHolderId(), false);
        }
        catch (ResioXcp e2) {
          e2.printStackTrace();
        }
      }
    }
    evt.reply(rep);
  }

  public void handleCreateResourceAndGetLock(CreateResourceAndGetLockEvt evt) {
    CreateResourceAndGetLockRepEvt rep = new CreateResourceAndGetLockRepEvt();
    try {
      // The resource is created without overwriting and then locked under its new id. If saving
      // succeeds but locking fails, the reply carries the saved ResourceInfo together with the
      // exception.
      rep._resourceInfo = saveResource(evt._serverId, evt._folderId, evt._resourceInfo, evt._resource, false);
      rep._lockToken = lock(evt._serverId, rep._resourceInfo.getResourceId());
    }
    catch (ResioXcp e) {
      rep._exception = e;
    }
    evt.reply(rep);
  }

  /**
   * Unlike the handlers above, this one sends no reply, and a failure leaves it as a thrown
   * ResioXcp. The place is taken from the token's server id rather than from the event.
   */
  public void handleTransferResourceLock(TransferResourceLockEvt evt) throws ResioXcp {
    LockToken token = evt._lockToken;
    if (isLocal(token.getServerId()))
      _privServer.transferLock(token, evt._newHolderId);
    else
      ResourceServiceComm.transferLock(token.getServerId(), token, evt._newHolderId);
    // The token is removed from _locks only after the transfer call returns, so a failed transfer
    // keeps it recorded as held here.
    _locks.remove(token.getResourceId());
  }

  public void handleUnlockResource(UnlockResourceEvt evt) throws ResioXcp {
    // The token is removed before the place is called, so a second unlock of the same resource, or
    // one never locked here, returns without any request; if the place's call fails, the entry is
    // already gone.
    LockToken token = (LockToken) _locks.remove(evt._resourceId);
    if (token == null)
      return;
    if (isLocal(evt._serverId))
      _privServer.unlockResource(token);
    else
      ResourceServiceComm.unlockResource(evt._serverId, token);
  }

  private LockToken lock(ObjectId serverId, ObjectId resourceId) throws ResioXcp {
    LockToken token = isLocal(serverId) ? _privServer.lockResource(resourceId, _clientId)
                                        : ResourceServiceComm.lockResource(serverId, resourceId, _clientId);
    // A token is recorded only after the place grants it; locking the same resource id again
    // replaces the earlier token.
    _locks.put(resourceId, token);
    return token;
  }

  private static String nonNull(String s) {
    return (s == null) ? "" : s;
  }

  private static ResourceManagerMod _resourceManager;

  private Core _core;
  private PrivServer _privServer;
  private ObjectId _clientId;
  private final Hashtable _locks = new Hashtable();   // resource id -> LockToken this client holds
}
