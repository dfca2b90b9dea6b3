package nlk.util.resourceChoosers;

import nlk.base.PlaceInfo;
import nlk.base.ResourceInfo;

/** A folder or resource of a place, or a place itself (its root folder). */
public class ViewEntry extends FolderEntry {

  /** ri carries the server id of its place (cacheServerId). */
  public ViewEntry(ResourceInfo ri) {
    _resourceInfo = ri;
  }

  /** A place: its root folder. */
  public ViewEntry(PlaceInfo placeInfo) {
    this(placeInfo.getResourceInfo());
  }

  public ResourceInfo getResourceInfo() {
    return _resourceInfo;
  }

  public boolean isDir() {
    return _resourceInfo.getResourceMIMETypeRef().getMajorType().equals("x-nlk-project");
  }

  public String getName() {
    return _resourceInfo.getResourceName();
  }

  public String toString() {
    return getName();
  }

  /** The path, below the folder first chosen, of the folder that holds this entry ("" for that folder). */
  public String _relpath;

  private final ResourceInfo _resourceInfo;
}
