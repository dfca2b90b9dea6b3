package nlk.indexer;

/**
 * The index at a path could not be read; CMIndex.init rebuilds it.
 */
public class IndexCorruptEvt extends Exception {

  public IndexCorruptEvt(String indexPath) {
    super("The index at " + indexPath + " could not be read");
  }
}
