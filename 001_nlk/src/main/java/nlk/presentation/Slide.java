package nlk.presentation;

import nlk.base.ObjectId;
import nlk.exception.EssentialFieldMissingXcp;
import nlk.exception.IncompatibleVersionXcp;
import nlk.exception.VersionMismatchXcp;

/**
 * One slide of a Presentation: a StorableList of the ObjectIds of the graphical entities it shows,
 * with a name that the slide tree shows and edits.
 */
public class Slide extends StorableList {
  public Slide(String name) {
    super(TRANSIENT_VARIABLE_COUNT);
    _name = name;
  }
  public void setName(String name) {
    _name = name;
    setModified();
  }
  public String getName() {
    return _name;
  }
  public String toString() {
    return _name;
  }
  public void updateTransients()
    throws IncompatibleVersionXcp,
           EssentialFieldMissingXcp,
           VersionMismatchXcp {
    super.updateTransients();
    _name = (String) get(NAME_KEY);
    if (_name == null)
      _name = "";
  }
  public void updateHashtable() {
    super.updateHashtable();
    put(NAME_KEY, _name);
  }
  protected transient String _name;
  protected static final String NAME_KEY = "_name";
  private static final int TRANSIENT_VARIABLE_COUNT = 1;
  private static final long serialVersionUID = 3093771306958294172L;
}
