package nlk.resio;

import edu.uwf.server.Service;
import edu.uwf.server.ServiceHost;
import edu.uwf.utils.AppSettings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.net.ssl.SSLSocketFactory;

import nlk.base.Authentication;
import nlk.base.ExtDate;
import nlk.base.ObjectId;
import nlk.base.Project;
import nlk.base.ProjectAclInfo;
import nlk.base.Resource;
import nlk.base.ResourceInfo;
import nlk.base.SerializingObjectFreezer;
import nlk.base.ServerId;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.exception.resio.ResioXcp;
import nlk.util.ServerRegistrar;

import us.quadenia.net.ssl.AuthenticatedSocketFactory;
import us.quadenia.net.ssl.PKIParams;

/**
 * The map server core: a place whose folders and resources live under a root folder on disk
 * (see ProjectManager). The client embeds one in local mode for its own place; the map server
 * (main, "./run server DIR") runs one in remote mode, which also hosts the services on
 * server.port and registers the place's ServerInfo.
 */
public class PrivServer {

  /** The services a map server hosts; classes that are not in the build are skipped. */
  static final String[] SERVICES = {
    "nlk.resio.PingService", "nlk.resio.ResourceService", "nlk.indexer.IndexChangeService",
    "stubs.collab.CollaborationService",     // the stand-in collaboration service (stubs/collab)
  };

  /**
   * Settings that the server reads as system properties: the SMTP server of password mails and
   * the authentication modes with the LDAP directory (Authentication).
   */
  static final String[] PROPERTY_KEYS = {
    "mail.smtp.host", "mail.smtp.port", Config.USER_AUTHENTICATION_KEY, Config.LDAP_USER_DIRECTORY_IP_KEY,
    Config.LDAP_USER_DIRECTORY_PORT_KEY, Config.LDAP_USER_DIRECTORY_USERS_BASE_DN_KEY,
    Config.LDAP_USER_DIRECTORY_GROUPS_BASE_DN_KEY, Config.LDAP_USER_DIRECTORY_USER_ATTR_KEY,
    Config.LDAP_USER_DIRECTORY_GROUP_ATTR_KEY,
  };

  public PrivServer(AppSettings settings, String workingDirectory, boolean remote) throws ResioXcp {
    _settings = settings;
    _workingDirectory = workingDirectory;
    _remote = remote;
    // Both settings make and keep their id on the first start (CMapServerSettings, CMapSettings).
    _serverId = new ServerId(settings.get(remote ? Config.SERVER_ID_KEY : Config.CLIENT_ID_KEY).toString());
    String root = getSetting(Config.ROOT_FOLDER_KEY);
    _rootDir = new File(root != null ? root : workingDirectory + File.separator + "cmaps");
    ProjectManager.init(_rootDir);
    Project rootFolder = ProjectManager.getProject(getRootFolderId());
    if (remote && !rootFolder.getProjectAclInfo().getAccountsPasswords().containsKey(getSetting(Config.ROOT_FOLDER_ACCOUNT))) {
      rootFolder.setProjectAclInfo(ProjectAclInfo.createDefaultRootProjectAclInfo(getSetting(Config.ROOT_FOLDER_ACCOUNT),
                                                                            getSetting(Config.ROOT_FOLDER_PASSWORD)));
      ProjectManager.saveProject(rootFolder);
    }
    _privServer = this;
  }

  public static PrivServer getPrivServer() {
    return _privServer;
  }

  public static AppSettings getAppSettings() {
    return _privServer == null ? null : _privServer._settings;
  }

  public static String getWorkingDirectory() {
    return _privServer == null ? null : _privServer._workingDirectory;
  }

  public boolean isRemote() {
    return _remote;
  }

  public String getSetting(String key) {
    Object v = _settings.get(key);
    return v == null ? null : v.toString();
  }

  public ObjectId getServerId() {
    return _serverId;
  }

  public String getServerName() {
    String name = getSetting(Config.SERVER_NAME_KEY);
    if (name != null && name.length() > 0)
      return name;
    try {
      return InetAddress.getLocalHost().getHostName();
    } catch (IOException e) {
      return "localhost";
    }
  }

  public String getServerIPAddr() {
    String addr = getSetting(Config.SERVER_IP_ADDRESS_KEY);
    if (addr != null && addr.length() > 0)
      return addr;
    try {
      return InetAddress.getLocalHost().getHostAddress();
    } catch (IOException e) {
      return "127.0.0.1";
    }
  }

  public File getRootDirectory() {
    return _rootDir;
  }

  public ObjectId getRootFolderId() {
    return ProjectManager.getRootFolderId();
  }

  // ---------------------------------------------------------------- folders and listings

  public Vector getRootFolderTOC() throws ResioXcp {
    return getFolderTOC(getRootFolderId());
  }

  /** The ResourceInfos of the resources and folders in a folder. */
  public Vector getFolderTOC(ObjectId folderId) throws ResioXcp {
    Project p = ProjectManager.getProject(folderId);
    Vector toc = p.getContents();
    for (Enumeration e = toc.elements(); e.hasMoreElements();)
      cacheIds((ResourceInfo) e.nextElement(), folderId);
    return toc;
  }

  /** The ResourceInfo of a folder or resource. */
  public ResourceInfo getResourceInfo(ObjectId id) throws ResioXcp {
    ResourceInfo ri = ProjectManager.getResourceInfo(id);
    return cacheIds(ri, id.equals(getRootFolderId()) ? null : ProjectManager.getParentId(id));
  }

  /**
   * The names on the path from a folder or resource up to the root: element 0 is the entry's own
   * file or directory name, the last element the absolute path of the root folder.
   */
  public Vector getFolderPathToResource(ObjectId id, ObjectId resourceId) throws ResioXcp {
    Vector path = new Vector();
    ObjectId root = getRootFolderId();
    while (!id.equals(root)) {
      path.addElement(ProjectManager.getResourceInfo(id).getFilename());
      id = ProjectManager.getParentId(id);
    }
    path.addElement(_rootDir.getAbsolutePath());
    return path;
  }

  /** The directory of a folder. */
  public File getFolderDirectory(ObjectId folderId) throws ResioXcp {
    return ProjectManager.getProject(folderId).getDirectory();
  }

  /** Creates a folder; FOLDER_EXISTS when the parent holds an entry of that name. */
  public synchronized ResourceInfo createFolder(ObjectId parentId, ResourceInfo folderInfo) throws ResioXcp {
    Project parent = ProjectManager.getProject(parentId);
    if (parent.getResourceInfoByName(folderInfo.getResourceName()) != null)
      throw new ResioXcp(ResioXcp.FOLDER_EXISTS, folderInfo.getResourceName());
    ResourceInfo ri = new ResourceInfo(folderInfo.getResourceName(), fileName(folderInfo.getResourceName()),
                                       folderInfo.getResourceDescription(), folderInfo.getResourceOwner(),
                                       folderInfo.getResourceCreator(), ProjectManager.FOLDER_MIME_TYPE);
    ri.setKeywords(folderInfo.getKeywords());
    ri.setTimeResourceAddedRef(new ExtDate());
    ri.setTimeResourceModifiedRef(new ExtDate());
    File dir = new File(parent.getDirectory(), ri.getFilename());
    for (int i = 1; dir.exists(); i++)
      dir = new File(parent.getDirectory(), i + "_" + ri.getFilename());
    ri.setFilename(dir.getName());
    if (!dir.mkdirs() && !dir.isDirectory())
      throw new ResioXcp(ResioXcp.FOLDER_CREATE_FAILED, dir.getPath());
    Project folder = new Project(ri, parentId, dir);
    folder.setProjectAclInfo(defaultProjectAclInfo(parent));
    ProjectManager.addProject(folder);
    fireResourceAdded(parentId, ri.getResourceId());
    return cacheIds(ri, parentId);
  }

  /**
   * The ACL of a new folder in parent: the default that the nearest folder above keeps for the
   * new folder's level below it (the root's for levels 1 and 2), else the default of non-root
   * folders. "dummy_owner" stands for the folder's creator.
   */
  private static ProjectAclInfo defaultProjectAclInfo(Project parent) throws ResioXcp {
    for (int level = 1; parent != null; level++) {
      ProjectAclInfo pai = parent.getProjectAclInfo() == null ? null : parent.getProjectAclInfo().getDefaultProjectAclInfo(level);
      if (pai != null)
        return (ProjectAclInfo) pai.clone();
      parent = parent.getParentId() == null ? null : ProjectManager.getProject(parent.getParentId());
    }
    return ProjectAclInfo.createDefaultProjectAclInfo();
  }

  // ---------------------------------------------------------------- resources

  /**
   * Saves a resource into a folder. data is a byte[], a URL, a File, or an object (such as a
   * Resource) that is stored serialized. An entry of the same id is replaced; one of another id
   * and the same name gives DUPLICATE_RESOURCE_NAME (its id as information) unless overwrite.
   */
  public synchronized ResourceInfo saveResource(ObjectId folderId, ResourceInfo ri, Object data, boolean overwrite)
      throws ResioXcp {
    File tmp = null;
    try {
      tmp = File.createTempFile("write", ".part", getFolderDirectory(folderId));
      if (data instanceof Resource)
        ((Resource) data).setResourceInfoRef(ri);
      writeData(data, tmp);
      return commitWrittenFile(folderId, ri, tmp, overwrite);
    } catch (IOException e) {
      throw new ResioXcp(ResioXcp.WRITE_RESOURCE_FAILED, e);
    } finally {
      if (tmp != null)
        tmp.delete();
    }
  }

  /** Copies a resource of this place into a folder, under the name and id of targetInfo. */
  public synchronized ResourceInfo copyResource(ObjectId resourceId, ObjectId folderId, ResourceInfo targetInfo,
                                                boolean overwrite) throws ResioXcp {
    File source = getResourceFile(resourceId);
    try {
      return saveResource(folderId, targetInfo, source, overwrite);
    } catch (ResioXcp e) {
      if (e.getCode() == ResioXcp.WRITE_RESOURCE_FAILED)
        throw new ResioXcp(ResioXcp.COPY_FAILED, e);
      throw e;
    }
  }

  /** Adds the entry of a file already written in the folder's directory (see ResourceService). */
  synchronized ResourceInfo commitWrittenFile(ObjectId folderId, ResourceInfo ri, File written, boolean overwrite)
      throws ResioXcp {
    Project folder = ProjectManager.getProject(folderId);
    ResourceInfo existing = checkName(folder, ri, overwrite);
    if (ri.getFilename() == null)
      ri.setFilename(fileName(ri.getResourceName()));
    File file = new File(folder.getDirectory(), fileName(ri.getFilename()));
    try {
      if (existing != null)
        removeEntry(folder, existing);
      for (int i = 1; file.exists(); i++)
        file = new File(folder.getDirectory(), i + "_" + fileName(ri.getFilename()));
      Files.move(written.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
    } catch (IOException e) {
      throw new ResioXcp(ResioXcp.WRITE_RESOURCE_FAILED, e);
    }
    return addEntry(folder, ri, file, existing);
  }

  private ResourceInfo checkName(Project folder, ResourceInfo ri, boolean overwrite) throws ResioXcp {
    ResourceInfo byId = folder.getResourceInfo(ri.getResourceId());
    ResourceInfo byName = folder.getResourceInfoByName(ri.getResourceName());
    if (byName != null && byName != byId) {
      if (!overwrite || ProjectManager.isFolder(byName))
        throw new ResioXcp(ResioXcp.DUPLICATE_RESOURCE_NAME, byName.getResourceId().toString());
      if (byId != null)
        removeEntry(folder, byId);
      return byName;
    }
    return byId;
  }

  private void removeEntry(Project folder, ResourceInfo old) throws ResioXcp {
    File f = new File(folder.getDirectory(), old.getFilename());
    ProjectManager.deleteResourceInfoFromFolder(folder.getId(), old.getResourceId());
    ProjectManager.deleteResourceEntry(old.getResourceId());
    f.delete();
    fireResourceDeleted(folder.getId(), old.getResourceId());
  }

  private ResourceInfo addEntry(Project folder, ResourceInfo ri, File file, ResourceInfo replaced) throws ResioXcp {
    ri.setFilename(file.getName());
    ri.setResourceSize(file.length());
    if (ri.getTimeResourceAddedRef() == null)
      ri.setTimeResourceAddedRef(new ExtDate());
    ri.setTimeResourceModifiedRef(new ExtDate());
    ri.clearResourceRef();
    ProjectManager.addResourceInfoToFolder(folder.getId(), ri);
    ProjectManager.addResourceEntry(ri.getResourceId(), ri.getResourceName(), folder.getId());
    if (replaced == null)
      fireResourceAdded(folder.getId(), ri.getResourceId());
    else
      fireResourceReplaced(folder.getId(), ri.getResourceId());
    return cacheIds(ri, folder.getId());
  }

  private static void writeData(Object data, File to) throws IOException {
    if (data instanceof File) {
      Files.copy(((File) data).toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
    } else if (data instanceof URL) {
      try (InputStream in = ((URL) data).openStream()) {
        Files.copy(in, to.toPath(), StandardCopyOption.REPLACE_EXISTING);
      }
    } else {
      try (OutputStream out = new FileOutputStream(to)) {
        if (data instanceof byte[])
          out.write((byte[]) data);
        else
          new SerializingObjectFreezer(out).saveObjectAsNew(data);
      }
    }
  }

  /** The file holding a resource's data. */
  public File getResourceFile(ObjectId resourceId) throws ResioXcp {
    ObjectId folderId = ProjectManager.getFolderIdOfResource(resourceId);
    ResourceInfo ri = ProjectManager.getResourceInfo(resourceId);
    File f = new File(getFolderDirectory(folderId), ri.getFilename());
    if (!f.isFile())
      throw new ResioXcp(ResioXcp.FILE_DOES_NOT_EXIST, f.getPath());
    return f;
  }

  public byte[] readResourceBytes(ObjectId resourceId) throws ResioXcp {
    try {
      return Files.readAllBytes(getResourceFile(resourceId).toPath());
    } catch (IOException e) {
      throw new ResioXcp(ResioXcp.READ_RESOURCE_FAILED, e);
    }
  }

  /** Reads a resource stored as an object (such as a concept map). */
  public Object readResource(ObjectId resourceId) throws ResioXcp {
    try (ObjectInputStream in = ResourceServiceComm.resourceInput(new FileInputStream(getResourceFile(resourceId)))) {
      Object obj = in.readObject();
      if (obj instanceof Resource) {
        ResourceInfo ri = getResourceInfo(resourceId);
        ((Resource) obj).setResourceInfoRef(ri);
      }
      return obj;
    } catch (ResioXcp e) {
      throw e;
    } catch (Exception e) {
      throw new ResioXcp(ResioXcp.READ_RESOURCE_FAILED, e);
    }
  }

  public ProjectAclInfo getProjectAclInfo(ObjectId folderId) throws ResioXcp {
    return ProjectManager.getProject(folderId).getProjectAclInfo();
  }

  public void setProjectAclInfo(ObjectId folderId, ProjectAclInfo aclInfo) throws ResioXcp {
    Project p = ProjectManager.getProject(folderId);
    p.setProjectAclInfo(aclInfo);
    ProjectManager.saveProject(p);
  }

  // ---------------------------------------------------------------- locks

  /** Locks a resource for its holder; RESOURCE_ALREADY_LOCKED when another holds it. */
  public LockToken lockResource(ObjectId resourceId, ObjectId holderId) throws ResioXcp {
    ProjectManager.getResourceInfo(resourceId);
    synchronized (_locks) {
      LockToken held = (LockToken) _locks.get(resourceId);
      if (held != null && !held.getHolderId().equals(holderId))
        throw new ResioXcp(ResioXcp.RESOURCE_ALREADY_LOCKED, resourceId.toString());
      LockToken token = new LockToken(_serverId, resourceId, holderId);
      _locks.put(resourceId, token);
      return token;
    }
  }

  /** Gives a lock to another holder (such as a collaboration service). */
  public LockToken transferLock(LockToken token, ObjectId newHolderId) throws ResioXcp {
    synchronized (_locks) {
      if (!token.equals(_locks.get(token.getResourceId())))
        throw new ResioXcp(ResioXcp.INVALID_TOKEN, token.getResourceId().toString());
      LockToken moved = new LockToken(_serverId, token.getResourceId(), newHolderId);
      _locks.put(token.getResourceId(), moved);
      return moved;
    }
  }

  public void unlockResource(LockToken token) {
    synchronized (_locks) {
      if (token.equals(_locks.get(token.getResourceId())))
        _locks.remove(token.getResourceId());
    }
  }

  /** The token of the lock on a resource, or null. */
  public LockToken getLock(ObjectId resourceId) {
    return (LockToken) _locks.get(resourceId);
  }

  // ---------------------------------------------------------------- listeners

  public void addServerListener(CMapServerListener l) {
    _listeners.addElement(l);
  }

  public void removeServerListener(CMapServerListener l) {
    _listeners.removeElement(l);
  }

  private void fireResourceAdded(ObjectId folderId, ObjectId resourceId) {
    for (Object l : _listeners.toArray())
      ((CMapServerListener) l).resourceAdded(folderId, folderId, resourceId, new Hashtable());
  }

  private void fireResourceDeleted(ObjectId folderId, ObjectId resourceId) {
    for (Object l : _listeners.toArray())
      ((CMapServerListener) l).resourceDeleted(folderId, folderId, resourceId, new Hashtable());
  }

  private void fireResourceReplaced(ObjectId folderId, ObjectId resourceId) {
    for (Object l : _listeners.toArray())
      ((CMapServerListener) l).resourceReplaced(folderId, folderId, resourceId, new Hashtable());
  }

  private ResourceInfo cacheIds(ResourceInfo ri, ObjectId folderId) {
    ri.cacheServerId(_serverId);
    if (folderId != null)
      ri.cacheProjectId(folderId);
    return ri;
  }

  /** A file name for a resource name: separators and other unsafe characters become '_'. */
  static String fileName(String name) {
    String f = name.replaceAll("[/\\\\:*?\"<>|\\x00-\\x1f]", "_");
    return f.equals(".") || f.equals("..") ? f.replace('.', '_') : f;
  }

  // ---------------------------------------------------------------- the map server

  /**
   * Hosts the services on server.port and registers this place's ServerInfo for each service
   * that has a service type. In server.connection.mode "pki" connections are TLS with the key
   * store of the PKI settings (PKIParams) and need a client certificate issued by its CA; in "ssl"
   * they are TLS with the JDK's default key store (javax.net.ssl.keyStore).
   */
  public synchronized void startServices() throws ResioXcp {
    for (String key : PROPERTY_KEYS)
      if (getSetting(key) != null)
        System.setProperty(key, getSetting(key));
    Authentication.init();
    int port = Integer.parseInt(getSetting(Config.SERVER_PORT_KEY));
    _host = new ServiceHost(port, intSetting(Config.SERVER_SOCKET_BACKLOG, 47),
                            intSetting(Config.CONCURRENT_CLIENT_LIMIT, 30), intSetting(Config.REQUEST_READ_TIMEOUT, 30000));
    for (String className : SERVICES)
      _host.addService(className);
    try {
      String mode = getSetting(Config.SERVER_CONNECTION_MODE_KEY);
      if (Config.PKI_CONN_MODE.equals(mode))
        _host.setSSLSocketFactory(new AuthenticatedSocketFactory(PKIParams.getPKIParams(_settings)), true);
      else if (Config.SSL_CONN_MODE.equals(mode))
        _host.setSSLSocketFactory((SSLSocketFactory) SSLSocketFactory.getDefault(), false);
      String bind = getSetting("server.bind.address");
      _host.start(bind == null ? null : InetAddress.getByName(bind));
    } catch (Exception e) {
      throw new ResioXcp(ResioXcp.START_SOCKET_LISTENER_FAILED, e);
    }
    for (Enumeration e = _host.getServices(); e.hasMoreElements();) {
      Service s = (Service) e.nextElement();
      if (s.getServiceType() != null)
        ServerRegistrar.register(createServerInfo(s));
    }
  }

  public ServiceHost getServiceHost() {
    return _host;
  }

  public synchronized void stopServices() {
    if (_host == null)
      return;
    for (Enumeration e = _host.getServices(); e.hasMoreElements();) {
      Service s = (Service) e.nextElement();
      if (s.getServiceType() != null)
        ServerRegistrar.unregister(createServerInfo(s));
    }
    _host.stop();
    _host = null;
  }

  /** The description of this place for one of its services, as pings return it. */
  public ServerInfo createServerInfo(Service service) {
    Hashtable attributes = new Hashtable();
    if (service.getAttributes() != null)
      attributes.putAll(service.getAttributes());
    attributes.put("webserverPortNumber", getSetting(Config.WEBSERVER_PORT_KEY));
    String mode = getSetting(Config.SERVER_CONNECTION_MODE_KEY);
    attributes.put("serverConnectionMode", mode == null ? Config.NORMAL_CONN_MODE : mode);
    String host = getSetting(Config.SERVER_HOSTNAME_KEY);
    if (host == null) {
      try {
        host = InetAddress.getLocalHost().getHostName();
      } catch (IOException e) {
        host = getServerIPAddr();
      }
    }
    return new ServerInfo(_serverId.toString(), getServerName(), getServerIPAddr(), host,
                          _host.getPort(), _serverId.toString(), new Vector(), service.getServiceType(), attributes);
  }

  private int intSetting(String key, int dflt) {
    try {
      return Integer.parseInt(getSetting(key));
    } catch (Exception e) {
      return dflt;
    }
  }

  /** The map server: ./run server [dir] runs it on dir/serverconfig.txt. */
  public static void main(String[] args) throws Exception {
    CMapServerSettings settings = new CMapServerSettings();
    PrivServer server = new PrivServer(settings, settings.getWorkingDirectory(), true);
    server.startServices();
    Runtime.getRuntime().addShutdownHook(new Thread(server::stopServices));
    System.out.println("Map server " + server.getServerName() + " (" + server.getServerId() + ") on port "
                       + server.getServiceHost().getPort() + ", root folder " + server.getRootDirectory());
    Thread.currentThread().join();
  }

  private static PrivServer _privServer;

  private final AppSettings _settings;
  private final String _workingDirectory;
  private final boolean _remote;
  private final ObjectId _serverId;
  private final File _rootDir;
  private final Hashtable _locks = new Hashtable();
  private final Vector _listeners = new Vector();
  private ServiceHost _host;
}
