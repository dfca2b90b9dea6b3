package nlk.resourceViewers;

import core.base.Core;
import core.base.CoreWnd;

import nlk.base.ResourceInfo;

/** A window that shows one resource of a place. */
public class ResourceWnd extends CoreWnd {

  public ResourceWnd(Core core, String type) {
    super(core, type);
  }

  public ResourceInfo getResourceInfo() {
    return _resourceInfo;
  }

  public void setResourceInfo(ResourceInfo ri) {
    _resourceInfo = ri;
  }

  private ResourceInfo _resourceInfo;
}
