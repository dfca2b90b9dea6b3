/*
 * Holds an ordered list of slides with a name, a selection cursor and a scale-to-window flag.
 * These values live in transient fields. updateHashtable copies them into the inherited key map
 * under the three keys below, and updateTransients reads them back. getFirst and getNext walk the
 * slides by moving the cursor.
 */
package nlk.presentation;

import nlk.base.ObjectId;
import nlk.exception.EssentialFieldMissingXcp;
import nlk.exception.IncompatibleVersionXcp;
import nlk.exception.VersionMismatchXcp;

public class Presentation extends StorableList {
  public Presentation() {
    // Passes 3, matching the three transient values stored by updateHashtable.
    super(TRANSIENT_VARIABLE_COUNT);
  }
  public Presentation(ObjectId id) {
    super(id,TRANSIENT_VARIABLE_COUNT);
  }
  public void setName(String name) {
    _name = name;
    setModified();
  }
  public String getName() {
    return _name;
  }
  /**
   * Unlike setName and setSelected, this does not call setModified.
   */
  public void setScaleToWnd(boolean b) {
    _bScaleToWnd = b;
  }
  public boolean isScaledToWnd() {
    return _bScaleToWnd;
  }
  /**
   * Clamps into range. With 4 slides, 9 becomes 3 and -2 becomes 0. With an empty list, size-1
   * gives -1, which then becomes 0.
   */
  public void setSelected(int i) {
    if (i >= _list.size())
      i = _list.size() - 1;
    if (i < 0) 
      i = 0;
    _selected = i;
    setModified();
  }
  public int getSelectedIndex() {
    return _selected;
  }
  public Slide getSelected() {
    if (_list.isEmpty())
      return null;
    // Clamps again because the list may have shrunk since the cursor was set; this clamp does not
    // call setModified.
    if (_selected >= _list.size())
      _selected = _list.size() - 1;
    if (_selected < 0)
      _selected = 0;
    return (Slide) elementAt(_selected);
  }
  public Slide getFirst() {
    _selected = 0;
    return getSelected();
  }
  /**
   * With 3 slides and the cursor at 2, the cursor reaches 3, resets to 0 and returns null. A
   * further call then returns index 1, not 0, so restart with getFirst.
   */
  public Slide getNext() {
     ++_selected;
     if (_selected >= _list.size()) {
        _selected = 0;
        return null;
     }
     return getSelected();
  }
  public void updateTransients()
    throws IncompatibleVersionXcp,
           EssentialFieldMissingXcp,
           VersionMismatchXcp {
    // Missing values get defaults: the cursor becomes 0 and is written back to the map, and the
    // scale flag becomes true. A missing name throws instead.
    super.updateTransients();
    Integer tmp = (Integer) get(SELECTED_KEY);
    if (tmp != null) {
      _selected = tmp.intValue();
    } else {
      _selected = 0;
      put(SELECTED_KEY, new Integer(_selected));
    }
    _name = (String) get(NAME_KEY);
    if (_name == null)
      throw new EssentialFieldMissingXcp(NAME_KEY);
    Boolean b = (Boolean) get(SCALE_TO_WND_KEY);
    if (b == null)
      _bScaleToWnd = true;
    else
      _bScaleToWnd = b.booleanValue();
  }
  public void updateHashtable() {
    super.updateHashtable();
    put(SELECTED_KEY,new Integer(_selected));
    put(NAME_KEY,_name);
    put(SCALE_TO_WND_KEY, new Boolean(_bScaleToWnd));
  }
  protected transient int _selected = 0;
  protected transient String _name = "";
  protected transient boolean _bScaleToWnd;
  protected static final String SELECTED_KEY = "_selected";
  protected static final String NAME_KEY = "_name";
  protected static final String SCALE_TO_WND_KEY = "_scaleToWnd";
  private static final int TRANSIENT_VARIABLE_COUNT = 3;  // n of transient variables
  private static final long serialVersionUID = -7885473429865826584L;
}
