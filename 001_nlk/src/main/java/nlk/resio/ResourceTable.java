package nlk.resio;

import java.util.Hashtable;

/**
 * The resources of a place by id (ObjectId to ResourceInfo), as handed to
 * CMapServerListener.reindexingComplete.
 */
public class ResourceTable extends Hashtable {

  private static final long serialVersionUID = 2202357964372815309L;
}
