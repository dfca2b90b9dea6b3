/*
 * Keeps a Vector of elements behind a storable object. Each add or successful remove marks the
 * object modified so it gets saved, and updateHashtable and updateTransients convert between the
 * live Vector and the stored ExtVector.
 */
package nlk.presentation;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

import nlk.base.BaseStorableObject;
import nlk.base.ExtVector;
import nlk.base.ObjectId;
import nlk.exception.EssentialFieldMissingXcp;
import nlk.exception.IncompatibleVersionXcp;
import nlk.exception.VersionMismatchXcp;

/**
 * An ordered list of serializable elements that is stored with its object: updateHashtable puts
 * the elements under "_list", updateTransients reads them back.
 */
public class StorableList extends BaseStorableObject {
  public StorableList() {
    this(0);
  }
  public StorableList(int transientCount) {
    // Adds this class's one transient field (_list) to the subclass's count; for example, Slide
    // passes 1, so the base gets 2.
    super(transientCount + TRANSIENT_VARIABLE_COUNT);
  }
  public StorableList(ObjectId id, int transientCount) {
    super(id, transientCount + TRANSIENT_VARIABLE_COUNT);
  }
  public Object elementAt(int i) {
    return _list.elementAt(i);
  }
  public Enumeration elements() {
    return _list.elements();
  }
  public int size() {
    return _list.size();
  }
  public int indexOf(Object o) {
    return _list.indexOf(o);
  }
  public boolean contains(Object o) {
    return _list.contains(o);
  }
  public void add(Serializable o) {
    _list.addElement(o);
    setModified();
  }
  public boolean remove(Serializable o) {
    // removeElement drops only the first equal element, and the object is marked modified only
    // when something was actually removed.
    boolean b = _list.removeElement(o);
    if (b)
      setModified();
    return b;
  }
  public void updateTransients()
    throws IncompatibleVersionXcp,
           EssentialFieldMissingXcp,
           VersionMismatchXcp {
    super.updateTransients();
    try {
      ExtVector v = (ExtVector) get(LIST_KEY);
      // A missing entry yields an empty list, and the stored vector's contents are placed in a new
      // Vector.
      _list = (v == null) ? new Vector() : new Vector(v.getVector());
    } catch (ClassCastException e) {
      // A stored value of the wrong type is reported as an incompatible version rather than a cast
      // failure.
      throw new IncompatibleVersionXcp();
    }
  }
  public void updateHashtable() {
    super.updateHashtable();
    put(LIST_KEY, new ExtVector(_list));
  }
  protected transient Vector _list = new Vector();
  protected static final String LIST_KEY = "_list";
  private static final int TRANSIENT_VARIABLE_COUNT = 1;
  private static final long serialVersionUID = 2416707939133183207L;
}
