/*
 * Requests come in through requestToService as ResourceRequest objects. Each one is first checked
 * against the folder ACL for the account its function needs, then run by perform, mostly through
 * PrivServer. Failures go back to the client as the reply object and are not thrown. An upload
 * needs three calls in order. openWrite makes a temporary file in the target folder's directory
 * and records it under a new WriteToken in _writes, writePart appends bytes to that file, and
 * closeWrite drops the record, commits the file through PrivServer and deletes the temporary file.
 */
package nlk.resio;

import edu.uwf.server.Service;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.security.Principal;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Vector;

import nlk.acl.NewCmapACLManager;
import nlk.acl.directory.DirectoryXcp;
import nlk.acl.directory.SearchFilter;
import nlk.acl.directory.ldap.LDAPPrincipal;
import nlk.base.AcctPwdPrincipal;
import nlk.base.Authentication;
import nlk.base.ObjectId;
import nlk.base.Project;
import nlk.base.AccountManagerInfo;
import nlk.base.ProjectAclInfo;
import nlk.base.ResourceInfo;
import nlk.exception.resio.ResioXcp;
import nlk.serverManager.ServerListManager;

/**
 * The map server's service for the resources of its place: listings, folders, reading, writing
 * in parts under a WriteToken, and locks. Each request is a ResourceRequest; the reply is the
 * result or the ResioXcp. Its service type makes the place known as a map server.
 */
public class ResourceService extends Service {

  public static final String SERVICE_NAME = "ResourceService";

  public ResourceService() {
  }

  /**
   * A ResioXcp from the check or the call is returned as it is, and any other exception is turned
   * into one by convertToResio. This includes the ClassCastException thrown when data is not a
   * ResourceRequest.
   */
  public Serializable requestToService(Serializable data, boolean bSocketFromClient) {
    try {
      ResourceRequest req = (ResourceRequest) data;
      return perform(req.getFunction(), req.getArgs(), checkPermission(req));
    } catch (ResioXcp e) {
      return e;
    } catch (Exception e) {
      return ResioXcp.convertToResio(e);
    }
  }

  /**
   * Refuses a request (NO_VALID_ACCOUNT) unless one of its accounts has the permission its
   * function needs in the folder concerned, and returns that account's Principal.
   */
  private static Principal checkPermission(ResourceRequest req) throws ResioXcp {
    Serializable[] a = req.getArgs();
    // A request with no accounts is checked with an empty Vector, so only functions that need no
    // account can pass.
    Vector accounts = req.getAccounts() == null ? new Vector() : req.getAccounts();
    switch (req.getFunction()) {
      case "getFolderTOC":
        return NewCmapACLManager.checkPermission(accounts, "read", (ObjectId) a[0]);
      case "getResourceInfo":
      case "readResource":
        // These are checked in the folder that holds the resource, not in the resource's own id.
        return NewCmapACLManager.checkPermission(accounts, "read", folderOf((ObjectId) a[0]));
      case "createFolder":
        return NewCmapACLManager.checkPermission(accounts, "add_folder", (ObjectId) a[0]);
      case "openWrite":
        return NewCmapACLManager.checkPermission(accounts, "add_modify_delete_resources", (ObjectId) a[0]);
      case "lockResource":
        return NewCmapACLManager.checkPermission(accounts, "add_modify_delete_resources", folderOf((ObjectId) a[0]));
      case "getProjectAclInfo":
      case "setProjectAclInfo":
        return NewCmapACLManager.checkAdministrator(accounts, (ObjectId) a[0]);
      // Every other function, such as writePart, closeWrite, transferLock and unlockResource, is
      // not checked here and runs with a null principal.
      default:
        return null;
    }
  }

  /** The folder holding a resource or folder; the root folder for itself. */
  private static ObjectId folderOf(ObjectId id) throws ResioXcp {
    ObjectId parent = ProjectManager.getParentId(id);
    // A null parent marks the root folder, so the root is checked against its own ACL.
    return parent == null ? id : parent;
  }

  /** The creator of a new folder takes the place of "dummy_owner" in its ACL. */
  private static ResourceInfo setCreator(ResourceInfo folderInfo, Principal creator) throws ResioXcp {
    Project folder = ProjectManager.getProject(folderInfo.getResourceId());
    ProjectAclInfo pai = folder.getProjectAclInfo();
    // An account principal takes over the dummy owner's entry together with its password. An LDAP
    // principal gets the permissions removed from the dummy entry, or nothing if there was no such
    // entry. Any other principal, null included, leaves the ACL unchanged, but the folder is saved
    // all the same.
    if (creator instanceof AcctPwdPrincipal) {
      pai.replaceEntry(ProjectAclInfo.DUMMY_OWNER, creator.getName(), ((AcctPwdPrincipal) creator).getPassword());
    } else if (creator instanceof LDAPPrincipal) {
      Vector perms = pai.removeEntry(ProjectAclInfo.DUMMY_OWNER);
      if (perms != null)
        pai.addEntry(creator, perms);
    }
    folder.setProjectAclInfo(pai);
    ProjectManager.saveProject(folder);
    return folderInfo;
  }

  /** The folder's ACL for its administrators to edit, without passwords. */
  private static ProjectAclInfo getProjectAclInfo(ObjectId folderId) throws ResioXcp {
    // Passwords and permission keys are removed from the object that clone() returns, not from the
    // folder's own ACL object.
    ProjectAclInfo pai = (ProjectAclInfo) ProjectManager.getProject(folderId).getProjectAclInfo().clone();
    pai.cleansePasswords();
    pai.cleansePermissionsKeys(AUTH_MODE);
    return pai;
  }

  /** Takes over an edited ACL and its account managers; entries without a password keep theirs. */
  private static Boolean setProjectAclInfo(ObjectId folderId, ProjectAclInfo edited) throws ResioXcp {
    Project folder = ProjectManager.getProject(folderId);
    ProjectAclInfo pai = folder.getProjectAclInfo();
    // The merge runs on the stored ACL, so passwords that the edited copy lacks are kept from the
    // stored entries.
    pai.mergeAccountsAndPermissions(edited, AUTH_MODE);
    pai.setAccountManagerInfoTable(edited.getAccountManagerInfoTable());
    folder.setProjectAclInfo(pai);
    ProjectManager.saveProject(folder);
    return Boolean.TRUE;
  }

  /** The users and groups of the server's LDAP directory that match the filter. */
  private static Vector getPrincipals(SearchFilter filter) throws ResioXcp {
    try {
      return new Vector(Collections.list(Authentication.getPrincipals(filter, null, null)));
    } catch (DirectoryXcp e) {
      throw new ResioXcp(ResioXcp.DIRECTORY_LOOKUP_FAILED, e);
    }
  }

  /** The ACL exchange of clients that know Principal entries. */
  private static final int AUTH_MODE = 3;

  private Serializable perform(String function, Serializable[] a, Principal principal) throws ResioXcp {
    PrivServer server = PrivServer.getPrivServer();
    switch (function) {
      case "getRootFolderId":
        return server.getRootFolderId();
      case "getFolderTOC":
        return server.getFolderTOC((ObjectId) a[0]);
      case "getResourceInfo":
        return server.getResourceInfo((ObjectId) a[0]);
      case "createFolder":
        // The new folder is first created by PrivServer, then its ACL is given to the requesting
        // principal and saved.
        return setCreator(server.createFolder((ObjectId) a[0], (ResourceInfo) a[1]), principal);
      case "readResource":
        return server.readResourceBytes((ObjectId) a[0]);
      case "openWrite":
        return openWrite((ObjectId) a[0], (ResourceInfo) a[1], (Boolean) a[2]);
      case "writePart":
        // Only the token at a[0] and the bytes at a[3] are read here.
        writePart((WriteToken) a[0], (byte[]) a[3]);
        return Boolean.TRUE;
      case "closeWrite":
        return closeWrite((WriteToken) a[0]);
      case "lockResource":
        return server.lockResource((ObjectId) a[0], (ObjectId) a[1]);
      case "transferLock":
        return server.transferLock((LockToken) a[0], (ObjectId) a[1]);
      case "unlockResource":
        server.unlockResource((LockToken) a[0]);
        return Boolean.TRUE;
      case "getProjectAclInfo":
        return getProjectAclInfo((ObjectId) a[0]);
      case "setProjectAclInfo":
        return setProjectAclInfo((ObjectId) a[0], (ProjectAclInfo) a[1]);
      case "getAuthenticationModes":
        return Authentication.getModesAsString();
      case "getPrincipals":
        return getPrincipals((SearchFilter) a[0]);
      case "requestPasswordsViaEmail":
        return PasswordRequestor.requestPasswordsViaEmail((ObjectId) a[0], (AccountManagerInfo) a[1]);
      default:
        throw new ResioXcp(ResioXcp.NO_SUCH_FUNCTION, function);
    }
  }

  private WriteToken openWrite(ObjectId folderId, ResourceInfo ri, Boolean overwrite) throws ResioXcp {
    File dir = PrivServer.getPrivServer().getFolderDirectory(folderId);
    WriteToken token = new WriteToken();
    try {
      // The temporary file, named "write…part", lives in the target folder's directory until
      // closeWrite commits it.
      File tmp = File.createTempFile("write", ".part", dir);
      // The entry layout is [folderId, ResourceInfo, overwrite flag, temp file]. writePart and
      // closeWrite read it by these indexes.
      _writes.put(token, new Object[] {folderId, ri, overwrite, tmp});
    } catch (IOException e) {
      throw new ResioXcp(ResioXcp.COULD_NOT_CREATE_TMPFILE, e);
    }
    return token;
  }

  private void writePart(WriteToken token, byte[] bytes) throws ResioXcp {
    Object[] w = write(token);
    // The file is opened in append mode, so each part lands after the earlier ones. The stream is
    // closed again after every part.
    try (FileOutputStream out = new FileOutputStream((File) w[3], true)) {
      out.write(bytes);
    } catch (IOException e) {
      throw new ResioXcp(ResioXcp.WRITE_FAILED, e);
    }
  }

  private ResourceInfo closeWrite(WriteToken token) throws ResioXcp {
    Object[] w = write(token);
    // The entry is removed before the commit, so the token stops working even if the commit
    // throws. The finally block deletes the temporary file either way.
    _writes.remove(token);
    File tmp = (File) w[3];
    try {
      return PrivServer.getPrivServer().commitWrittenFile((ObjectId) w[0], (ResourceInfo) w[1], tmp,
                                                         ((Boolean) w[2]).booleanValue());
    } finally {
      tmp.delete();
    }
  }

  private Object[] write(WriteToken token) throws ResioXcp {
    Object[] w = (Object[]) _writes.get(token);
    // An unknown token, or one already used by closeWrite, is refused as INVALID_TOKEN.
    if (w == null)
      throw new ResioXcp(ResioXcp.INVALID_TOKEN, token.getTokenId().toString());
    return w;
  }

  public boolean initService() {
    // The service starts only when a PrivServer instance is available.
    return PrivServer.getPrivServer() != null;
  }

  public boolean okToStopService() {
    return true;
  }

  public void restartService() {
  }

  /**
   * This service type is what makes the place count as a map server.
   */
  public String getServiceType() {
    return ServerListManager.CMAP_SERVICE_TYPE;
  }

  public Hashtable getAttributes() {
    return null;
  }

  public String getServiceName() {
    return SERVICE_NAME;
  }

  /**
   * Open uploads, keyed by WriteToken, belong to this service instance. Hashtable synchronizes
   * each get, put and remove.
   */
  private final Hashtable _writes = new Hashtable();
}
