package nlk.resio;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;

import nlk.base.ObjectId;
import nlk.base.Resource;
import nlk.base.ResourceInfo;
import nlk.base.SerializingObjectFreezer;
import nlk.exception.resio.ResioXcp;
import nlk.util.TextUtils;

/**
 * Sends data as the named part to one server under a single write token and content type.
 */
public class ClientWriter {

  /** This class provides methods for writing resources to a remote
      server via the resource io subsystem.
  */

  public ClientWriter(WriteToken wt, ObjectId serverId, String partName, String contentType, ResourceInfo ri) {
    _writeToken = wt;
    _resourceInfo = ri;
    _serverId = serverId;
    _partName = partName;
    _contentType = contentType;
  }

  /** Writes a byte array to the resource associated with this
   * ClientWriter instance and the token specified in the
   * constructor.
   */
  public void writeResourceBytes(byte [] bytes, int offset, int len) throws IOException, ResioXcp {
    try {
      // A whole array is sent without copying. Otherwise only len bytes from offset are copied,
      // e.g. 100 bytes of a 524288-byte buffer.
      if (offset == 0 && len == bytes.length) {
        // This means you entered fully populated bytes array
        ResourceServiceComm.writePart(_serverId, _writeToken, _partName, _contentType, bytes);
      }
      else {
        // This means the input array isn't fully populated
        // with the the thing you want to write
        byte [] partBytes = new byte [len];
        System.arraycopy(bytes, offset, partBytes, 0, len);
        ResourceServiceComm.writePart(_serverId, _writeToken, _partName, _contentType, partBytes);
      }
    } catch (Throwable e) {
      // Any Throwable, Errors included, comes out as ResioXcp.
      throw new ResioXcp(e);
    }
  }
  /** Writes the contents of a URL.  This is useful if you know the
      URL of the data you want to write. */
  public void writeResource(URL url) throws ResioXcp {
     String prefix = "ClientWriter::writeResource: ";
     BufferedInputStream inStream = null;
     try {
       inStream = new BufferedInputStream(url.openStream());
     }
     catch (IOException e) {
       System.out.println(prefix + "Could not create a BufferedInputStream for url " +
                          TextUtils.quote(url.toString()));
       e.printStackTrace();
       throw new ResioXcp(41, url.toString());
     }

     // The buffer holds 512 KiB. Each read is sent as its own writePart call with the same part
     // name.
     byte [] buffer = new byte[524288];
     int bufferLen = buffer.length;
     try {
       int byteCt = 0;
       while ((byteCt=inStream.read(buffer, 0, bufferLen)) >= 0) {
         System.out.println(prefix + "writing " + byteCt + " bytes.");
         writeResourceBytes(buffer, 0, byteCt);
       } // end while
     }  catch (Throwable e) {
       throw new ResioXcp(e);
     }
     finally {
       // Close failures are ignored so that an earlier exception is the one reported.
       try {if (inStream != null) inStream.close();} catch (Exception e) {}
       inStream = null;
     }
  }
  /** Writes the contents of the file at the given absolute path. */
  public void writeResource(String filePath) throws ResioXcp {
    URL url = null;
    try {
      url =  new URL("file:///" + filePath);
    }
    catch (Throwable e) {
      // A malformed path gives ResioXcp 41 with the path.
      throw new ResioXcp(41, filePath);
    }
   writeResource(url);
  }

  /** Writes a Resource subclass instance to a project.
   *  Note: If the Resource to be written is too large, it will be written
   *  via slowWriteResource(Resource) rather than writeResourceBytes(byte[], int, int).
   */
  public void writeResource(Resource resource) throws IOException, ResioXcp {

    String prefix = "ClientWriter::writeResource: ";

    // The ResourceInfo is attached before serializing, so it travels inside the written bytes.
    resource.setResourceInfoRef(_resourceInfo);
    try {
      // 40960 is only the starting capacity, and the stream grows as needed.
      ByteArrayOutputStream baos = new ByteArrayOutputStream(BAOS_BLOCK_SIZE);
      SerializingObjectFreezer freezer = new SerializingObjectFreezer(baos);
      freezer.saveObjectAsNew(resource);     // ByteArrayOutputStream is now complete
      byte[] objBytes = baos.toByteArray();  // convert to byte array for output

      writeResourceBytes(objBytes, 0, objBytes.length);
    }
    catch (Throwable e) {
      // writeResourceBytes wraps its own failures in ResioXcp, so only an OutOfMemoryError from
      // serializing or toByteArray reaches the disk fallback. Anything else gives ResioXcp 36.
      if (e instanceof OutOfMemoryError) {
        slowWriteResource(resource);
      } else {
        e.printStackTrace();
        throw new ResioXcp(36, _resourceInfo.getResourceName());
      }
    }
  }

  /** Writes a Resource subclass instance to a project by first
      serializing it to a temporary file on disk and then writing
      that file via writeResource(String).
  **/
  public void slowWriteResource(Resource resource) throws IOException, ResioXcp {

    String prefix = "ClientWriter::slowWriteResource: ";
    File f = null;
    File rootScratchDir = WriteInfo.getRootScratchDirectory();
    String tdir = null;
    // The temp file goes in the scratch directory when one is set, else in the default temp
    // directory.
    if (rootScratchDir != null)
      f = File.createTempFile("cmap", ".tmp", rootScratchDir);
    else
      f = File.createTempFile("cmap", ".tmp");

    tdir = f.getAbsolutePath();
    try {
      resource.setResourceInfoRef(_resourceInfo);
      SerializingObjectFreezer freezer = new SerializingObjectFreezer(new FileOutputStream(f));
      freezer.saveObjectAsNew(resource);     // Temp file now complete
      if (f.exists()) {
        System.out.println(prefix + "Apparently the file '" + tdir + "' exists. We'll try to call writeResource to write it.");
        writeResource(tdir);
      } else {
        System.out.println(prefix + "\007Apparently the file '" + tdir + "' doesn't exist!");
      }
    } catch (Throwable e) {
      e.printStackTrace();
      // A ResioXcp from writeResource passes through unchanged. Other failures become ResioXcp 36.
      if (e instanceof ResioXcp) throw (ResioXcp) e;
      throw new ResioXcp(36, _resourceInfo.getResourceName());
    } finally {
      // The temp file is deleted on every path, whether the write succeeds or fails.
      f.delete();
    }
  }

  private WriteToken _writeToken;
  private ResourceInfo _resourceInfo;
  private static int BAOS_BLOCK_SIZE = 40960;
  private ObjectId _serverId;
  private String _partName;
  private String _contentType;
  private static final long serialVersionUID = 2762890250387031378L;
}
