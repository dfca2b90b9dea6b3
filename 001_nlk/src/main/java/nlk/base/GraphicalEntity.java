package nlk.base;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import nlk.exception.BaseIOXcp;
import nlk.exception.CircularReferenceXcp;
import nlk.exception.CloneXcp;
import nlk.exception.DuplicateElementXcp;
import nlk.exception.EssentialFieldMissingXcp;
import nlk.exception.IncompatibleVersionXcp;
import nlk.exception.ItemNotFoundXcp;
import nlk.exception.VersionMismatchXcp;
import nlk.util.EmptyEnumeration;

/**
* Base class for all graphical representation classes.
* 
*/

public class GraphicalEntity implements Base, java.io.Serializable, StorableObject, Cloneable{

	//writes out the object; a non-updateable object stores the updateable flag = false
	private void writeObject(java.io.ObjectOutputStream out) throws IOException {
		// Entity, container and style sheet are transient fields, so they are copied into the
		// wrapper's table here; defaultWriteObject only writes what is in the table. A
		// non-updateable object skips this, so the container id string placed by
		// CloneConvertRefsToIDsAndAddToHT is not overwritten by the object reference still held in
		// _container.
		boolean modifiedSetSource = isModified();
		if (_bUpdateable == true) {
			updateHashtable();
		}else{
			// The flag is written out, then taken from this object's own table again.
			put(UPDATEABLE_KEY_GRAPHICAL,new Boolean(false));
		}
		out.defaultWriteObject();
		if (_bUpdateable == false) {
			remove(UPDATEABLE_KEY_GRAPHICAL);
			if (!modifiedSetSource) clearModified();
		}
        }

        //reads the object and checks the updateable flag
        private void readObject(java.io.ObjectInputStream in) throws IOException, ClassNotFoundException {
                in.defaultReadObject();
		try {
		    Boolean b = (Boolean)get(UPDATEABLE_KEY_GRAPHICAL);
		    _bUpdateable = false; 
		    // A missing flag counts as updateable, so tables written without it restore their
		    // transients as before. When the flag is false, the fields stay unset and the object
		    // stays non-updateable until ConvertIDsToRefs runs.
		    if ((b == null) || (b.booleanValue())){
                        _bUpdateable = true;
		        updateTransients();
		    }  
		    // Both flag keys are removed after reading, so they are never seen as data.
		    remove(UPDATEABLE_KEY_GRAPHICAL);
		    remove(UPDATEABLE_GRAPHICAL_KEY);
		}catch(IncompatibleVersionXcp e) {
			// The version and field errors from updateTransients are rethrown as BaseIOXcp so they
			// pass out of readObject.
			throw new BaseIOXcp(e);
		}catch (EssentialFieldMissingXcp f) {
			throw new BaseIOXcp (f);
		}catch (VersionMismatchXcp v) {
		       throw new BaseIOXcp(v);
		}
        }
	
	/**
	 * The wrapper is sized for the four transients kept in its table (entity, container, style
	 * sheet, shadows) plus the subclass's own fields. For example, 6 subclass fields gives 10.
	 */
	protected GraphicalEntity(int subclassFieldCount) {
		_baseStorableWrapper = new BaseStorableObject(TRANSIENT_VARIABLE_COUNT+
							      subclassFieldCount);
	}


	/**
	* This constructor takes in the id of the object.
	*
	*/
	protected GraphicalEntity (final ObjectId id,int subclassFieldCount) {
	        if (null == id) {
			throw new NullPointerException("id");
		}

		_baseStorableWrapper = new BaseStorableObject(id, 
							      TRANSIENT_VARIABLE_COUNT+
							      subclassFieldCount);

	}
	
	public Entity getEntityRef() {
		return _entity;
	}

	/**
	 * This reads the stored table, not the field, so it only matches getEntityRef after
	 * updateHashtable or updateTransients.
	 */
	public Entity getEntityRefNonTransient() {
		return (Entity) get(ENTITY_KEY);
	}

	/**
	 * Null is accepted here; updateHashtable then removes ENTITY_KEY.
	 */
	protected void setEntityRef( Entity entity) {
		_entity = entity;
		setModified();
	}

	protected void setGraphicalContainerRef (GraphicalContainer container) {
	        if (null == container) {
		      throw new NullPointerException("container");
		}

		_container = container;
		setModified();
	}

	protected GraphicalContainer getGraphicalContainerRef() {
		return _container;
	}

	public ObjectId getGraphicalContainerId() {
		return (_container == null) ? null : _container.getId();
	}
	
	public StyleSheet getStyleSheet() {
		return _styleSheet;
	}

	public void setStyleSheet (StyleSheet stylesheet) {
	        if (null == stylesheet) {
		throw new NullPointerException("stylesheet");
		}

		_styleSheet = stylesheet;
		setModified();	
	}

	public void clearStyleSheet() {
		_styleSheet = null;
		setModified();
	}
	
	/**
	* Returns the array of keys into the style sheet.
	* The default has no keys.
	*
	*/
	
	public String[] getStyleSheetKeys() {
		return noKeys;
	}
        private static final String[] noKeys = new String[0];
  	
	/**
	 * Visibility is expressed only through transparency: 1.0 is fully shown and 0.0 is hidden.
	 */
	public  void setEntityVisible (boolean visible) {
		if (visible) {
			setTransparencyLevel (1.0f);
		}else{
			setTransparencyLevel (0.0f);
		}
	}

	public boolean isVisible() {
		// Values strictly between 0 and 1 count as both visible and transparent.
		return (getTransparencyLevel() > 0.0f);		
	}

	public  boolean isTransparent() {
		return (getTransparencyLevel() < 1.0f);
	}

	public  void setTransparencyLevel (float transparency) {
		putTrans(TRANSPARENCY_LEVEL_KEY, new Float(transparency));
	}
	
	 public  float getTransparencyLevel() {
		// The level lives in the transient table. If it is absent, for example after
		// removeAllTrans in the copy methods, the entity reads as fully opaque.
		Float trans = ((Float) getTrans(TRANSPARENCY_LEVEL_KEY));
		if (trans == null) {
			return 1.0f;
		}
		return trans.floatValue();
	}
	public static String getEntityStyleType() {
		return "nlk.base.graphicalentity";
	}	

  	public static void addDefaultStyles(StyleSheet sS) {
	}

           /**
            * Prepares any associated image resources for rendering.
            * Default implementation does nothing. This should be overridden by any
            * subclass which has image data in presentation data.
            */

        public void prepareImagesForRendering(DrawingContext dgc) {
        }
	
	/**
	* Returns a hashtable of the attributes this graphical rep wants written out.
	* The default returns null.
	*
	*/
	public Hashtable computeGraphicalData(DrawingContext dgc) {
		return null;
	}


        /** 
         * Clears the computed transient data stored for the given drawing context.
         */
	public void clearComputedData(DrawingContext dgc) {
		// Computed data is kept in the transient table under the drawing context itself as key.
		this.removeTrans(dgc);
	}

         /**
          * Moves the representation by the given offset. Default does nothing.
          */
        public void moveBy(DrawingContext dgc, int x, int y) {
        }
	
	public void drawEntity(DrawingContext dgc) {
	}

	public void drawCtrlPoints(DrawingContext dgc) {
	}
	  

        /** 
	*	Returns the bounds of the representation; the default is an empty rectangle.
	*/
        public Rectangle getBounds(DrawingContext dgc) {
         	return new Rectangle();
       	}
	
	/**
	* Returns the outline of the representation as a Shape.
        */
	public Shape getShape(DrawingContext dgc) {
		return new Rectangle();
	}


        /** 
	* This does the same thing as getBounds but returns a 2d value
        */
        public Rectangle2D.Float getBounds2D(DrawingContext dgc) {
	        Rectangle outrect = getBounds(dgc);
		return  new Rectangle2D.Float ( outrect.x, outrect.y, 
					 outrect.width, outrect.height ); 
        }
 

	/**
         * Returns bounds2d for this entity for repaint purposes, padded by 5 on
         * each side. Returns null if invisible.
         */

        public Rectangle2D.Float getRepaintBounds(DrawingContext dgc) { 
                if (!isVisible())
                        return null;

                Rectangle2D.Float b = getBounds2D(dgc);
                // Pads by 5 on every side. For example, bounds (10, 20, 30, 40) become (5, 15, 40,
                // 50).
                b.x -= 5; b.y -= 5;
                b.width += 10; b.height += 10;
                return b;
        }
        

        /**
        * Returns bounds2d for this entity for printing purposes, or null if invisible.
         * Defaults to same as getBounds2D.
         */

        public Rectangle2D getPrintBounds2D(DrawingContext dgc) {
                if (!isVisible())
                        return null;

                return getBounds2D(dgc);
        }
	
	
	/**
	 * Returns largest possible bounds for graphical rep. Defaults to getBounds2D.
         */

        public Rectangle2D getAllPossibleBounds2D(DrawingContext dgc) {
                return getBounds2D(dgc);
        }

        public boolean isPtInSelectableArea(DrawingContext dgc, int xpt,int ypt) {
		// Hidden entities can never be selected. With the default empty bounds, no point is ever
		// inside.
		if (!isVisible())
                        return false;
		Rectangle r = this.getBounds(dgc); 
		return(r.contains(xpt,ypt));
	}

	public int isPtSelectingCtrlPoint(DrawingContext dgc, int x, int y) {
		// -1 means no control point was hit.
		return -1;
	}	 
	

	/***
	* These methods are for tracking the shadow graphical reps.
	*/
	protected void addShadowGraphicalRepRef(GraphicalEntity ge) throws CircularReferenceXcp, 
									  DuplicateElementXcp {

		if (null == ge) {
			throw new NullPointerException("ge");
		}
		// Only direct self-reference is rejected; longer cycles are not checked here.
		if (ge == this) {
			 throw new CircularReferenceXcp(ge.toString());
		}
		if (null == _shadows) {
			//create a Hashtable of 3 entries
			_shadows = new ExtHashtable(DEFAULT_SHADOW_HASHTABLE_SIZE);
			// The same table object is stored under SHADOWS_KEY, so later adds and removes reach
			// the stored table without calling updateHashtable.
			put(SHADOWS_KEY,_shadows);
		}
		else {
			//otherwise just check to see if that object is there already

		    if (_shadows.containsKey(ge.getId()) == true)  {
			 // Shadows are keyed by id, so a different object with an equal id also counts as a
			 // duplicate.
			 throw new DuplicateElementXcp(ge.getId().toString());
		    }
		}

		_shadows.put(ge.getId(), ge);
	}
	
	public void removeShadowGraphicalRep(ObjectId id) throws ItemNotFoundXcp {
		if (null == id) {
		         throw new NullPointerException("id");
		}

		if (null == _shadows) {
			throw new ItemNotFoundXcp(id.toString());     
		}


		if (_shadows.containsKey(id) == false) {
		         throw new ItemNotFoundXcp(id.toString());
		}
	
		_shadows.remove(id);
		
		// The table is dropped once empty, keeping _shadows non-null only while it holds entries;
		// containsShadowGraphicalReps depends on this.
		if (_shadows.isEmpty()) {
			_shadows = null;
			remove(SHADOWS_KEY);
		}		
	}
	
	public GraphicalEntity getShadowGraphicalRepRef(ObjectId id) throws ItemNotFoundXcp {
		if (null == id) {
			throw new NullPointerException("id");
		}		
	
		if (null == _shadows) { 
		      throw new ItemNotFoundXcp(id.toString());
	        }
	
		
		
		Object obj= _shadows.get(id);
		if (null == obj) {
			throw new ItemNotFoundXcp(id.toString());
		}
	
		return ((GraphicalEntity)obj);
	}

	/** 
	 * Get enum of the shadow GraphicalEntity reps of this graphical rep,
	 * or an empty enumeration if there are none.
	 */

	public Enumeration getShadowGraphicalRepRefs() {
		if (null != _shadows) 
			{
		     		return _shadows.elements();
			}
		else {	
			return EmptyEnumeration.ENUMERATION;
		}

	}
	
	
	public boolean containsShadowGraphicalReps() {
	
		if (null == _shadows) { 
	                 	return false;
        	}
		else {
			return true;
		}
	}
	
	public final void setIdToNewId(ObjectId newId) {
		_baseStorableWrapper.setIdToNewId(newId);
	}	
 


	public final ObjectId getId() {
		return _baseStorableWrapper.getId();
	}

	public final ObjectId getIdNonTransient() {
		return _baseStorableWrapper.getIdNonTransient();
	}

	/**
	* get and put methods that forward to the BaseStorableObject.
	*
	*/		 
	 public Object get(String key) {
                return _baseStorableWrapper.get(key);

        }

        public Object get(ObjectId key) {
		return _baseStorableWrapper.get(key);
        }

        public Object put(String key, Object value) {
		return _baseStorableWrapper.put(key,value);
        }
	
	public Object put(ObjectId key, Object value) {
		return _baseStorableWrapper.put(key, value);
	}

        public Object remove(String key) {
		return _baseStorableWrapper.remove(key);
	}

	public Object remove(ObjectId key) {
		return _baseStorableWrapper.remove(key);
	}

        /**
         * Put an item only if it is not already there.
         */
        public boolean putIfNotThere(String key, Object value) {
                return _baseStorableWrapper.putIfNotThere(key,value);
        }

        public boolean putIfNotThere(ObjectId key, Object value) {
                return _baseStorableWrapper.putIfNotThere(key, value);
        }
	
	/**
	* get and put methods for the BaseStorableObject transients hashtable.
	*/	
	public final Object getTrans(Object key) {
		if (_baseStorableWrapper == null) {
			return null;
		}else{
	      		return _baseStorableWrapper.getTrans(key);
		}
	}

	public final void putTrans(Object key, Object value) {
		_baseStorableWrapper.putTrans(key,value);
	}

	public final Object removeTrans(Object key) {
		return _baseStorableWrapper.removeTrans(key);
	}
	
	/**
	* Default implementation does nothing.
	*/
	public void removeAllData() {
	}

	public final void removeAllTrans() {

		if (_baseStorableWrapper != null) {
	      		 _baseStorableWrapper.removeAllTrans();
		}
	}

	public final java.util.Enumeration getTransKeys() {
		  return _baseStorableWrapper.getTransKeys();
	}


	public final Enumeration getKeys() {
		return _baseStorableWrapper.getKeys();
	}

	public final Enumeration getValues() {
		return _baseStorableWrapper.getValues();
	}

	public final boolean isModified() {
		return _baseStorableWrapper.isModified();
	}

	public final void clearModified() {
		_baseStorableWrapper.clearModified();
	}

	protected final void setModified() {
		_baseStorableWrapper.setModified();
	}

	/**
	* This method syncs up the transient pointers back up here in the wrapper
	* with those in the basestorableobject.
	* XXX if you add a new transient to the collection make sure to add it to this method.
	*/
	 public void updateTransients() throws IncompatibleVersionXcp,
                EssentialFieldMissingXcp, VersionMismatchXcp {
               // The wrapper must refresh first, because the reads below go through its table.
               _baseStorableWrapper.updateTransients();

		try {
			/*
			* if there is no entry in the _entity field, look it up under
			* the older keys and move it to _entity
			*/
			_entity = (Entity)get(ENTITY_KEY);
			// Legacy entity keys are tried in this fixed order. Only the first one found is moved
			// to ENTITY_KEY and removed; any later legacy keys stay in the table. When ENTITY_KEY
			// is already present, none of them are touched.
			if (_entity == null) {
			     _entity = (Entity) get(VERSION_PRE_3_6_CONCEPT);
			     if (_entity == null) {
				_entity = (Entity)get(VERSION_PRE_3_6_NODE);
				if (_entity == null) {
				      _entity = (Entity)get(VERSION_PRE_3_6_CONNECTION);
				      if (_entity == null) {
		    	 			_entity = (Entity)get(VERSION_PRE_3_6_RESOURCE_GROUP);
						if (_entity == null ) {
						        _entity = (Entity)get(VERSION_PRE_3_6_RESOURCE_LINK);
							 if (_entity == null ) {
							 	_entity = (Entity)get(VERSION_PRE_3_6_PROJECT);
							 	if (_entity != null ) {
							   		remove(VERSION_PRE_3_6_PROJECT);
								 }
			  		          }else { 
			    	     			remove(VERSION_PRE_3_6_RESOURCE_LINK);
				 		 }
				  	       }else {
				           	remove(VERSION_PRE_3_6_RESOURCE_GROUP);
					      }  	
			              }else{
				       remove(VERSION_PRE_3_6_CONNECTION);
				     }	
 			      }else {
			 	 remove(VERSION_PRE_3_6_NODE);
			     }
			 }else {
			   remove(VERSION_PRE_3_6_CONCEPT);
			 }
			 //check to see who is _entity after this redirection
			 if (_entity != null) {
			 	put(ENTITY_KEY,_entity);
			 }
			}
			_container = (GraphicalContainer)get(CONTAINER_KEY);
			_styleSheet = (StyleSheet) get(STYLE_SHEET_KEY);
			_shadows = (ExtHashtable) get(SHADOWS_KEY);
		}catch (ClassCastException c) {
			// A stored value of the wrong type is reported as an incompatible version.
			throw new  IncompatibleVersionXcp();
		}
		readFields();
	 }

	/**
	* Reads a subclass's own fields back from the table, at the end of updateTransients and
	* ConvertIDsToRefs.
	*/
	protected void readFields() throws IncompatibleVersionXcp, EssentialFieldMissingXcp {
	}

	/**
        * This method writes the transients back into the hashtable
	* so upon storage operations we can easily write out the data...
        */
        public void updateHashtable() {
		
		_baseStorableWrapper.updateHashtable();
	  
		// Null fields remove their keys, so a cleared reference is not written out again.
		if (null != _entity) {
			put(ENTITY_KEY,_entity);
		}else {
			remove(ENTITY_KEY);
		}

		if (_container != null) {
			put(CONTAINER_KEY,_container);
		}else{
			remove(CONTAINER_KEY);
		}
		
		if (_styleSheet != null) {
			put(STYLE_SHEET_KEY,_styleSheet);
		}else {
			remove(STYLE_SHEET_KEY);
		}
				
		//_shadows is kept in the hashtable whenever it is created or removed
        }


	public Object clone (Hashtable cloneMap) throws CloneXcp {
	
		// The modified flag is captured before the copy steps run, then restored on both source
		// and copy.
		boolean modifiedSetSource = _baseStorableWrapper.isModified();
	
		// Pushes the transient fields into the table before it is cloned.
		updateHashtable(); 
		GraphicalEntity ge;
		try	{
			ge =  (GraphicalEntity) clone();
		}catch (CloneNotSupportedException e) {
			throw new CloneXcp(e.getMessage());
		}
		
		
		// super.clone shares the wrapper, so the copy gets its own wrapper clone. The map already
		// holds this entry while the wrapper is cloned.
		cloneMap.put(this,ge);
			
		ge._baseStorableWrapper =(BaseStorableObject)
				_baseStorableWrapper.clone(cloneMap);
	
		//The other transients are suppose to update themselves
		try {
			ge.updateTransients();
		}catch (Exception e) {
		        throw new CloneXcp(e.getMessage());
		}

		if (modifiedSetSource) {
			ge._baseStorableWrapper.setModified();
			_baseStorableWrapper.setModified();
		}else {
			ge._baseStorableWrapper.clearModified();
			_baseStorableWrapper.clearModified();
		}

		return ge;
	}


	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
	 
	/**
	* used to clone the graphical entity for use in the GUIClipboard functions
	*/

	public Object copyForGUICutCopyPaste(Hashtable cloneMap) throws CloneXcp {
		
		// Each source is copied at most once per map; repeated references get the same copy.
		if (cloneMap == null){
	                 cloneMap = new Hashtable(5);
		}
		else 
		if (cloneMap.containsKey(this)) {
			return (cloneMap.get(this));
		}

		boolean modifiedSetSource = isModified();
		updateHashtable();
		GraphicalEntity ge;
		try	{
	        	ge = (GraphicalEntity) clone();
			//first clone normally
			ge._baseStorableWrapper = (BaseStorableObject)
                                _baseStorableWrapper.copyForGUICutCopyPaste(cloneMap);
			// The copy must not share the source's style sheet; it receives its own clone below.
			ge._styleSheet = null; //remove the reference...
	               
		}catch (CloneNotSupportedException e) {
			throw new CloneXcp(e.getMessage());
		}
		
		cloneMap.put(this,ge);
		
		StyleSheet stylesheet = getStyleSheet();
		if (stylesheet != null) {
			try {
                        	ge.setStyleSheet((StyleSheet) stylesheet.clone());
			} catch (CloneNotSupportedException c){
				throw  new CloneXcp(c.getMessage());
			}
                }
		if (_entity != null) {
	               	// The entity is copied through the same map, while the container is shared
	               	// with the source, not copied.
	               	ge._entity = (Entity) _entity.copyForGUICutCopyPaste(cloneMap);
			
		}
		if (_container != null) {
			ge._container = _container;
			
		}else{
			System.out.println("GraphicalEntity:copyForGuiCutCopyPaste:"+
				" ERROR null container in source ge "+getId());
		}
		//remove all transients at the end because some can not be cloned
		ge._baseStorableWrapper.removeAllTrans();
		// Writes the copy's new references into its table.
		ge.updateHashtable();	
		if (modifiedSetSource) {
			setModified();
		}else{
			clearModified();
		}
		
		return ge;
	}//copyForGuiCutPaste

	/**
	* clones the graphical entity and converts object refs to their String
	* representations. Also updates the entries in the cloneMap so that
	* the same clone will be used if some one further up refers to it.
	*/
	public Object CloneConvertRefsToIDsAndAddToHT(Hashtable cloneMap) throws CloneXcp {

		if (cloneMap == null){
	                 cloneMap = new Hashtable(5);
		}
		else //if the hashtable is not null then check if it contains me
		if (cloneMap.containsKey(this)) {
			return (cloneMap.get(this));
		}

		boolean modifiedSetSource = isModified();
		updateHashtable();
		try {
			// Failures while refreshing the transients are ignored here; the copy proceeds with
			// whatever the fields hold.
			updateTransients();
			
		}catch (Exception e) {
		}
		
		GraphicalEntity ge;
		try	{
	        	ge = (GraphicalEntity) clone();
		}catch (CloneNotSupportedException c) {
			c.printStackTrace();
			throw new CloneXcp("CloneNotSupported");
		}
		
		cloneMap.put(this,ge);
		
		ge._baseStorableWrapper = (BaseStorableObject) _baseStorableWrapper.
			  			CloneConvertRefsToIDsAndAddToHT(cloneMap);
		//remove all the entries that will be added later
		ge._styleSheet = null;
		ge._entity = null;
		ge._container = null;
		
		// Reference keys are cleared and then written back below, either as cloned objects or as
		// an id string.
		ge.remove(ENTITY_KEY);
                ge.remove(CONTAINER_KEY);
		ge.remove(STYLE_SHEET_KEY);

		
		//add the cloned style sheet, entity and the container id
		StyleSheet stylesheet = getStyleSheet();
		if (stylesheet != null) {
			try {
                        	ge._styleSheet = (StyleSheet) stylesheet.clone();
				// The style sheet clone's table is refreshed before it is stored.
				ge._styleSheet.updateHashtable();
				ge.put(STYLE_SHEET_KEY,ge._styleSheet);
	
			} catch (CloneNotSupportedException c){
				throw  new CloneXcp(c.getMessage());
			}
		}
		if (_entity != null) {
	               	ge._entity = (Entity) _entity.CloneConvertRefsToIDsAndAddToHT(cloneMap);
			ge.put(ENTITY_KEY,ge._entity);
		}
		
		ge._baseStorableWrapper.removeAllTrans();
		if (_container != null) {
			ge._container = (GraphicalContainer) 
					     cloneMap.get(_container);	
			// If the container has no clone in the map, the source container's id is stored and
			// the copy keeps the source reference. Otherwise the clone's id is stored.
			if (ge._container == null) {
				//means we will have to write out a String
		       		ge.put(CONTAINER_KEY,_container.getId().toString());	
			        ge._container = _container;

			}else {
				ge.put(CONTAINER_KEY,ge._container.getId().toString());	
			}
		}else{
			System.out.println("GraphicalEntity:CloneConvertRefsToIDS: ERROR - null container "+getId());
		}
		
		// Marks the copy so writeObject keeps the id strings instead of calling updateHashtable.
		ge._bUpdateable = false;

		if (modifiedSetSource) {
			setModified();
		}else{
			clearModified();	
		}
				
		return ge;
	}//CloneConvertRefsToIDS
	
	/**
	* tries to turn the ids for the contained objects into the
	* object refs inside the objects.
	* gets the instances out of the clonehash it is assumed to have.
	* already converted them and set ids.
	*/	
	public void ConvertIDsToRefs(Hashtable cloneHash, Vector converted) 
		throws IncompatibleVersionXcp,
	    		EssentialFieldMissingXcp,
	    		VersionMismatchXcp {
		if (converted == null) {
			converted = new Vector(11);
		}
		// The converted list stops repeat visits and loops between objects that refer to each
		// other.
		if (converted.contains(this)) {
			return;
		}else {
			converted.addElement(this);
		}

		_baseStorableWrapper.ConvertIDsToRefs(cloneHash,converted);
		
		Object o = get(CONTAINER_KEY);
        	// Only a string entry is looked up, using it as a key into cloneHash. If no
        	// GraphicalContainer is found, the string stays in the table and _container is
        	// unchanged.
        	if ((o != null) && (o instanceof String)) { 
                 	o = cloneHash.get(o);
                 if ((o != null) && (o instanceof GraphicalContainer)) {
                           _container = (GraphicalContainer) o;
                           put(CONTAINER_KEY,o);
                 }
		}

		_styleSheet = (StyleSheet) get(STYLE_SHEET_KEY);
		_shadows = (ExtHashtable) get(SHADOWS_KEY);
		
		_entity = (Entity) get(ENTITY_KEY);
		//tell the entity to do it
		if (_entity != null) {
			// Conversion continues into the entity with the same list, so each object is converted
			// once.
			_entity.ConvertIDsToRefs(cloneHash,converted);
		}
		//at the end of this call we are back to the pristine state
		_bUpdateable = true;
		readFields();
	}// ConvertIDsToRefs
        
        private transient boolean _bUpdateable = true;

	/**
	* this wrapper class implements the StorableObject interface for GraphicalEntity
	*/
	private BaseStorableObject _baseStorableWrapper;
	
	/**
	* This stores a ptr to the Entity that This is a graphical representation of
	*/
	private transient Entity _entity;
	/**
	* This stores a ptr to the GraphicalContainer that this makes up
	*/
	private transient GraphicalContainer _container;
	/**
	* This is the StyleSheet holding this objects attributes
	*/
	private transient StyleSheet _styleSheet;
	
	/**
	* This is the datastructure for tracking the shadow graphical reps
	*/
	private transient ExtHashtable _shadows;
	
	/**
	* This gives an appropriate size for the hashtable of shadow control points
	* for now it is 3
	*/
	private static final int DEFAULT_SHADOW_HASHTABLE_SIZE = 3;

	private static final String TRANSPARENCY_LEVEL_KEY = "transparency level";
	private static final String ENTITY_KEY = "_entity";
	private static final String UPDATEABLE_KEY_GRAPHICAL = "UPDATEABLE_KEY_GRAPHICAL";
	private static final String UPDATEABLE_GRAPHICAL_KEY = "UPDATEABLE_GRAPHICAL_KEY";
	private static final String CONTAINER_KEY = "_container";
	private static final String STYLE_SHEET_KEY = "_styleSheet";
	private static final String SHADOWS_KEY = "_shadows";

	
	private final static int TRANSIENT_VARIABLE_COUNT = 4;
	
	private static final String VERSION_PRE_3_6_CONCEPT = "_conceptMap";
	private static final String VERSION_PRE_3_6_NODE = "_node";
	private static final String VERSION_PRE_3_6_CONNECTION = "_connection";
	private static final String VERSION_PRE_3_6_RESOURCE_GROUP = "_resourceGroup";
	private static final String VERSION_PRE_3_6_RESOURCE_LINK = "_resourceLink";
	private static final String VERSION_PRE_3_6_PROJECT = "_project";
	
	private static final long serialVersionUID = 1653193420058283324L;
	
} //GraphicalEntity
