package nlk.util.resourceChoosers;

import java.io.File;

import nlk.base.ExtImageIcon;

/** A file or folder of the computer. */
public class FileSystemEntry extends FolderEntry {

  /** relPath: the path, below the folder first chosen, of the folder that holds the file ("" for that folder). */
  public FileSystemEntry(File file, ExtImageIcon icon, String relPath) {
    _file = file;
    _relPath = relPath;
  }

  public boolean isDir() {
    return _file.isDirectory();
  }

  public File getFileRepresentation() {
    return _file;
  }

  public String getRelativePath() {
    return _relPath;
  }

  private final File _file;
  private final String _relPath;
}
