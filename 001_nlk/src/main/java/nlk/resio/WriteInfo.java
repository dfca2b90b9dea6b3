package nlk.resio;

import java.io.File;

/**
 * Where writes keep their temporary files.
 */
public class WriteInfo {

  /** The directory for temporary files of writes: null, the system's default (nothing sets another). */
  public static File getRootScratchDirectory() {
    return null;
  }
}
