package nlk.resio;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import nlk.base.ExtDate;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.Project;
import nlk.base.ResourceInfo;
import nlk.exception.resio.ResioXcp;

/**
 * The folders (projects) of the place: each folder is a directory under the root folder, with
 * an index file holding its Project. All folders are read at init; a table maps every resource
 * id to the id of the folder that holds it.
 */
public class ProjectManager {

  /** The MIME type of folders. */
  public static final MIMEType FOLDER_MIME_TYPE = new MIMEType("x-nlk-project", "x-nlk-folder");

  /** Opens (or creates) the root folder and reads every folder under it. */
  public static synchronized void init(File rootDir) throws ResioXcp {
    _projects.clear();
    _resourceEntries.clear();
    if (!rootDir.exists() && !rootDir.mkdirs())
      throw new ResioXcp(ResioXcp.CREATE_ROOT_FOLDER_FAILED, rootDir.getPath());
    if (!rootDir.isDirectory())
      throw new ResioXcp(ResioXcp.NOT_A_DIRECTORY, rootDir.getPath());
    Project root = loadProject(rootDir);
    if (root == null) {
      ResourceInfo ri = new ResourceInfo(rootDir.getName(), "", "", "", FOLDER_MIME_TYPE);
      ri.setTimeResourceAddedRef(new ExtDate());
      root = new Project(ri, null, rootDir);
      saveProject(root);
    }
    _rootId = root.getId();
    register(root);
  }

  private static void register(Project p) throws ResioXcp {
    _projects.put(p.getId(), p);
    for (Enumeration e = p.getContents().elements(); e.hasMoreElements();) {
      ResourceInfo ri = (ResourceInfo) e.nextElement();
      _resourceEntries.put(ri.getResourceId(), p.getId());
      if (isFolder(ri)) {
        Project child = loadProject(new File(p.getDirectory(), ri.getFilename()));
        if (child != null)
          register(child);
      }
    }
  }

  private static Project loadProject(File dir) throws ResioXcp {
    try {
      return Project.load(dir);
    } catch (Exception e) {
      throw new ResioXcp(ResioXcp.READ_PROJECT_IDX_FAILED, e);
    }
  }

  static void saveProject(Project p) throws ResioXcp {
    try {
      p.save();
    } catch (Exception e) {
      throw new ResioXcp(ResioXcp.PROJECT_IDX_WRITE_FAILED, e);
    }
  }

  public static boolean isFolder(ResourceInfo ri) {
    return ri.getResourceMIMETypeRef().getMajorType().equals("x-nlk-project");
  }

  public static ObjectId getRootFolderId() {
    return _rootId;
  }

  public static synchronized Project getProject(ObjectId folderId) throws ResioXcp {
    Project p = folderId == null ? null : (Project) _projects.get(folderId);
    if (p == null)
      throw new ResioXcp(ResioXcp.FOLDER_ID_NOT_FOUND, String.valueOf(folderId));
    return p;
  }

  /** The id of the folder holding a folder or resource; null for the root folder. */
  public static synchronized ObjectId getParentId(ObjectId id) throws ResioXcp {
    if (_projects.containsKey(id))
      return getProject(id).getParentId();
    return getFolderIdOfResource(id);
  }

  public static synchronized ObjectId getFolderIdOfResource(ObjectId resourceId) throws ResioXcp {
    ObjectId fid = (ObjectId) _resourceEntries.get(resourceId);
    if (fid == null)
      throw new ResioXcp(ResioXcp.RESOURCE_ID_NOT_FOUND, String.valueOf(resourceId));
    return fid;
  }

  /** Adds (or replaces) an entry in a folder's index and saves it. */
  public static synchronized void addResourceInfoToFolder(ObjectId folderId, ResourceInfo ri) throws ResioXcp {
    Project p = getProject(folderId);
    p.putResourceInfo(ri);
    saveProject(p);
  }

  public static synchronized void deleteResourceInfoFromFolder(ObjectId folderId, ObjectId resourceId) throws ResioXcp {
    Project p = getProject(folderId);
    p.removeResourceInfo(resourceId);
    saveProject(p);
  }

  /** Records which folder holds a resource. */
  public static synchronized void addResourceEntry(ObjectId resourceId, String name, ObjectId folderId) throws ResioXcp {
    getProject(folderId);
    _resourceEntries.put(resourceId, folderId);
  }

  public static synchronized void deleteResourceEntry(ObjectId resourceId) throws ResioXcp {
    _resourceEntries.remove(resourceId);
  }

  /** Adds a new folder's Project under its parent (its directory must exist). */
  static synchronized void addProject(Project p) throws ResioXcp {
    saveProject(p);
    _projects.put(p.getId(), p);
    addResourceInfoToFolder(p.getParentId(), p.getResourceInfo());
    addResourceEntry(p.getId(), p.getResourceInfo().getResourceName(), p.getParentId());
  }

  /** The ResourceInfo of a folder or resource. */
  public static synchronized ResourceInfo getResourceInfo(ObjectId id) throws ResioXcp {
    if (id.equals(_rootId))
      return getProject(id).getResourceInfo();
    ResourceInfo ri = getProject(getFolderIdOfResource(id)).getResourceInfo(id);
    if (ri == null)
      throw new ResioXcp(ResioXcp.RESOURCE_ID_NOT_FOUND, id.toString());
    return ri;
  }

  /**
   * The ResourceInfos from the first folder below the root down to the folder or resource itself;
   * empty for the root folder.
   */
  public static synchronized Vector getResourceInfoPathToResource(ObjectId id) throws ResioXcp {
    Vector path = new Vector();
    while (!id.equals(_rootId)) {
      path.insertElementAt(getResourceInfo(id), 0);
      id = getParentId(id);
    }
    return path;
  }

  private static final Hashtable _projects = new Hashtable();
  private static final Hashtable _resourceEntries = new Hashtable();
  private static ObjectId _rootId;
}
