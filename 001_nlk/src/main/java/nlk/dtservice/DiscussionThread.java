package nlk.dtservice;

import java.io.Serializable;

import nlk.base.ResourceInfo;

/**
 * A discussion thread: the resource that its messages are kept under.
 */
public class DiscussionThread implements Serializable {
  private static final long serialVersionUID = 1L;

  private ResourceInfo _resourceInfo;

  public DiscussionThread(ResourceInfo resourceInfo) {
    _resourceInfo = resourceInfo;
  }

  public ResourceInfo getResourceInfo() {
    return _resourceInfo;
  }
}
