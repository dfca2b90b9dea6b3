package nlk.base;

import java.util.Locale;
import java.util.Vector;

import nlk.exception.EssentialFieldMissingXcp;
import nlk.exception.IncompatibleVersionXcp;
import nlk.exception.InvalidParameterXcp;
import nlk.exception.ItemNotFoundXcp;
import nlk.exception.VersionMismatchXcp;
import nlk.util.AccentComposer;
import nlk.util.MIMETypeFileInfoMapper;
import nlk.util.Mapper;
import nlk.util.TextUtils;

/**
 * The class to be used to pass around information about a Resource, so that 
 * it doesn't need to be loaded every time
 * @see           nlk.base.Resource
 */
public class ResourceInfo
    extends BaseStorableObject 
    implements Cloneable
{
    /**
     * Number of transient slots this class asks the base class to reserve. Every constructor
     * passes it to super, and subclasses add their own count through the (ObjectId, int)
     * constructor.
     */
    private static final int TRANSIENT_VARIABLE_COUNT = 17;

    /**
     * Stored streams carry this value, so changing it makes previously serialized ResourceInfo
     * objects unreadable.
     */
    private static final long serialVersionUID = -3733224221231562104L;

/** Keys used for dictionary access to additional ResourceInfo properties. */
    public static String
    CMAP_AUTHOR_KEY = "cmap author",
    CMAP_ORGANIZATION_KEY = "cmap organization",
    CMAP_EMAIL_KEY = "cmap email",
    ALIAS_TARGET_NAME_KEY = "alias target name",
    ALIAS_TARGET_MIMETYPE_KEY = "alias target mimeType",
    ALIAS_TARGET_LOCATION_KEY = "alias target location";
    
/** the object ID of class Server owning the project folder */
    protected transient ObjectId
    _serverId;

/** the object ID of class ProjectFolder owning the resource */
    protected transient ObjectId
    _projectId;

/** 
 * cached reference to the Resource. It is not serialized, as this is just 
 * for meta-info without the bulk of the actual data.
 */
    protected transient Resource
    _resource;

/** The resource name, which is used to generate the filename */
    protected transient String
    _resourceName;

/** The local filename for this resource */
    protected transient String
    _filename;

/** The resource description */
    protected transient String
    _resourceDescription;

/** The owner of this resource */
    protected transient String
    _owner;

/** The user who created (modified) the Resource */
    protected transient String
    _creator;

/**
 * The class name of the resource.
 */
    protected transient String
    _resourceClassName;

/** 
 * The MIME type of this resource.
 */
    protected transient MIMEType
    _MIMEType;

/** The resource ID */
    protected transient ObjectId
    _resourceId;

/**
 * A vector of keywords associated with this Resource.
 */
    protected transient ExtVector
    _keywords;

/**
 * The time and date the resource was created.
 */
    protected transient ExtDate
    _timeResourceAdded;

/**
 * The time and date the resource was last modified.
 */
    protected transient ExtDate
    _timeResourceModified;
    
/** the size of the data of the resource (bytes), -1 if unknown */
    protected transient long
    _size = -1;
    
    /**
     * Constructors fill this from getDefaultLocale(). updateTransients falls back to the same
     * default when no locale was stored.
     */
    protected transient Locale
    _locale = null;
        
/**
 * Creates a new ResourceInfo object for a resource; the id of the 
 * resource is used as resource id.
 * @param resource        the resource
 * @param resourceName    the resource name
 * @param resourceDescription
 *                        the resource description
 * @param owner           the resource owner name
 * @param creator         the resource creator (modifier) name
 * @param MIMEType        the resource MIME type
 * @exception             NullPointerException if any of the parameters is null
 */
    public ResourceInfo 
    (
        Resource        resource,
        String          resourceName,
        String          resourceDescription,
        String          owner,
        String          creator,
        MIMEType        MIMEType
    )
    {
        super (TRANSIENT_VARIABLE_COUNT);

        // All arguments are checked before any field is assigned, and each exception message names
        // the rejected parameter.
        if (null == resource)
            throw new NullPointerException ("resource");
        if (null == resourceName)
            throw new NullPointerException ("resourceName");
        if (null == resourceDescription)
            throw new NullPointerException ("resourceDescription");
        if (null == owner)
            throw new NullPointerException ("owner");
        if (null == creator)
            throw new NullPointerException ("creator");
        if (null == MIMEType)
            throw new NullPointerException ("MIMEType");

        _resource = resource;
        // The id is taken from the resource itself, so cacheResourceRef will later accept only a
        // resource with this same id.
        _resourceId = resource.getId();
        // The name is accent-composed before the filename is derived from it, so both use the
        // composed form.
        _resourceName = AccentComposer.composeAccents (resourceName);
        _resourceDescription = resourceDescription;
        _owner = owner;
        _creator = creator;
        _MIMEType = MIMEType;
        // Recording the concrete class lets cacheResourceRef reject a resource of a different
        // class with the same id.
        _resourceClassName = resource.getClass().getName();
        // No separator is inserted here; the string from Mapper is appended to the name exactly as
        // returned.
        _filename = _resourceName + Mapper.getFileExtension (_MIMEType);
        _locale = getDefaultLocale();
    }

    
/**
 * Creates a new ResourceInfo object from a resource name, a description,
 * the owner name, the creator (modifier) name and a MIME type (the last 
 * four values may sometimes be the same). A new id is being determined.
 * @param resourceName    the resource name
 * @param resourceDescription
 *                        the resource description
 * @param owner           the resource owner name
 * @param creator         the resource creator (modifier name)
 * @param MIMEType        the resource MIME type
 * @exception             NullPointerException if any of the parameters is null
 */
    public ResourceInfo 
    (
        String          resourceName,
        String          resourceDescription,
        String          owner,
        String          creator,
        MIMEType        MIMEType
    )
    {
        super (TRANSIENT_VARIABLE_COUNT);

        if (null == resourceName)
            throw new NullPointerException ("resourceName");
        if (null == resourceDescription)
            throw new NullPointerException ("resourceDescription");
        if (null == owner)
            throw new NullPointerException ("owner");
        if (null == creator)
            throw new NullPointerException ("creator");
        if (null == MIMEType)
            throw new NullPointerException ("MIMEType");
            
        // A fresh id is generated and no Resource is cached. _resourceClassName stays null, so the
        // first cacheResourceRef call accepts any class and records it.
        _resourceId = new ObjectId();
        _resourceName = AccentComposer.composeAccents (resourceName);
        _resourceDescription = resourceDescription;
        _owner = owner;
        _creator = creator;
        _MIMEType = MIMEType;

        _filename = _resourceName + Mapper.getFileExtension (_MIMEType);
        _locale = getDefaultLocale();
    }
    
    
/**
 * Creates a new ResourceInfo object for a resource with an explicit filename; 
 * the id of the resource is used as resource id.
 * @param resource        the resource
 * @param resourceName    the resource name
 * @param filename        the filename
 * @param resourceDescription
 *                        the resource description
 * @param owner           the resource owner name
 * @param creator         the resource creator (modifier) name
 * @param MIMEType        the resource MIME type
 * @exception             NullPointerException if any of the parameters is null
 */
    public ResourceInfo 
    (
        Resource        resource,
        String          resourceName,
        String          filename,
        String          resourceDescription,
        String          owner,
        String          creator,
        MIMEType        MIMEType
    )
    {
    	// The delegate runs its own null checks and derives a filename first, so filename is
    	// checked last and then overrides the derived value.
    	this (resource, resourceName, resourceDescription, owner,
        		creator, MIMEType);
        if (filename == null)
            throw new NullPointerException ("filename");
        // The explicit filename replaces the name-plus-MIME-extension value and is accent-composed
        // the same way the name is.
        _filename = AccentComposer.composeAccents (filename);
    }
    
    
/**
 * Creates a new ResourceInfo object from a resource name, a filename, 
 * a description, the owner name, the creator (modifier) name 
 * and a MIME type (the last four values may sometimes be the same). 
 * A new id is being determined.
 * @param resourceName    the resource name
 * @param filename        the filename
 * @param resourceDescription
 *                        the resource description
 * @param owner           the resource owner name
 * @param creator         the resource creator (modifier name)
 * @param MIMEType        the resource MIME type
 * @exception             NullPointerException if any of the parameters is null
 */
    public ResourceInfo 
    (
        String          resourceName,
        String          filename,
        String          resourceDescription,
        String          owner,
        String          creator,
        MIMEType        MIMEType
    )
    {
    	// Same order as the resource-based variant: delegate first, then the filename check and
    	// override.
    	this (resourceName, resourceDescription, owner, 
        		creator, MIMEType);
        if (filename == null)
            throw new NullPointerException ("filename");
        _filename = AccentComposer.composeAccents (filename);
    }

    
/**
 * Implementation of Object.clone(). Returns a shallow copy.
 * @exception             CloneNotSupportedException if used objects do
 *                        not implement Cloneable
 */
    public Object clone()
    throws CloneNotSupportedException
    {
        // The fields below are copied by reference. Dates and MIME type objects are shared between
        // original and copy.
        ResourceInfo newobj = (ResourceInfo) super.clone();
        newobj._resourceName = _resourceName;
        newobj._filename = _filename;
        newobj._resourceDescription = _resourceDescription;
        newobj._owner = _owner;
        newobj._creator = _creator;
        newobj._MIMEType = _MIMEType;
        newobj._resourceClassName = _resourceClassName;
        newobj._resourceId = _resourceId;
        newobj._serverId = _serverId;
        newobj._projectId = _projectId;
        newobj._timeResourceAdded = _timeResourceAdded;
        newobj._timeResourceModified = _timeResourceModified;
        // The keyword vector is shared when non-null, so addKeyword or removeKeyword on either
        // copy changes both.
        newobj._keywords = _keywords;
        newobj._locale = (_locale == null) ? null : (Locale)_locale.clone();
        return newobj;
    }

/**
 * constructor from the id only, without the other fields.
 */
    public ResourceInfo (ObjectId id)
    {
        // Only the id is set here. The other fields stay at their defaults, with _size at -1,
        // until updateTransients fills them from the dictionary.
        super (id, TRANSIENT_VARIABLE_COUNT);
    }

/**
 * constructor from the id only, reserving room for additional transients of subclasses.
 */
    public ResourceInfo (ObjectId id, int additionalTransients)
    {
        // The subclass count is added to this class's own, e.g. 3 additional transients reserve 3
        // + 17 = 20 slots.
        super (id, additionalTransients + TRANSIENT_VARIABLE_COUNT);
    }
    
/**
 * checks if the reference to the resource was already loaded.
 * @return the resource or null if reference was not loaded
 */
    public Resource getCachedResourceRef ()
    {
        return _resource;
    }

/**
 * cache the reference to the resource. Does a check if the Resource and 
 * this ResourceInfo match.
 * @param resource the Resource to cache
 * @exception InvalidParameterXcp this is thrown if ids or classes don't match
 */
    public void cacheResourceRef (Resource resource)
    throws InvalidParameterXcp
    {
        if (null == resource)
            throw new NullPointerException ("resource");

        // On a mismatch the exception is thrown before any assignment, so an earlier cached
        // reference is kept.
        if (!_resourceId.equals (resource.getId()))
            throw new InvalidParameterXcp ("resource id " + resource.getId()
                                        + " does not match stored id " + _resourceId);

        // The class check is skipped while no class name is known. In that case the first cached
        // resource fixes the class name for later calls.
        if ((_resourceClassName != null) && !_resourceClassName.equals (resource.getClass().getName()))
            throw new InvalidParameterXcp ("resource class name " + resource.getClass().getName()
                                        + " does not match stored class name " + _resourceClassName);

        _resource = resource;
        _resourceClassName = resource.getClass().getName();
    }

/**
 * get the resource ID.
 * @return the resource ID
 */
    public ObjectId getResourceId()
    {
        return _resourceId;
    }

/**
 * set a new resource ID.
 */
    public void setNewResourceId(ObjectId id)
    {
        // Unlike the other setters, this neither checks for null nor calls setModified().
        _resourceId = id;
    }
    
/**
 * checks if the id of the containing ProjectFolder was
 * determined and set.
 * @return the project id or null if it was not set
 */
    public ObjectId getCachedProjectId ()
    {
        return _projectId;
    }

/**
 * cache the projectId of the containing ProjectFolder. 
 * @param projectId the projectId to cache
 */
    public void cacheProjectId (ObjectId projectId)
    {
        if (null == projectId)
            throw new NullPointerException ("projectId");

        // Not marked as modified; the value reaches the dictionary on the next updateHashtable.
        _projectId = projectId;
    }

/**
 * checks if the id of the server owning this ProjectFolder was
 * determined and set.
 * @return the server id or null if it was not set
 */
    public ObjectId getCachedServerId ()
    {
        return _serverId;
    }

/**
 * cache the serverid of the server owning this ProjectFolder and the
 * containing Resource.
 * @param serverId the serverId to cache
 */
    public void cacheServerId (ObjectId serverId)
    {
        if (null == serverId)
            throw new NullPointerException ("serverId");

        // Not marked as modified; the value reaches the dictionary on the next updateHashtable.
        _serverId = serverId;
    }

/**
 * Gets the name of ResourceInfo.
 * @return the name of ResourceInfo object
 */
    public String getResourceName()
    {
        return _resourceName;
    }

/**
 * Sets the resource name of ResourceInfo.
 * @param resourceName    the new resource name
 * @exception             NullPointerException if any of the parameters is null
 */
    public void setResourceName (String resourceName)
    {
        if (null == resourceName)
            throw new NullPointerException ("resourceName");
        _resourceName = AccentComposer.composeAccents (resourceName);
        // The filename's existing extension survives a rename. If the filename has no extension
        // (null or empty result), the MIME type's extension is used instead.
        String ext = TextUtils.getFileExtension (_filename);
        if ((ext != null) && (ext.length() > 0)) _filename =
            		_resourceName + ext;
        else _filename = _resourceName
            		+ Mapper.getFileExtension(_MIMEType);
        setModified();
    }

/**
 * Clears the resource name of ResourceInfo.
 */
    public void clearResourceName()
    {
        // Clearing the name leaves the filename as it is, and updateHashtable will drop the name
        // key.
        _resourceName = null;
        setModified();
    }

/**
 * Gets the filename of ResourceInfo.
 * @return the filename of ResourceInfo object
 */
    public String getFilename()
    {
        return _filename;
    }

/**
 * Sets the filename of ResourceInfo.
 * @param filename        the new filename
 * @exception             NullPointerException if any of the parameters is null
 */
    public void setFilename (String filename)
    {
        if (null == filename)
            throw new NullPointerException ("filename");
        _filename = AccentComposer.composeAccents (filename);
        setModified();
    }

/**
 * Clears the filename of ResourceInfo.
 */
    public void clearFilename()
    {
        _filename = null;
        setModified();
    }

/**
 * get the description text.
 * @return the description text
 */
    public String getResourceDescription()
    {
        return _resourceDescription;
    }

/**
 * Sets the resource description of ResourceInfo.
 * @param resourceDescription    the new resource description
 * @exception             NullPointerException if any of the parameters is null
 */
    public void setResourceDescription (String resourceDescription)
    {
        if (null == resourceDescription)
            throw new NullPointerException ("resourceDescription");
        _resourceDescription = resourceDescription;
        setModified();
    }

/**
 * Clears the resource description of ResourceInfo.
 */
    public void clearResourceDescription()
    {
        _resourceDescription = null;
        setModified();
    }

/**
 * Gets the resource owner name as a string.
 * @return the name of resource owner
 */
    public String getResourceOwner()
    {
        return _owner;
    }

/**
 * Sets the resource's owner.
 * @param owner the resource owner name
 * @exception NullPointerException if any of the parameters is null
 */
    public void setResourceOwner (String owner)
    {
        if (null == owner)
            throw new NullPointerException ("owner");
        _owner = owner;
        setModified();
    }

/**
 * Clears the resource's owner.
 */
    public void clearResourceOwner()
    {
        _owner = null;
        setModified();
    }

/**
 * Gets the resource creator name as a string.
 * @return the name of resource creator
 */
    public String getResourceCreator()
    {
        return _creator;
    }

/**
 * Sets the resource's creator (modifier).
 * @param creator the resource creator name
 * @exception NullPointerException if any of the parameters is null
 */
    public void setResourceCreator (String creator)
    {
        if (null == creator)
            throw new NullPointerException ("creator");
        _creator = creator;
        setModified();
    }
    
/**
 * Clears the resource's creator.
 */
    public void clearResourceCreator()
    {
        _creator = null;
        setModified();
    }

/**
 * Gets the MIME type of the Resource.
 * Note that it is <B>NOT</B> a copy, but a reference.
 * @return the MIME type of the Resource
 */
    public MIMEType getResourceMIMETypeRef()
    {
        return _MIMEType;
    }

/**
 * Sets the MIME type of <code>this</code> Resource.
 * @param mt                the MIME type of this Resource
 * @exception               NullPointerException if the MIME type is null
 */
    public void setResourceMIMETypeRef (MIMEType mt)
    {
        if (null == mt)
            throw new NullPointerException ("mt");
        _MIMEType = mt;
        
        // Without a filename, one is derived from the name and the MIME type's extension.
        if (_filename == null)
            _filename = _resourceName +
            		Mapper.getFileExtension (_MIMEType);
        else {
            // keep the current extension if it is one of those associated with the MIME type
            String filenameExt = TextUtils.getFileExtension (_filename);
            String mimeExt = Mapper.getFileExtension (_MIMEType);
            String ext = null;
            
            // The current extension is kept if it equals the MIME type's main extension (case
            // ignored) or any of its associated extensions. Otherwise the main extension replaces
            // it. The filename's old base part is discarded either way.
            if (filenameExt.equalsIgnoreCase (mimeExt))
                ext = filenameExt;
            else {
                boolean vectorContainsFilenameExt = false;
                Vector associatedExts = MIMETypeFileInfoMapper.getFileExtensions (_MIMEType);
                if (associatedExts != null) {
                    int cnt = associatedExts.size();
                    for (int i = 0; i < cnt; i++) {
                        if (filenameExt.equalsIgnoreCase ((String)associatedExts.elementAt (i))) {
                            vectorContainsFilenameExt = true;
                        }
                    }
                }
                if (vectorContainsFilenameExt)
                    ext = filenameExt;
                else
                    ext = mimeExt;
            }
            // The rebuilt filename uses the resource name, so a filename set explicitly with a
            // different base name is replaced.
            _filename = _resourceName + ext;
        }
        setModified();
    }

/**
 * Clears the MIME type of <code>this</code> Resource.
 */
    public void clearResourceMIMEType()
    {
        _MIMEType = null;
        setModified();
    }
    
    /**
     * Initial capacity of the keyword vector; it grows past this as needed.
     */
    private static final int KEYWORDS_VECTOR_DEFAULT_SIZE = 24;
/** 
 * add a keyword to this Resource.
 * @param kw the keyword to add
 */
    public void addKeyword (String kw)
    {
        if (null == kw)
        throw new NullPointerException ("kw");

        // The vector is created lazily and registered under KEYWORDS_KEY when the first keyword
        // arrives.
        if (null == _keywords)
        {
            _keywords = new ExtVector (KEYWORDS_VECTOR_DEFAULT_SIZE);
            put (KEYWORDS_KEY, _keywords);
        }

        // Duplicates are not checked, so the same keyword can be stored more than once.
        _keywords.addElement (kw);
    }

/** 
 * gets all keywords of this Resource as a cloned Vector.
 * @return a new Vector containing all keywords
 */
    public Vector getKeywords()
    {
        // Callers get a new Vector, so adding to or removing from it does not alter this object's
        // keywords.
        Vector newKeywords = new Vector();

        for (int i=0; (_keywords != null) && (i < _keywords.size()); i++)
        newKeywords.addElement (_keywords.elementAt (i));
        return newKeywords;
    }

/** 
 * removes a keyword, if exists. 
 * @param keyword the keyword to remove
 * @exception ItemNotFoundXcp this method can throw this exception when
 * the keyword cannot be found
 */
    public void removeKeyword (String keyword)
    throws ItemNotFoundXcp
    {
        if (null == keyword)
        throw new NullPointerException ("keyword");

        // Vector.removeElement drops the first matching entry, so a keyword added twice needs two
        // removals.
        if ((null == _keywords) || !_keywords.removeElement (keyword))
        throw new ItemNotFoundXcp (keyword);

        // An emptied list is discarded and its key removed, so no empty keyword vector is stored.
        // getKeywords then returns an empty Vector.
        if (_keywords.size() == 0)
        {
            _keywords = null;
            remove (KEYWORDS_KEY);
        }
    }

/** 
 * Helper method to set the reference to null, which is needed when removing the resource
 */
    public void clearResourceRef()
    {
        _resource = null;
    }

/**
 * Set the keywords with the Vector that is passed in.  Reuses keywords that are already in place.
 * @param kws a Vector of new keywords.  If there is an Exception thrown from within the method we do nothing.
 * Trace it.
 */
    public void setKeywords (Vector kws)
    {
        // The new list is reconciled with the current one instead of replacing it. Example:
        // current [a, b] and new [b, c] leaves b, adds c, then removes a, giving [b, c].
        Vector 
            tmpKws = new Vector();
        String
            str;
    // Clone the keywords first
        for (int i=0; (_keywords != null) && (i < _keywords.size()); i++)
            tmpKws.addElement (_keywords.elementAt (i));

    // Loop over passed-in vector
        for (int i=0; i < kws.size(); i++)
        {
            str = (String) kws.elementAt (i);
            // A keyword present in both lists is crossed off the working copy, so what remains in
            // tmpKws at the end is what must be removed.
            if (tmpKws.contains (str))
            {
                tmpKws.removeElement (str);
            }
            else
            {
                // Repeated entries in kws that are not already present are each added, e.g. [c, c]
                // adds c twice.
                addKeyword (str);
            }
        }
    // Keywords left over in tmpKws are obsolete
        for (int i=0; i < tmpKws.size(); i++)
        {
            str = (String) tmpKws.elementAt (i);
            // A failing removal is printed and skipped, so the remaining obsolete keywords are
            // still processed.
            try
            {
                removeKeyword (str);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

/**
 * gets the Reference time and date when this Resource was added.
 * @return the time and date when this Resource was added
 */
    public ExtDate getTimeResourceAddedRef()
    {
        // This returns the stored object itself, not a copy, so changing it changes this
        // ResourceInfo.
        return _timeResourceAdded;
    }

/**
 * sets the time and date when this resource was originally created.
 * @param timeAdded the time and date when this resource was originally created
 * @exception               NullPointerException if the parameter is null
 */
    public void setTimeResourceAddedRef (ExtDate timeAdded)
    {
        if (null == timeAdded)
        throw new NullPointerException ("timeResourceAdded");

        // A separate ExtDate holding the same time is stored, so later changes to the caller's
        // object do not reach this one.
        _timeResourceAdded = new ExtDate();
        _timeResourceAdded.setTime (timeAdded.getTime());
        setModified();
    }

/**
 * gets the Reference time and date when this Resource was modified.
 * @return the time and date when this Resource was modified
 */
    public ExtDate getTimeResourceModifiedRef()
    {
        return _timeResourceModified;
    }

/**
 * sets the time and date when this resource was last modified.
 * @param timeModified the time and date when this resource was last modified
 * @exception               NullPointerException if the parameter is null
 */
    public void setTimeResourceModifiedRef (ExtDate timeModified)
    {
        if (null == timeModified)
        throw new NullPointerException ("timeResourceModified");

        // A separate ExtDate holding the same time is stored, decoupled from the caller's object.
        _timeResourceModified = new ExtDate();
        _timeResourceModified.setTime (timeModified.getTime());
        setModified();
    }

/**
 * set the size of the data of the resource (bytes)
 */
    public void setResourceSize (long size)
    {
        // Any value is accepted. Negative values count as unknown: updateHashtable drops the key
        // and updateTransients reads that back as -1.
        _size = size;
        setModified();
    }

/**
 * get the size of the data of the resource (bytes)
 */
    public long getResourceSize()
    {
        return _size;
    }

/**
 * Gets the class name of the resources.
 * @return the class name
 */
    public String getResourceClassName()
    {
        return _resourceClassName;
    }
    
/**
 * Gets the default locale
 * @return the default locale
 */
    protected static Locale getDefaultLocale()
    {
        Locale defaultLocale = Locale.getDefault();
        String defaultLanguage = defaultLocale.getLanguage();
        
        // If the language is ""...set it to 'en'
        if (defaultLanguage == "")
            defaultLanguage = "en";

        // Country and variant are kept from the JVM default; only the language may be replaced.
        defaultLocale = new Locale (defaultLanguage,
            defaultLocale.getCountry(), defaultLocale.getVariant());
        
        return defaultLocale;
    }
    
// Returns the locale of the resource
    public Locale getLocale()
    {
        return _locale;
    }

// Sets the locale for the resource
    public void setLocale (Locale l)
    {
        if (null == l)
            throw new NullPointerException ("locale");
        // The given Locale is stored as is, without a copy.
        _locale = l;
        setModified();
    }

    /**
     * Updates the transient variables of an object whose static variables have
     * been deserialized from a resurrection stream
     * @exception IncompatibleVersionXcp this is thrown if the deserialized data cannot be cast
     * @exception EssentialFieldMissingXcp this is thrown if the ID could not be deserialized
     * @exception VersionMismatchXcp this is thrown if the version of the deserialized object
     * does not match this class' version
     */
    public void updateTransients()
        throws IncompatibleVersionXcp,
            EssentialFieldMissingXcp,
            VersionMismatchXcp
    {
        try
        {
            // The superclass restores its fields first, before this class reads its own entries
            // from the dictionary.
            super.updateTransients();

            // Resurrect the ID
            if ((_resourceId = (ObjectId) get (RESOURCE_ID_KEY)) == null)
                throw new EssentialFieldMissingXcp (RESOURCE_ID_KEY);

            // Resurrect the other parts of the ResourceInfo object
            _resourceName = (String) get (RESOURCE_NAME_KEY);
            _filename = (String) get (FILENAME_KEY);
            _resourceDescription = (String) get (RESOURCE_DESCRIPTION_KEY);
            _owner = (String) get (OWNER_KEY);
            _creator = (String) get (CREATOR_KEY);
            _MIMEType = (MIMEType) get (MIME_TYPE_KEY);
            _resourceClassName = (String) get (RESOURCE_CLASS_NAME_KEY);
            _keywords = (ExtVector) get (KEYWORDS_KEY);
            _projectId = (ObjectId) get (PROJECT_ID_KEY);
            _serverId = (ObjectId) get (SERVER_ID_KEY);

            // If no size is stored, make sure that it gets set to -1
            Long rsize = (Long) get (SIZE_KEY);
            if(rsize!=null)
            	_size = rsize.longValue();
            else
            	_size = -1;
            
            _timeResourceAdded = (ExtDate) get (TIME_RESOURCE_ADDED_KEY);
            // A missing creation time is replaced by a new ExtDate, so this field is never null
            // afterwards.
            if (_timeResourceAdded == null)
                _timeResourceAdded = new ExtDate();
            _timeResourceModified = (ExtDate) get (TIME_RESOURCE_MODIFIED_KEY);
            // Without a stored modification time, the modification field shares the same ExtDate
            // object as the creation time.
            if (_timeResourceModified == null)
                _timeResourceModified = _timeResourceAdded;
                
        // If no locale is stored, set it to the default one.
            _locale = (Locale) get (LOCALE_KEY);
            // The default locale is also written back, so the dictionary holds a locale after this
            // call.
            if (_locale == null) {
                _locale = getDefaultLocale();
                put (LOCALE_KEY, _locale);
            }
        }
        catch (ClassCastException e)
        {
            // Any entry of the wrong type surfaces as IncompatibleVersionXcp. Fields assigned
            // before the failing cast keep their new values.
            throw new IncompatibleVersionXcp();
        }
    }

    /**
     * These strings are the dictionary keys of stored objects, so renaming one makes existing data
     * under the old key unreadable.
     */
    protected static final String 
        CREATOR_KEY = "_creator",
        MIME_TYPE_KEY = "_MIMEType",
        OWNER_KEY = "_owner",
        RESOURCE_CLASS_NAME_KEY = "_resourceClassName",
        RESOURCE_DESCRIPTION_KEY = "_resourceDescription",
        RESOURCE_ID_KEY = "_resourceId",
        RESOURCE_NAME_KEY = "_resourceName",
        FILENAME_KEY = "_filename",
        KEYWORDS_KEY = "_keywords",
        PROJECT_ID_KEY = "_projectId",
        SERVER_ID_KEY = "_serverId",
        SIZE_KEY = "_size",
        TIME_RESOURCE_ADDED_KEY = "_timeResourceAdded",
        TIME_RESOURCE_MODIFIED_KEY = "_timeResourceModified",
        LOCALE_KEY = "_locale";
    
    /**
     * Copies the transient variables of an object to a hashtable for
     * serialization.
     * The implementation must start with a call to super.updateHashtable().
     */
    public void updateHashtable()
    {
    	// Have the superclass place common parameters in the hashtable
    	super.updateHashtable();

    	// Place the object ID in the hashtable (required)
    	put (RESOURCE_ID_KEY, _resourceId);

    	// Place additional parameters in the hashtable
    	// (remove null values)
    	if(_resourceName==null)
    		remove(RESOURCE_NAME_KEY);
    	else
    		put (RESOURCE_NAME_KEY, _resourceName);
    	// Each null field removes its key, so a value cleared since the last save does not survive
    	// in the dictionary.
    	if(_filename==null)
    		remove(FILENAME_KEY);
    	else
    		put (FILENAME_KEY, _filename);
    	if(_resourceDescription==null)
    		remove(RESOURCE_DESCRIPTION_KEY);
    	else
    		put (RESOURCE_DESCRIPTION_KEY, _resourceDescription);
    	if(_owner==null)
    		remove(OWNER_KEY);
    	else
    		put (OWNER_KEY, _owner);
    	if(_creator==null)
    		remove(CREATOR_KEY);
    	else
    		put (CREATOR_KEY, _creator);
    	if(_MIMEType==null)
    		remove(MIME_TYPE_KEY);
    	else
    		put (MIME_TYPE_KEY, _MIMEType);
    	if(_resourceClassName==null)
    		remove(RESOURCE_CLASS_NAME_KEY);
    	else
    		put (RESOURCE_CLASS_NAME_KEY, _resourceClassName);
    	if(_keywords==null)
    		remove(KEYWORDS_KEY);
    	else
    		put (KEYWORDS_KEY, _keywords);
    	if(_projectId==null)
    		remove(PROJECT_ID_KEY);
    	else
    		put (PROJECT_ID_KEY, _projectId);
    	if(_serverId==null)
    		remove(SERVER_ID_KEY);
    	else
    		put (SERVER_ID_KEY, _serverId);
    	// The size is stored as a Long only when known (>= 0); -1 removes the entry.
    	if(_size>=0L)
    		put(SIZE_KEY,new Long(_size));
    	else
    		remove(SIZE_KEY);
    	if(_timeResourceAdded==null)
    		remove(TIME_RESOURCE_ADDED_KEY);
    	else
    		put (TIME_RESOURCE_ADDED_KEY, _timeResourceAdded);
    	if(_timeResourceModified==null)
    		remove(TIME_RESOURCE_MODIFIED_KEY);
    	else
    		put (TIME_RESOURCE_MODIFIED_KEY, _timeResourceModified);
    	
    	// The locale may be null; in such cases set it to the default one.
    	if (_locale == null)
            _locale = getDefaultLocale ();
    	// The locale is always written. When null, the field itself is first set to the default,
    	// so this call also changes _locale.
    	put (LOCALE_KEY, _locale);
    }

}
