package nlk.resio;

import edu.uwf.server.Service;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Hashtable;

import nlk.base.AccountManagerInfo;
import nlk.base.ObjectId;
import nlk.base.ProjectAclInfo;
import nlk.base.ResourceInfo;
import nlk.exception.resio.ResioXcp;

/**
 * The map server's service for the resources of its place: listings, folders, reading, writing
 * in parts under a WriteToken, and locks. Each request is a ResourceRequest; the reply is the
 * result or the ResioXcp. Its service type makes the place known as a map server.
 */
public class ResourceService extends Service {

  public static final String SERVICE_NAME = "ResourceService";

  public ResourceService() {
  }

  public Serializable requestToService(Serializable data, boolean bSocketFromClient) {
    try {
      ResourceRequest req = (ResourceRequest) data;
      return perform(req.getFunction(), req.getArgs());
    } catch (ResioXcp e) {
      return e;
    } catch (Exception e) {
      return ResioXcp.convertToResio(e);
    }
  }

  private Serializable perform(String function, Serializable[] a) throws ResioXcp {
    PrivServer server = PrivServer.getPrivServer();
    switch (function) {
      case "getRootFolderId":
        return server.getRootFolderId();
      case "getFolderTOC":
        return server.getFolderTOC((ObjectId) a[0]);
      case "getResourceInfo":
        return server.getResourceInfo((ObjectId) a[0]);
      case "createFolder":
        return server.createFolder((ObjectId) a[0], (ResourceInfo) a[1]);
      case "readResource":
        return server.readResourceBytes((ObjectId) a[0]);
      case "openWrite":
        return openWrite((ObjectId) a[0], (ResourceInfo) a[1], (Boolean) a[2]);
      case "writePart":
        writePart((WriteToken) a[0], (String) a[1], (byte[]) a[3]);
        return Boolean.TRUE;
      case "closeWrite":
        return closeWrite((WriteToken) a[0]);
      case "lockResource":
        return server.lockResource((ObjectId) a[0], (ObjectId) a[1]);
      case "unlockResource":
        server.unlockResource((LockToken) a[0]);
        return Boolean.TRUE;
      case "getProjectAclInfo":
        return server.getProjectAclInfo((ObjectId) a[0]);
      case "setProjectAclInfo":
        server.setProjectAclInfo((ObjectId) a[0], (ProjectAclInfo) a[1]);
        return Boolean.TRUE;
      case "requestPasswordsViaEmail":
        return PasswordRequestor.requestPasswordsViaEmail((ObjectId) a[0], (AccountManagerInfo) a[1]);
      default:
        throw new ResioXcp(ResioXcp.NO_SUCH_FUNCTION, function);
    }
  }

  private WriteToken openWrite(ObjectId folderId, ResourceInfo ri, Boolean overwrite) throws ResioXcp {
    File dir = PrivServer.getPrivServer().getFolderDirectory(folderId);
    WriteToken token = new WriteToken(PrivServer.getPrivServer().getServerId());
    try {
      File tmp = File.createTempFile("write", ".part", dir);
      _writes.put(token, new Object[] {folderId, ri, overwrite, tmp});
    } catch (IOException e) {
      throw new ResioXcp(ResioXcp.COULD_NOT_CREATE_TMPFILE, e);
    }
    return token;
  }

  private void writePart(WriteToken token, String partName, byte[] bytes) throws ResioXcp {
    Object[] w = write(token);
    try (FileOutputStream out = new FileOutputStream((File) w[3], true)) {
      out.write(bytes);
    } catch (IOException e) {
      throw new ResioXcp(ResioXcp.WRITE_FAILED, e);
    }
  }

  private ResourceInfo closeWrite(WriteToken token) throws ResioXcp {
    Object[] w = write(token);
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
    if (w == null)
      throw new ResioXcp(ResioXcp.INVALID_TOKEN, token.getTokenId().toString());
    return w;
  }

  public boolean initService() {
    return PrivServer.getPrivServer() != null;
  }

  public boolean okToStopService() {
    return true;
  }

  public void restartService() {
  }

  public String getServiceType() {
    return PrivServer.CMAP_SERVICE_TYPE;
  }

  public Hashtable getAttributes() {
    return null;
  }

  public String getServiceName() {
    return SERVICE_NAME;
  }

  private final Hashtable _writes = new Hashtable();
}
