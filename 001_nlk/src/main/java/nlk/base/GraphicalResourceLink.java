package nlk.base;

import java.awt.Color;
import java.awt.Font;
import java.util.Hashtable;
import java.util.Vector;

import nlk.exception.CircularReferenceXcp;
import nlk.exception.CloneXcp;
import nlk.exception.DuplicateElementXcp;
import nlk.exception.EssentialFieldMissingXcp;
import nlk.exception.IncompatibleVersionXcp;
import nlk.exception.VersionMismatchXcp;

/**
 * A graphical element that represents a ResourceLink.
 */
public class GraphicalResourceLink extends GraphicalEntity 
	implements Cloneable
{
	// the icon name is used for the icon drawn in the corner of the rect
	protected transient String _iconName;

	// this specifies the MIMEType for the resource object
	protected transient MIMEType _MIMEType;

	// the graphical resource group that this gr is in, null ok
	private transient GraphicalResourceGroup _graphicalResourceGroup;

	/**
	 * These strings are the hashtable keys the three transient fields are saved under and read
	 * back from, so renaming one stops existing saved values from being found.
	 */
	protected static final String ICON_NAME_KEY = "_iconName";
	protected static final String MIME_TYPE_KEY = "_MIMEType";
	protected static final String GRAPHICALRESOURCEGROUP_KEY = "_graphicalResourceGroup";

	/**
	 * The number of member variables which should not be setPersistentVariable()'d.
	 */
	private static final int TRANSIENT_VARIABLE_COUNT = 3;

	/**
	 * constructor that takes 2 params
	 * @param rl the ResourceLink that is linked to this GraphicalResourceLink
	 * @param mimeType the MIMEType of the resource.
	 */
	public GraphicalResourceLink(ResourceLink rl, MIMEType mimeType)
	{

		// The count handed to the base class matches the three transient fields declared above, so
		// adding a transient field means raising TRANSIENT_VARIABLE_COUNT too.
		super(TRANSIENT_VARIABLE_COUNT);

		if (null == rl)
			throw new NullPointerException("rl");

		if (null == mimeType)
			throw new NullPointerException("mimeType");

		// The link is kept as the base class entity ref, and getResourceLinkRef casts it back to
		// ResourceLink.
		setResourceLinkRef(rl);

		// This constructor leaves _graphicalResourceGroup null, which means the link is in no
		// group.
		_MIMEType = mimeType;
	}

	/**
	 * constructor that takes 3 params
	 * @param rl the ResourceLink that is linked to this GraphicalResourceLink
	 * @param grg the graphical resource group that this graphical resource link is in.
	 * @param mimeType the MIMEType of the resource.
	 */
	public GraphicalResourceLink(ResourceLink rl, GraphicalResourceGroup grg, MIMEType mimeType)
	{
		super(TRANSIENT_VARIABLE_COUNT);

		// check the parameters
		if (null == rl)
			throw new NullPointerException("rl");

		if (null == grg)
			throw new NullPointerException("grg");

		if (null == mimeType)
			throw new NullPointerException("mimeType");

		setResourceLinkRef(rl);

		_graphicalResourceGroup = grg;
		_MIMEType = mimeType;
	}

	/**
	 * Constructor that takes an ObjectId
	 * @param id The ObjectId of this GraphicalResourceLink
	 */
	public GraphicalResourceLink(ObjectId id)
	{
		// No resource link or MIME type is set here; they are filled in later by updateTransients
		// or ConvertIDsToRefs from the hashtable.
		super(id, TRANSIENT_VARIABLE_COUNT);
	}


	/**
	 * Adds the default style sheet java proprties for graphical resources.
	 */
	public static void addDefaultStyles(StyleSheet style)
	{
		// base info -------------------------

		style.put(RESOURCELINK_BACKGROUND_COLOR, new ExtColor(Color.lightGray));
		style.put(RESOURCELINK_TEXT_COLOR, new ExtColor(Color.black));
		style.put(RESOURCELINK_TEXT_FONT_NAME, "SanSerif");
		style.put(RESOURCELINK_TEXT_FONT_SIZE, new Integer(12));
		style.put(RESOURCELINK_TEXT_FONT_STYLE, new Integer(Font.PLAIN));
	}

	/**
	 * Returns the graphical entity type for this graphical entity
	 * @return the identifying sting for this graphical entity type as used in the style
	 * sheet and preference files
	 */
	public static String getEntityStyleType()
	{
		// This type string is also the prefix of every RESOURCELINK_ stylesheet key below.
		return "nlk.base.graphicalresourcelink";
	}


	/**
	 * Adds a graphical resource link ref to this referent persistent list.
	 *
	 * @param ge The GraphicalResourceLink to add; must be a GraphicalResourceLink.
	 * @exception CircularReferenceXcp Thrown if these shadow reps have caused
	 * a graphical containment loop
	 * @exception DuplicateElementXcp Thrown if this graphical element is already
	 * added to this parent graphical container
	 */
	protected void addShadowGraphicalRepRef(GraphicalEntity ge)
		throws CircularReferenceXcp, DuplicateElementXcp
	{
		try
		{
			// Passing any other GraphicalEntity subtype fails the cast, and callers get an
			// unchecked IllegalArgumentException rather than one of the declared exceptions.
			super.addShadowGraphicalRepRef((GraphicalResourceLink) ge);
		}
		catch (ClassCastException e)
		{
			throw new IllegalArgumentException("ge not a GraphicalResourceLink");
		}
	}

	/**
	 * Returns the icon name for this graphical resource link
	 * @return the icon name
	 */
	public String getIconName()
	{
		return _iconName;
	}

	/**
	 * Sets the icon name for this graphical resource link
	 * @param iconName the icon name to set
	 */
	public void setIconName(String iconName)
	{
		if (null == iconName)
			throw new NullPointerException("name");

		_iconName = iconName;;
		setModified();
	}

	/**
	 * Clears the icon name for this graphical resource link
	 */
	public void clearIconName()
	{
		// A null icon name is allowed, and updateHashtable then drops ICON_NAME_KEY.
		_iconName = null;
		setModified();
	}


	/**
	 * Returns the MIMEType for this graphical resource link
	 * @return the MIMEType for this graphical resource link
	 */
	public MIMEType getMIMETypeRef()
	{
		return _MIMEType;
	}

	/**
	 * Sets the MIMEType for this graphical resource link
	 * @param mimeType the MIMEType to set
	 */
	public void setMIMETypeRef(MIMEType mimeType)
	{
		if (null == mimeType)
			throw new NullPointerException("mt");

		_MIMEType = mimeType;;
		setModified();
	}

	/**
	 * Clears the MIMEType for this graphical resource link
	 */
	public void clearMIMEType()
	{
		// Once saved, a null MIME type reads back as image/gif, and updateTransients then throws
		// VersionMismatchXcp.
		_MIMEType = null;
		setModified();
	}

	/**
	 * Returns the ResourceLink for this graphical resource link
	 * @return the ResourceLink
	 */
	public ResourceLink getResourceLinkRef()
	{
		return (ResourceLink) super.getEntityRef();
	}

	/**
	 * Sets the ResourceLink for this graphical resource link
	 * @param rl the ResourceLink to set
	 */
	public void setResourceLinkRef(ResourceLink rl)
	{
		if (null == rl)
			throw new NullPointerException("link");

		super.setEntityRef(rl);
	}

	/**
	 * Returns the GraphicalResourceGroup for this graphical resource link
	 * @return the GraphicalResourceGroup
	 */
	public GraphicalResourceGroup getGraphicalResourceGroupRef()
	{
		return _graphicalResourceGroup;
	}

	/**
	 * Sets the GraphicalResourceGroup for this graphical resource link
	 * @param grg the GraphicalResourceGroup to set
	 */
	public void setGraphicalResourceGroupRef(GraphicalResourceGroup grg)
	{
		if (null == grg)
			throw new NullPointerException("group");

		_graphicalResourceGroup = grg;
		setModified();
	}


	/**
	 * Updates the transient vars with the values from the hashtable
	 * Override if you want to store different / more variables
	 */
	public void updateTransients()
		throws IncompatibleVersionXcp, EssentialFieldMissingXcp, VersionMismatchXcp
	{
		// call the super
		super.updateTransients();

		// Set to 1 when the stored MIME type is missing, so the mismatch can be reported after
		// every field is read.
		int version = 0;

		// casting to appropriate classes
		try
		{
			// any cast problems throws an incompatible version
			_iconName = (String) get(ICON_NAME_KEY);

			_MIMEType = (MIMEType) get(MIME_TYPE_KEY);

			// check for old version which does not save the mimeType
			if (null == _MIMEType)
			{
				// guess that this is a gif image
				// throw version mismatch exception so that resource link can be updated
				version = 1;
				
				// setModified marks the substituted default so that it gets written on the next
				// save.
				_MIMEType = DEFAULT_MIMETYPE;
				setModified();
			}
			
			_graphicalResourceGroup = (GraphicalResourceGroup) get(GRAPHICALRESOURCEGROUP_KEY);
			
		}
		catch (ClassCastException e)
		{
			// Any value stored under one of these keys with an unexpected type ends up here.
			throw new IncompatibleVersionXcp();
		}

		// the mismatch is thrown only after all transients have been read
		if (version == 1)
			throw new VersionMismatchXcp();

	}

	/**
	 * Transfers the transient variables to the hashtable
	 * Only override if you store other transient vars
	 */
	public void updateHashtable()
	{
		// make sure the elements are all up to date
		super.updateHashtable();

		// putting all transientVars into hashtable
		if (_iconName != null)
			put(ICON_NAME_KEY, _iconName);
		else
			remove(ICON_NAME_KEY);

		// Keys are removed for null fields so that a value put earlier cannot come back on reload.
		if (_MIMEType != null)
			put(MIME_TYPE_KEY, _MIMEType);
		else
			remove(MIME_TYPE_KEY);

		if (null != _graphicalResourceGroup)
			put(GRAPHICALRESOURCEGROUP_KEY, _graphicalResourceGroup);
		else
			remove(GRAPHICALRESOURCEGROUP_KEY);

	}
	

	/**
	 * Returns a copy of this object to be used in the class under the CT/Copy/Paste
	 * command.
	 *
	 * Referents with links keep a reference to the link so no
	 * link duplication is necessary in this function.
	 *
	 * @param mappedObjs Map of new objects to old objects.
	 * @return a copy of this object to be used in the class under the CT/Copy/Paste
	 * @exception CloneXcp thrown if an error occurs while cloning an object
	 */
	public Object copyForGUICutCopyPaste(Hashtable mappedObjs)
		throws CloneXcp
	{
		if (mappedObjs == null)
		{
			mappedObjs = new Hashtable(5);
		}

		// if this is a previously cloned object just return it
		if (mappedObjs.containsKey(this))
		{
			// Returning the copy already made keeps shared objects shared in the result and stops
			// the recursion on cycles.
			return mappedObjs.get(this);

		}

		// clone the elements using copyForGUICutCopyPaste of GraphicalEntity
		GraphicalResourceLink rl = (GraphicalResourceLink) super.copyForGUICutCopyPaste(mappedObjs);

		// ok to not clone or copy the link to the resources ref here


		if ( null != this._MIMEType)
			rl._MIMEType = new MIMEType(_MIMEType); // a shallow copy constructor will do here

		// if part of a resourcegroup grab the clone from the mappedObjs
		if (this._graphicalResourceGroup != null)
			rl._graphicalResourceGroup = (GraphicalResourceGroup) mappedObjs.get(_graphicalResourceGroup);


		// force the hashtable to be updated with the values just copied
		rl.updateHashtable();

		return rl;
	}


	/**
     * Method that clones this Graphical Resource Link.
	 *
	 * This method should only be called by
     * Referent.cloneMe().  It does deep copy of all object
     * members, and makes 'null' transient object members except
     * for the id.
	 *
     * @param mappedObjs Mapped hashtable of objects in the source
	 * file to the cloned objects.
     * @return A clone of this object
     * @exception CloneXcp thrown when there is a problem cloning the object.
     */
	public Object CloneConvertRefsToIDsAndAddToHT(Hashtable mappedObjs)
	throws CloneXcp
	{
        if (mappedObjs == null) {
			mappedObjs = new Hashtable(5);
		}
        // if this is a previously cloned object just return it
        if (mappedObjs.containsKey(this)) {
            return mappedObjs.get(this);
        }

		// set the shadow reps in the clone if necessary
		if ((this.getGraphicalContainerRef() == null || this.getGraphicalContainerRef() == null)
			&& this.getGraphicalResourceGroupRef() != null)
		{
			// This sets the container on this source object, not on the clone, and it happens
			// before the super call so the clone carries the group's container.
			this.setGraphicalContainerRef(this.getGraphicalResourceGroupRef().getGraphicalContainerRef());
		}

		// call the super class clone and set the necessary transients to null
        GraphicalResourceLink grl = (GraphicalResourceLink) super.CloneConvertRefsToIDsAndAddToHT(mappedObjs);

		// erase old keyvalue pairs from hashtable before we insert new ones
		grl._iconName = null;
		// The super clone may carry the source's values over, so both the fields and their keys
		// are cleared before the copies below are added.
		grl._MIMEType = null;
		grl._graphicalResourceGroup = null;

		grl.remove(ICON_NAME_KEY);
		grl.remove(MIME_TYPE_KEY);
		grl.remove(GRAPHICALRESOURCEGROUP_KEY);

		// copy various optional elements
		if (_iconName != null)
		{
			grl._iconName = _iconName;
			grl.put(ICON_NAME_KEY, grl._iconName);
		}

		if (_MIMEType != null)
		{
			// Each clone gets its own MIMEType instance instead of sharing the source's.
			grl._MIMEType = new MIMEType(_MIMEType);
			grl.put(MIME_TYPE_KEY, grl._MIMEType);
		}

		if (_graphicalResourceGroup != null)
		{
			// When the group has no clone yet, the id string stored below is what ConvertIDsToRefs
			// later looks up in refMap.
			grl._graphicalResourceGroup = (GraphicalResourceGroup) mappedObjs.get(_graphicalResourceGroup);

			// if we get null here then the graphical resource group has not yet been cloned
			if (grl._graphicalResourceGroup == null)
			{
				// simply put the id to the graphical resource group from this and
				// it will be mapped appropriately later
				grl.put(GRAPHICALRESOURCEGROUP_KEY, _graphicalResourceGroup.getId().toString());
			}
			else
				grl.put(GRAPHICALRESOURCEGROUP_KEY, grl._graphicalResourceGroup);
		}


		return grl;
	}


	/**
	 * Converts all the IdRef'd ObjectIds in the hashtable to the actual objects
	 * that they are referring to.
	 *
	 * @param refMap a map of ObjectId keys to un-resolved Java object references
	 * @param processedObjs an Vector of previously processed objects
	 */
	public void ConvertIDsToRefs(Hashtable refMap, Vector processedObjs)
		throws IncompatibleVersionXcp, EssentialFieldMissingXcp, VersionMismatchXcp
	{
		if (processedObjs == null)
		{
			processedObjs = new Vector(11);
		}
		// This guard stops repeat work and endless recursion on cyclic graphs, and contains() is a
		// linear search using equals.
		if (processedObjs.contains((Object) this)) return;

		super.ConvertIDsToRefs(refMap, processedObjs);

		// casting to appropriate classes
		_iconName = (String) get(ICON_NAME_KEY);
		// A missing MIME type gets the default here without any VersionMismatchXcp being thrown.
		_MIMEType = (MIMEType) get(MIME_TYPE_KEY);

		// check for null mimeType, set to default of gif
		if (null == _MIMEType)
		{
			_MIMEType = DEFAULT_MIMETYPE;
			setModified();
		}

		// get the grap resource group that this is in
		Object obj = get(GRAPHICALRESOURCEGROUP_KEY);

		// if the object is a string we have to dereference the groups id
		if (obj instanceof String)
		{
			// get the object really connected to the name
			obj = refMap.get(obj);

			// An id missing from refMap leaves the id string in place.
			if (null != obj && obj instanceof GraphicalResourceGroup)
			{
				put(GRAPHICALRESOURCEGROUP_KEY, obj);
			}
		}
		if (obj instanceof GraphicalResourceGroup)
			_graphicalResourceGroup = (GraphicalResourceGroup) obj;
	}

	/**
	 * Returns the string array of the keys that this entity will use
	 */
	public String[] getStyleSheetKeys()
	{
		// This returns the shared static array, so changing its contents changes the keys for
		// every instance.
		return _styleSheetKeys;
	}

	/**
	 * Keep the default MIME type for older files that were saved
	 * without the mime type.
	 */
	private final static MIMEType DEFAULT_MIMETYPE = new MIMEType("image", "gif");


	// LINK STYLES -----------------------------------------------------

    /**
     * Stylesheet key for the background for the text color for the GraphicalResourceLink
     */
    public static final String RESOURCELINK_BACKGROUND_COLOR =
		"nlk.base.graphicalresourcelink.background.color";

    /**
     * Stylesheet key for the text color for the GraphicalResourceLink
     */
    public static final String RESOURCELINK_TEXT_COLOR =
		"nlk.base.graphicalresourcelink.text.color";

    /**
     * Stylesheet key for the font name for the text in the GraphicalResourceLink
     */
    public static final String RESOURCELINK_TEXT_FONT_NAME =
		"nlk.base.graphicalresourcelink.text.font.name";

    /**
     * Stylesheet key for the font size for the text in the GraphicalResourceLink
     */
    public static final String RESOURCELINK_TEXT_FONT_SIZE =
		"nlk.base.graphicalresourcelink.text.font.size";

    /**
     * Stylesheet key for the font style for the text in the GraphicalResourceLink
     */
    public static final String RESOURCELINK_TEXT_FONT_STYLE =
		"nlk.base.graphicalresourcelink.text.font.style";


    // LINK STYLE KEYS

    /**
     * Stylesheet keys to be used with this graphical entity type
     */
    protected static String[] _styleSheetKeys =
    {
		RESOURCELINK_BACKGROUND_COLOR,
		RESOURCELINK_TEXT_COLOR,
		RESOURCELINK_TEXT_FONT_NAME,
		RESOURCELINK_TEXT_FONT_SIZE,
		RESOURCELINK_TEXT_FONT_STYLE
    };

    /**
     * Serial version ID for serializable file save
     */
    private static final long serialVersionUID =-6965078879694136572L;

}
