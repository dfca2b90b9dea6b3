package nlk.base;

import edu.uwf.exception.GenericXcp;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import nlk.exception.BaseIOXcp;
import nlk.exception.CloneXcp;
import nlk.exception.EssentialFieldMissingXcp;
import nlk.exception.IncompatibleVersionXcp;
import nlk.exception.VersionMismatchXcp;
import nlk.util.Cloner;
import nlk.util.EmptyEnumeration;

/**
*  A serializable, cloneable object that keeps its data in a keyed table (put and get) alongside
*  a separate table of transient data that is not serialized.
*/
public class BaseStorableObject implements Base, StorableObject, java.io.Serializable, Cloneable
{

protected transient boolean _bUpdateable   = true;

private transient boolean  _modified = true;

/**
*  Set of keyed data that is saved to disk when this object is saved.
*/
private Hashtable _data;

/**
*  Set of keyed data that is not saved to disk.
*/
private transient Hashtable _transData;

/**
 * Unique ID assigned to every object when it is constructed.
 */
private transient ObjectId _id;

/**
*  The default size of new transient data hash tables.
*/
private static final int DEFAULT_TRANS_DATA_HASHTABLE_SIZE = 4;

private static final int DEFAULT_DATA_HASHTABLE_SIZE = 13;

protected static final String   ID_KEY = "_id";

private static Hashtable _storableObjects = new Hashtable();

/**  Type ID for this class's type. */	
private static final long serialVersionUID = -267685896473818915L;

/**
*  Construct an empty base storable object with a new id assigned.
*/
public BaseStorableObject(int numUserKeys)
    {
	if(numUserKeys<0)      _data = new Hashtable(DEFAULT_DATA_HASHTABLE_SIZE);
	else                   _data = new Hashtable(numUserKeys*2+1);
	
	_id = new ObjectId();
    }

/**
*  Construct an empty base storable object with a given ID.
*/
protected BaseStorableObject(ObjectId refToThis, int numUserKeys)  {
	if (null==refToThis) 									{
		throw new NullPointerException("id");
	}
	if(numUserKeys<0)      _data = new Hashtable(DEFAULT_DATA_HASHTABLE_SIZE);
	else                   _data = new Hashtable(numUserKeys*2+1);
	_id = refToThis;
	clearModified();
}

private void writeObject(ObjectOutputStream stream) throws IOException  {

    boolean wasModified = _modified;
    if(_bUpdateable) updateHashtable();
    else put("UPDATEABLE_KEY_DATA", new Boolean(false));
    
	try {
		stream.defaultWriteObject();
	}
	finally {
		if(!_bUpdateable) {
			remove("UPDATEABLE_KEY_DATA");
			_modified = wasModified;
		}
	}
	}

private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException  {
	stream.defaultReadObject();
	try {
		Boolean bVal = (Boolean)get("UPDATEABLE_KEY_DATA");
		_bUpdateable   = false;
		if(null==bVal || bVal.booleanValue()) {
			_bUpdateable = true;
			updateTransients();
		}
		remove("UPDATEABLE_KEY");
		remove("UPDATEABLE_KEY_DATA");
	}
	catch(IncompatibleVersionXcp e) {
		e.printStackTrace();
		throw new BaseIOXcp(e);
	}
	catch(EssentialFieldMissingXcp e) {
		throw new BaseIOXcp(e);
	}
	catch(VersionMismatchXcp e) {
		throw new BaseIOXcp(e);
	}
}

/**
*  Gets the data in this object that corresponds to the specified key.
*  @param  the key to get the value of.
*  @return the value associated with the key.
*/
public Object get (String key)  {
	if(null==key) throw new NullPointerException("key");
	return _data.get(key);
	}

/**
*  Gets the data in this object that corresponds to the specified key.
*  @param  the key to get the value of.
*  @return the value associated with the key.
*/
public Object get(ObjectId key)  {
	return get(key.toString());
	}

public Object put(String key, Object value)  {
	if(null==key)   throw new NullPointerException("key");
	if(null==value) throw new NullPointerException("value");

	// Record each value class once, checking it the first time it is encountered.
	Class cls = value.getClass();
	
	if(null==_storableObjects.get(cls)) {
		// First time encountering this class.
		// Do some sanity checks.
		if(!(value instanceof StorableObject))
			{
			// It is not a storable data element, so make sure it has a constructor with one argument of type String
			Class[] noArgs = new Class[1];
			Class stringClass = null;
			try { stringClass = Class.forName("java.lang.String"); } catch (Exception e) {}
			noArgs[0] = stringClass;
			try {
			    cls.getConstructor(noArgs);
			}
			catch (Exception e) { throw new IllegalArgumentException(cls.getName()); }
			}
		_storableObjects.put(cls, cls);
	}
	setModified();
	return _data.put(key, value);
	}

public Object put(ObjectId key, Object value)  {
	return put(key.toString(), value);
	}

public Object remove(String key)  {
	if(null==key) throw new NullPointerException("key");
	Object retObj = _data.remove(key);
	if(retObj!=null) setModified();
	return retObj;
	}

public Object remove(ObjectId key)  {
	return remove(key.toString());
	}


public boolean putIfNotThere(String key, Object value)  {
	if(null==key)   throw new NullPointerException("key");
	if(null==value) throw new NullPointerException("value");

	synchronized(_data) {
		if(_data.containsKey(key)) return false;
		put(key,value);
		return true;
	}
	}


public boolean putIfNotThere(ObjectId key, Object value)  {
	return putIfNotThere(key.toString(), value);
	}


public final Object getTrans(Object key)  {
	if(null==key)   throw new NullPointerException("key");
	if(null==_transData) return null;
	return _transData.get(key);
	}

public final void putTrans(Object key, Object value)  {
	if(null==key)   throw new NullPointerException("key");
	if(null==value) throw new NullPointerException("value");
	if(null==_transData) _transData = new Hashtable(DEFAULT_TRANS_DATA_HASHTABLE_SIZE);
	_transData.put(key, value);
	}

public final Object removeTrans(Object key)  {
	if(null==key)   throw new NullPointerException("key");
	if(null==_transData) return null;
	return _transData.remove(key);
	}


/**
*  Removes all data associated with this object.
*/
public void removeAllData()  {
	_data.clear();
	removeAllTrans();
	}

/**
*  Removes all transient data associated with this object.
*/
public final void removeAllTrans()  {
	if(_transData!=null) _transData.clear();
	}

/**
*  Gets the transient keys.
*
*  @return return the transient keys.
*/
public final Enumeration getTransKeys()
    {
    if(_transData!=null) return _transData.keys();
    else                 return EmptyEnumeration.ENUMERATION;
    }

/**
*  Gets the transient values.
*
*  @return return the transient values.
*/
public final Enumeration getTransValues()
    {
    if(_transData!=null) return _transData.elements();
    else                 return EmptyEnumeration.ENUMERATION;
    }

/**
*  Gets the keys.
*
*  @return return the keys.
*/
public final Enumeration getKeys()
    {
    return _data.keys();
    }

/**
*  Gets the values.
*
*  @return return the values.
*/
public final Enumeration getValues()
    {
    return _data.elements();
    }

/**
*  Returns true if the data in this object has been modified since the last call to clearModified() or since the object was constructed.
*  @return true if modified, false otherwise.
*/
public final boolean isModified()
    {
    return _modified;
    }

/**
*  Clears the modified flag.
*/
public final void clearModified()
    {
    _modified = false;
    }

/**
*  Sets the modified flag.
*/
protected final void setModified()
    {
    _modified = true;
    }

/**
 * Gets the unique ID assigned to this object.
 */
public final ObjectId getId()
    {
    return _id;
    }

/**
 * Changes this objects id to a given new id.
 */
public final void setIdToNewId ( ObjectId newId )
    {
	if ( newId != null )
       {
	   _id = newId;
       put(ID_KEY, _id);
       }
    }

/**
 * Gets the id stored in the nontransient data of this object.
 */
public final ObjectId getIdNonTransient()
    {
    return (ObjectId) get(ID_KEY);
    }

public void updateTransients()throws IncompatibleVersionXcp, 
                                                               EssentialFieldMissingXcp,
														       VersionMismatchXcp {
	try {
		_id = (ObjectId) get(ID_KEY);  
		if (_id==null) {
			System.out.println("@@@@@@@@@@@@@ ERROR: BaseStorableObject: class == " + this.getClass().getName() );
			throw new EssentialFieldMissingXcp(ID_KEY);
		}
	}
	catch (ClassCastException e) {
		e.printStackTrace();
		throw new IncompatibleVersionXcp("class cast exception:\n" + edu.uwf.exception.GenericXcp.getGenericStackTrace(e));
	}
}
	
public void updateHashtable()  {
	put(ID_KEY, _id);
	}


public Object clone(Hashtable clonesAndOriginalsTable) throws CloneXcp {

	boolean wasModified = _modified;

	// Changes will be made to 'this' in order to perform a deep copy.
	// So update the hashtable as an important first step.
	updateHashtable();
	
	BaseStorableObject clone=null;
	
	try {
		clone = (BaseStorableObject) clone();
		clone.updateHashtable();
	}
	catch (CloneNotSupportedException e) {throw new CloneXcp(e.getMessage());}
		
	clonesAndOriginalsTable.put(this, clone);
	nlk.util.Cloner.deepCopy ( clone, clonesAndOriginalsTable );

	try {
		clone.updateTransients();
	}
	catch(Exception e) {throw new CloneXcp(e.getMessage());}
		
	 clone.removeAllTrans();
	 clone._modified = wasModified;
	_modified = wasModified;
	return clone;
	
	}
	
public Object clone()  throws CloneNotSupportedException {

	BaseStorableObject clone = (BaseStorableObject) super.clone();
	clone._id = new ObjectId();

	// Do a shallow cloning for data.
	clone._data = (Hashtable)_data.clone();
	
	// Do a shallow cloning for transient data.
	if(_transData!=null) clone._transData = (Hashtable) _transData.clone();

	return clone;
	}



/**
* Makes a copy of this object with its basic data and no transient data, registering it in the clones table.
*/
public Object copyForGUICutCopyPaste ( Hashtable clonesAndOriginalsTable ) throws CloneXcp {

    if (clonesAndOriginalsTable==null) clonesAndOriginalsTable = new Hashtable(5);
    else if ( clonesAndOriginalsTable.containsKey ( this ) ) {
        return clonesAndOriginalsTable.get ( this );
    }

    boolean wasModified = _modified;
    
	// Changes will be made to 'this' in order to perform a deep copy.
	// So update the hashtable as an important first step.
	updateHashtable();
	
	BaseStorableObject clone=null;
	
	try {
    		clone = (BaseStorableObject) clone();
    		clone._transData = null;
	}
	catch (CloneNotSupportedException e) {
		throw new CloneXcp(e.getMessage());
	}

    clonesAndOriginalsTable.put ( this, clone );
    clone.updateHashtable();

	_modified = wasModified;
	return clone;
	}

/**
* This special clone() replaces object references with ID references and adds the results
* to a clonesAndOriginalsTable.
*/
public Object CloneConvertRefsToIDsAndAddToHT ( Hashtable clonesAndOriginalsTable ) throws CloneXcp {

    if (clonesAndOriginalsTable==null)
           clonesAndOriginalsTable = new Hashtable(5) ;
    else if ( clonesAndOriginalsTable.containsKey ( this ) )
        {
        return clonesAndOriginalsTable.get ( this );
        }

    boolean wasModified = _modified;

    // Update the hashtable before cloning.
    updateHashtable();
    
    try {
    	updateTransients();
    }
    catch(Exception e) {}
    
    BaseStorableObject clone=null;
    
    try {
    		clone = (BaseStorableObject) clone();
    		clone.setIdToNewId(getId());
            clone._transData = null;
    }
    catch (CloneNotSupportedException e) {throw new CloneXcp(e.getMessage());}
    
    
    clonesAndOriginalsTable.put ( this, clone );
    clone._bUpdateable = false;

    _modified = wasModified;
    return clone;
    }


    public void ConvertIDsToRefs(
                         Hashtable newObjsTable,
                         Vector visitedObjsByThis
                      ) throws IncompatibleVersionXcp, 
                                                               EssentialFieldMissingXcp,
														       VersionMismatchXcp
        {
        if (visitedObjsByThis == null) visitedObjsByThis = new Vector(11);
        else if ( visitedObjsByThis.contains(this) ) return;
        visitedObjsByThis.addElement(this);

		try {
			_id = (ObjectId) get(ID_KEY);  
			if (_id==null) throw new EssentialFieldMissingXcp(ID_KEY);
		}
		catch (ClassCastException e) {throw new IncompatibleVersionXcp("class cast exception:\n" + edu.uwf.exception.GenericXcp.getGenericStackTrace(e));}

        _bUpdateable = true;
        }

}
