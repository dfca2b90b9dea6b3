package nlk.base;

/**
 * An entity stored on its own in a place (a map, for example). Its ResourceInfo, which the place
 * keeps apart from it, is held in memory only.
 */
public class Resource extends Entity
{
    protected transient ResourceInfo _resourceInfo;

    private static final long serialVersionUID = -6205742930866138440L;

    public Resource(int numUserKeys)
    {
        super(numUserKeys);
    }

    public Resource(ObjectId id, int numUserKeys)
    {
        super(id, numUserKeys);
    }

    public ResourceInfo getResourceInfoRef()
    {
        return _resourceInfo;
    }

    public void setResourceInfoRef(ResourceInfo resourceInfo)
    {
        _resourceInfo = resourceInfo;
    }
}
