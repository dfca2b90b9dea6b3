/*
 * Describes one link from a map to a resource of a place: the required reference to the target,
 * plus optional display and cached values. The constructor fills only the fields; updateHashtable
 * copies them into the entity's table, writing the target always and removing the key of each
 * optional field that is null. readFields reads all six back, turning a value of the wrong type
 * into IncompatibleVersionXcp and a missing target into EssentialFieldMissingXcp. Only the cached
 * name and MIME type can be changed after construction, and each change marks the link modified.
 */
package nlk.base;

import java.util.Vector;

import nlk.exception.EssentialFieldMissingXcp;
import nlk.exception.IncompatibleVersionXcp;

/**
 * A link from a map to a resource in a place: its reference, the label shown for it, a
 * description, and the name and type of the resource as last seen.
 */
public class ResourceLink extends Entity
{
    protected transient ResourceReference _target;

    protected transient String _resourceName;

    protected transient String _description;

    protected transient String _cachedResourceName;

    protected transient MIMEType _cachedMIMEType;

    /** The names of the folders from the place's root down to the resource. */
    protected transient ExtVector _path;

    private static final String TARGET_KEY = "_target";
    private static final String RESOURCE_NAME_KEY = "_resourceName";
    private static final String DESCRIPTION_KEY = "_description";
    private static final String CACHED_RESOURCE_NAME_KEY = "_cachedResourceName";
    private static final String CACHED_MIME_TYPE_KEY = "_cachedMIMEType";
    private static final String PATH_KEY = "_path";

    /**
     * One slot for each of the six table-backed fields above.
     */
    private static final int TRANSIENT_VARIABLE_COUNT = 6;

    private static final long serialVersionUID = 4069516405226739452L;

    public ResourceLink(ResourceReference target, String resourceName, String description,
                        String cachedResourceName, MIMEType cachedMIMEType, Vector path)
    {
        super(TRANSIENT_VARIABLE_COUNT);
        // The target is the one value every link must have; the label, description, cached values
        // and path may each be null.
        if (null == target)
            throw new NullPointerException("target");
        _target = target;
        _resourceName = resourceName;
        _description = description;
        _cachedResourceName = cachedResourceName;
        _cachedMIMEType = cachedMIMEType;
        // A null path stays null, so updateHashtable leaves the path key out.
        _path = (null == path) ? null : new ExtVector(path);
    }

    public ResourceReference getResourceReferenceRef()
    {
        return _target;
    }

    public String getResourceName()
    {
        return _resourceName;
    }

    public String getResourceDescription()
    {
        return _description;
    }

    public String getCachedResourceName()
    {
        return _cachedResourceName;
    }

    /**
     * Records the name the resource was last seen with; the label shown for the link, in
     * _resourceName, is left unchanged.
     */
    public void setCachedResourceName(String name)
    {
        _cachedResourceName = name;
        setModified();
    }

    public MIMEType getCachedResourceMIMEType()
    {
        return _cachedMIMEType;
    }

    public void setCachedResourceMIMEType(MIMEType type)
    {
        _cachedMIMEType = type;
        setModified();
    }

    protected void readFields() throws IncompatibleVersionXcp, EssentialFieldMissingXcp
    {
        super.readFields();
        try {
            _target = (ResourceReference) get(TARGET_KEY);
            _resourceName = (String) get(RESOURCE_NAME_KEY);
            _description = (String) get(DESCRIPTION_KEY);
            _cachedResourceName = (String) get(CACHED_RESOURCE_NAME_KEY);
            _cachedMIMEType = (MIMEType) get(CACHED_MIME_TYPE_KEY);
            // A failed cast on any of these fields means the stored table is of a form this class
            // cannot read.
            _path = (ExtVector) get(PATH_KEY);
        } catch (ClassCastException e) {
            throw new IncompatibleVersionXcp();
        }
        // Every other field may be missing and comes back as null; only the target is required.
        if (null == _target)
            throw new EssentialFieldMissingXcp(TARGET_KEY);
    }

    public void updateHashtable()
    {
        super.updateHashtable();
        // The target is written without a null check, since the constructor and readFields both
        // refuse a null one.
        put(TARGET_KEY, _target);
        putOrRemove(RESOURCE_NAME_KEY, _resourceName);
        putOrRemove(DESCRIPTION_KEY, _description);
        putOrRemove(CACHED_RESOURCE_NAME_KEY, _cachedResourceName);
        putOrRemove(CACHED_MIME_TYPE_KEY, _cachedMIMEType);
        putOrRemove(PATH_KEY, _path);
    }

    /**
     * Writes the value under its key, or removes the key when the value is null, so clearing a
     * field such as the cached MIME type does not leave its old value in the table.
     */
    private void putOrRemove(String key, Object value)
    {
        if (null != value)
            put(key, value);
        else
            remove(key);
    }
}
