package nlk.resio;

import edu.uwf.io.CommHelper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

import nlk.acl.directory.SearchFilter;
import nlk.acl.gui.ACLDialog;
import nlk.acl.xml.XmlProfileHelper;
import nlk.base.AccountManagerInfo;
import nlk.base.ObjectId;
import nlk.base.ProjectAclInfo;
import nlk.base.Resource;
import nlk.base.ResourceInfo;
import nlk.exception.resio.ResioXcp;

/**
 * The client's calls to the resource service of a remote place (see ResourceService), by the
 * place's server id.
 */
public class ResourceServiceComm {

  public static ObjectId getRootFolderId(ObjectId serverId) throws ResioXcp {
    return (ObjectId) call(serverId, "getRootFolderId");
  }

  public static Vector getFolderTOC(ObjectId serverId, ObjectId folderId) throws ResioXcp {
    return (Vector) call(serverId, "getFolderTOC", folderId);
  }

  public static ResourceInfo getResourceInfo(ObjectId serverId, ObjectId resourceId) throws ResioXcp {
    return (ResourceInfo) call(serverId, "getResourceInfo", resourceId);
  }

  public static ResourceInfo createFolder(ObjectId serverId, ObjectId parentId, ResourceInfo folderInfo) throws ResioXcp {
    return (ResourceInfo) call(serverId, "createFolder", parentId, folderInfo);
  }

  public static byte[] readResourceBytes(ObjectId serverId, ObjectId resourceId) throws ResioXcp {
    return (byte[]) call(serverId, "readResource", resourceId);
  }

  /** A stream that reads only the classes a stored resource is made of, those of requests and replies. */
  static ObjectInputStream resourceInput(InputStream bytes) throws IOException {
    ObjectInputStream in = new ObjectInputStream(bytes);
    in.setObjectInputFilter(ObjectInputFilter.Config.createFilter(CommHelper.ALLOWED_CLASSES));
    return in;
  }

  /** Reads a resource stored as an object, such as a concept map. */
  public static Object readResource(ObjectId serverId, ObjectId resourceId) throws ResioXcp {
    byte[] bytes = readResourceBytes(serverId, resourceId);
    try (ObjectInputStream in = resourceInput(new ByteArrayInputStream(bytes))) {
      Object obj = in.readObject();
      if (obj instanceof Resource)
        ((Resource) obj).setResourceInfoRef(getResourceInfo(serverId, resourceId));
      return obj;
    } catch (ResioXcp e) {
      throw e;
    } catch (Exception e) {
      throw new ResioXcp(ResioXcp.READ_RESOURCE_FAILED, e);
    }
  }

  public static WriteToken openWrite(ObjectId serverId, ObjectId folderId, ResourceInfo ri, boolean overwrite)
      throws ResioXcp {
    return (WriteToken) call(serverId, "openWrite", folderId, ri, Boolean.valueOf(overwrite));
  }

  public static void writePart(ObjectId serverId, WriteToken token, String partName, String contentType, byte[] bytes)
      throws ResioXcp {
    call(serverId, "writePart", token, partName, contentType, bytes);
  }

  public static ResourceInfo closeWrite(ObjectId serverId, WriteToken token) throws ResioXcp {
    return (ResourceInfo) call(serverId, "closeWrite", token);
  }

  /**
   * Saves a resource into a folder of the place: data is a Resource (stored as an object), a URL
   * or the absolute path of a file; ClientWriter writes it in parts.
   */
  public static ResourceInfo saveResource(ObjectId serverId, ObjectId folderId, ResourceInfo ri, Object data,
                                          boolean overwrite) throws ResioXcp {
    WriteToken token = openWrite(serverId, folderId, ri, overwrite);
    ClientWriter writer = new ClientWriter(token, serverId, MAIN_PART, ri.getResourceMIMETypeRef().toString(), ri);
    try {
      if (data instanceof Resource)
        writer.writeResource((Resource) data);
      else if (data instanceof java.net.URL)
        writer.writeResource((java.net.URL) data);
      else
        writer.writeResource((String) data);
    } catch (ResioXcp e) {
      throw e;
    } catch (Exception e) {
      throw new ResioXcp(ResioXcp.WRITE_RESOURCE_FAILED, e);
    }
    return closeWrite(serverId, token);
  }

  public static LockToken lockResource(ObjectId serverId, ObjectId resourceId, ObjectId holderId) throws ResioXcp {
    return (LockToken) call(serverId, "lockResource", resourceId, holderId);
  }

  /** Gives a lock to another holder (such as a collaboration service). */
  public static LockToken transferLock(ObjectId serverId, LockToken token, ObjectId newHolderId) throws ResioXcp {
    return (LockToken) call(serverId, "transferLock", token, newHolderId);
  }

  public static void unlockResource(ObjectId serverId, LockToken token) throws ResioXcp {
    call(serverId, "unlockResource", token);
  }

  /** The folder's ACL, without passwords; for its administrators. */
  public static ProjectAclInfo getProjectAclInfo(ObjectId serverId, ObjectId folderId) throws ResioXcp {
    return (ProjectAclInfo) call(serverId, "getProjectAclInfo", folderId);
  }

  /** Stores an edited ACL of the folder; entries with an empty password keep theirs. */
  public static void setProjectAclInfo(ObjectId serverId, ObjectId folderId, ProjectAclInfo pai) throws ResioXcp {
    call(serverId, "setProjectAclInfo", folderId, pai);
  }

  /** The authentication modes of the place, such as "authentication.standard,authentication.ldap". */
  public static String getAuthenticationModes(ObjectId serverId) throws ResioXcp {
    return (String) call(serverId, "getAuthenticationModes");
  }

  /** The users and groups of the place's directory that match the filter. */
  public static Vector getPrincipals(ObjectId serverId, SearchFilter filter) throws ResioXcp {
    return (Vector) call(serverId, "getPrincipals", filter);
  }

  /** Asks the place to e-mail the accounts of a folder to its account managers that match acctMgrInfo. */
  public static Hashtable requestPasswordsViaEmail(ObjectId serverId, ObjectId folderId, AccountManagerInfo acctMgrInfo)
      throws ResioXcp {
    return (Hashtable) call(serverId, "requestPasswordsViaEmail", folderId, acctMgrInfo);
  }

  /**
   * Sends a request with the accounts the user gave for the place (see XmlProfileHelper); when the
   * place finds no valid account among them, the client asks the user for one and sends it again.
   */
  private static Object call(ObjectId serverId, String function, Serializable... args) throws ResioXcp {
    Object reply;
    ResourceRequest request = new ResourceRequest(function, args);
    request.setAccounts(XmlProfileHelper.getXmlProfileHelper(PrivServer.getWorkingDirectory()).getPrincipals(serverId));
    try {
      reply = RequestHandler.sendServerRequest(serverId, ResourceService.SERVICE_NAME, request);
    } catch (ResioXcp e) {
      throw e;
    } catch (Exception e) {
      throw new ResioXcp(ResioXcp.COMM_FAILURE, e);
    }
    if (reply instanceof ResioXcp && ((ResioXcp) reply).getCode() == ResioXcp.NO_VALID_ACCOUNT
        && ACLDialog.askAccount(serverId))
      return call(serverId, function, args);
    if (reply instanceof ResioXcp)
      throw (ResioXcp) reply;
    return reply;
  }

  /** The part name of a resource's data. */
  public static final String MAIN_PART = "main";
}
