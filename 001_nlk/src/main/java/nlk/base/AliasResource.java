/*
 * Models an alias whose target is either an external file path or a place's resource given by
 * server, project and resource ids. The four targets are transient fields mirrored into the
 * inherited key table. updateHashtable copies the fields into the table, and updateTransients
 * copies them back after loading. Call updateHashtable before storing and updateTransients after
 * reading.
 */
package nlk.base;

import java.io.File;

import nlk.exception.EssentialFieldMissingXcp;
import nlk.exception.IncompatibleVersionXcp;
import nlk.exception.VersionMismatchXcp;

/**
 * A shortcut stored in a place: it stands for a file outside the places (an external file), or
 * for a resource of a place, named by its server, folder and resource ids.
 */
public class AliasResource extends Resource
{
    protected transient String _targetFile;

    protected transient ObjectId _targetServerId, _targetProjectId, _targetResourceId;

    private static final String TARGET_FILE_KEY = "_targetFile";
    private static final String TARGET_SERVER_ID_KEY = "_targetServerId";
    private static final String TARGET_PROJECT_ID_KEY = "_targetProjectId";
    private static final String TARGET_RESOURCE_ID_KEY = "_targetResourceId";

    private static final int TRANSIENT_VARIABLE_COUNT = 4;

    private static final long serialVersionUID = -7410364118529366420L;

    /** A shortcut to an external file. */
    public AliasResource(File targetFile)
    {
        // Hands up the constructor chain the count of this class's four table keys.
        super(TRANSIENT_VARIABLE_COUNT);
        if (null == targetFile)
            throw new NullPointerException("targetFile");
        _targetFile = targetFile.getPath();
    }

    public boolean isTargetExternalFile()
    {
        // Only a path marks an external target, so an alias read back with just a resource id
        // answers false.
        return null != _targetFile;
    }

    public ObjectId getTargetServerId()
    {
        return _targetServerId;
    }

    public ObjectId getTargetProjectId()
    {
        return _targetProjectId;
    }

    public ObjectId getTargetResourceIdRef()
    {
        return _targetResourceId;
    }

    public void updateTransients()
            throws IncompatibleVersionXcp, EssentialFieldMissingXcp, VersionMismatchXcp
    {
        super.updateTransients();
        try {
            // A failed cast means a stored value has an unexpected type, and it is reported as
            // IncompatibleVersionXcp.
            _targetFile = (String) get(TARGET_FILE_KEY);
            _targetServerId = (ObjectId) get(TARGET_SERVER_ID_KEY);
            _targetProjectId = (ObjectId) get(TARGET_PROJECT_ID_KEY);
            _targetResourceId = (ObjectId) get(TARGET_RESOURCE_ID_KEY);
        } catch (ClassCastException e) {
            throw new IncompatibleVersionXcp();
        }
        // At least one target is required, a path or a resource id; the server and project ids may
        // be absent.
        if (null == _targetFile && null == _targetResourceId)
            throw new EssentialFieldMissingXcp(TARGET_FILE_KEY);
    }

    public void updateHashtable()
    {
        super.updateHashtable();
        putOrRemove(TARGET_FILE_KEY, _targetFile);
        putOrRemove(TARGET_SERVER_ID_KEY, _targetServerId);
        putOrRemove(TARGET_PROJECT_ID_KEY, _targetProjectId);
        putOrRemove(TARGET_RESOURCE_ID_KEY, _targetResourceId);
    }

    private void putOrRemove(String key, Object value)
    {
        // A null field removes its key, so a cleared target does not come back from a stale table
        // entry on the next updateTransients.
        if (null != value)
            put(key, value);
        else
            remove(key);
    }
}
