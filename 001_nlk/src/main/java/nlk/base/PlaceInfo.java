package nlk.base;

import java.io.Serializable;

/** What the client knows of a place: its root folder, with the place's server id cached in it. */
public class PlaceInfo implements Serializable
{
    private static final long serialVersionUID = -5021437829914617254L;

    public PlaceInfo(ResourceInfo rootFolderInfo)
    {
        if (null == rootFolderInfo)
            throw new NullPointerException("rootFolderInfo");
        _rootFolderInfo = rootFolderInfo;
    }

    /** The ResourceInfo of the place's root folder. */
    public ResourceInfo getResourceInfo()
    {
        return _rootFolderInfo;
    }

    private final ResourceInfo _rootFolderInfo;
}
