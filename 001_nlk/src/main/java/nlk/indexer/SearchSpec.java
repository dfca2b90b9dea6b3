package nlk.indexer;

import java.util.Vector;

/**
 * What a search covers: with restrictSelected, only the places whose server ids are in
 * restrictedLocations.
 */
public class SearchSpec {

  public boolean restrictSelected = false;

  public Vector restrictedLocations = new Vector();
}
