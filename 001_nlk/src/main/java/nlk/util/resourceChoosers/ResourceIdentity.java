package nlk.util.resourceChoosers;

import java.io.File;
import java.net.URL;

import nlk.base.ResourceInfo;
import nlk.base.ResourceLink;

/**
 * One thing chosen in the add dialog: a file of the computer (_url and its _resourceInfo), a
 * folder or resource of a place (_resourceInfo with its server id) or a link (_resourceLink), with
 * the key of the resource group it joins.
 */
public class ResourceIdentity {

  public ResourceIdentity(URL url, ResourceInfo ri, ResourceLink link, String groupKey) {
    _url = url;
    _resourceInfo = ri;
    _resourceLink = link;
    _groupKey = groupKey;
  }

  /** The label, after the path below the folder first chosen, or the link's name. */
  public String toString() {
    if (_label == null)
      return (_resourceLink != null) ? _resourceLink.getResourceName() : "";
    return (_relPath == null || _relPath.length() == 0) ? _label : _relPath.substring(1) + File.separator + _label;
  }

  public URL _url;
  public ResourceInfo _resourceInfo;
  public ResourceLink _resourceLink;
  public String _groupKey;
  /** The name shown, with the path of its folder when that lies outside the folder added to. */
  public String _label;
  /** As FileSystemEntry.getRelativePath and ViewEntry._relpath. */
  public String _relPath;
  /** The address a web-address (text/x-url) resource stands for. */
  public String _urlString;
  /** When set, a shortcut to the file at _url is saved instead of a copy of it. */
  public boolean _linkToExternalFile;
}
