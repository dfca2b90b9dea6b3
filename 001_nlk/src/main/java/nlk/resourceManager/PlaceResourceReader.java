package nlk.resourceManager;

import edu.uwf.exception.GenericXcp;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.util.Hashtable;

import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReader;
import nlk.util.MIMETypeFileInfoMapper;

/**
 * Reads one resource of a place through the resource manager. The URL of a resource of the
 * local place is its file; a resource of a remote place is first read into a temporary file.
 */
class PlaceResourceReader implements ResourceReader {

  PlaceResourceReader(ResourceManagerMod rm, ObjectId serverId, ResourceInfo ri) {
    _rm = rm;
    _serverId = serverId;
    _ri = ri;
  }

  public ResourceInfo getResourceInfo() {
    return _ri;
  }

  public URL getURLToResource() throws GenericXcp {
    try {
      if (_rm.isLocal(_serverId))
        return _rm.getLocalResourceFile(_ri.getResourceId()).toURI().toURL();
      File tmp = File.createTempFile("resource", MIMETypeFileInfoMapper.getFileExtension(_ri.getResourceMIMETypeRef()));
      tmp.deleteOnExit();
      readResource(tmp.getPath());
      return tmp.toURI().toURL();
    }
    catch (IOException e) {
      throw new GenericXcp(e);
    }
  }

  public Object readResource() throws GenericXcp {
    return _rm.readResource(_serverId, _ri.getResourceId());
  }

  public void readResource(String filename) throws GenericXcp {
    try {
      Files.write(new File(filename).toPath(), _rm.readResourceBytes(_serverId, _ri.getResourceId()));
    }
    catch (IOException e) {
      throw new GenericXcp(e);
    }
  }

  /** The places here store each resource in one part. */
  public Hashtable getSecondaryResourceReaders() {
    return new Hashtable();
  }

  private final ResourceManagerMod _rm;
  private final ObjectId _serverId;
  private final ResourceInfo _ri;
}
