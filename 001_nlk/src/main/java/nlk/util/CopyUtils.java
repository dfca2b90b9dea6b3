package nlk.util;

import nlk.base.ResourceInfo;

/** Helpers for copying resources between folders and places. */
public class CopyUtils {

  /**
   * The info of a copy of a resource: a new id, the same name, file name, description, owner,
   * creator, type and keywords, and no folder or place yet.
   */
  public static ResourceInfo cloneResourceInfoForCopy(ResourceInfo ri) {
    ResourceInfo copy = new ResourceInfo(ri.getResourceName(), ri.getFilename(), ri.getResourceDescription(),
                                         ri.getResourceOwner(), ri.getResourceCreator(), ri.getResourceMIMETypeRef());
    copy.setKeywords(ri.getKeywords());
    return copy;
  }
}
