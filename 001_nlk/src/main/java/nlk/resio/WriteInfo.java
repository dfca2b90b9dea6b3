package nlk.resio;

import java.io.File;

/**
 * Where writes keep their temporary files.
 */
public class WriteInfo {

  /** The directory for temporary files of writes, or null for the system's default. */
  public static File getRootScratchDirectory() {
    return _scratchDir;
  }

  public static void setRootScratchDirectory(File dir) {
    _scratchDir = dir;
  }

  private static File _scratchDir;
}
