package nlk.util.resourceChoosers;

import nlk.base.ResourceLink;

/** A link to a resource of a place, such as one already attached to a concept. */
public class LinkEntry extends FolderEntry {

  /** groupKey: the resource group the link belongs to, or null to take the one of its type. */
  public LinkEntry(ResourceLink link, String groupKey) {
    _link = link;
    _groupKey = groupKey;
  }

  public ResourceLink getResourceLink() {
    return _link;
  }

  public String getResourceGroupKey() {
    return _groupKey;
  }

  private final ResourceLink _link;
  private final String _groupKey;
}
