package nlk.base;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Vector;

/**
 * A folder of a place: its own ResourceInfo, its parent folder's id and the ResourceInfos of the
 * resources and folders it holds, and its accounts and permissions. It is kept in the index file of its directory.
 */
public class Project implements Serializable {

  private static final long serialVersionUID = 5170954519727343186L;

  /** The index file in each folder's directory. */
  public static final String INDEX_FILE_NAME = ".projectIdx";

  public Project(ResourceInfo folderInfo, ObjectId parentId, File directory) {
    _folderInfo = folderInfo;
    _parentId = parentId;
    _directory = directory;
  }

  public ObjectId getId() {
    return _folderInfo.getResourceId();
  }

  public ResourceInfo getResourceInfo() {
    return _folderInfo;
  }

  /** The id of the folder holding this one, null for the root folder. */
  public ObjectId getParentId() {
    return _parentId;
  }

  /** The folder's accounts and permissions; a new folder gets the default ones. */
  public synchronized ProjectAclInfo getProjectAclInfo() {
    if (_aclInfo == null)
      _aclInfo = ProjectAclInfo.createDefaultProjectAclInfo();
    return _aclInfo;
  }

  public synchronized void setProjectAclInfo(ProjectAclInfo aclInfo) {
    _aclInfo = aclInfo;
  }

  /** What authenticates the folder's accounts: its ProjectAclInfo holds their passwords. */
  public ProjectAclInfo getProjectAuthenticator() {
    return getProjectAclInfo();
  }

  public ProjectACL getNewProjectACLRef() {
    return getProjectAclInfo().toProjectACL();
  }

  public File getDirectory() {
    return _directory;
  }

  public synchronized Vector getContents() {
    return new Vector(_contents);
  }

  public synchronized ResourceInfo getResourceInfo(ObjectId resourceId) {
    for (int i = 0; i < _contents.size(); i++) {
      ResourceInfo ri = (ResourceInfo) _contents.elementAt(i);
      if (ri.getResourceId().equals(resourceId))
        return ri;
    }
    return null;
  }

  /** The entry with that name, compared without regard to case. */
  public synchronized ResourceInfo getResourceInfoByName(String name) {
    for (int i = 0; i < _contents.size(); i++) {
      ResourceInfo ri = (ResourceInfo) _contents.elementAt(i);
      if (ri.getResourceName().equalsIgnoreCase(name))
        return ri;
    }
    return null;
  }

  /** Adds the entry, or replaces the one with the same id. */
  public synchronized void putResourceInfo(ResourceInfo ri) {
    removeResourceInfo(ri.getResourceId());
    _contents.addElement(ri);
  }

  public synchronized ResourceInfo removeResourceInfo(ObjectId resourceId) {
    ResourceInfo ri = getResourceInfo(resourceId);
    if (ri != null)
      _contents.removeElement(ri);
    return ri;
  }

  /** Writes the index file of the folder's directory. */
  public synchronized void save() throws IOException {
    File tmp = new File(_directory, INDEX_FILE_NAME + ".tmp");
    try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(tmp))) {
      out.writeObject(this);
    }
    Files.move(tmp.toPath(), new File(_directory, INDEX_FILE_NAME).toPath(), StandardCopyOption.REPLACE_EXISTING);
  }

  /** Reads the index file of a directory; null when it has none. */
  public static Project load(File directory) throws IOException, ClassNotFoundException {
    File idx = new File(directory, INDEX_FILE_NAME);
    if (!idx.isFile())
      return null;
    try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(idx))) {
      Project p = (Project) in.readObject();
      p._directory = directory;
      return p;
    }
  }

  private ResourceInfo _folderInfo;
  private ObjectId _parentId;
  private Vector _contents = new Vector();
  private ProjectAclInfo _aclInfo;
  private transient File _directory;
}
