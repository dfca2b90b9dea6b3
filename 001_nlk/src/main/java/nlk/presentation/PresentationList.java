package nlk.presentation;

import nlk.exception.EssentialFieldMissingXcp;
import nlk.exception.IncompatibleVersionXcp;
import nlk.exception.VersionMismatchXcp;

/**
 * The presentations of one concept map, with the one selected in the builder. The map keeps it as
 * its "presentation" entry; PresentationMod stores it with the map.
 */
public class PresentationList extends StorableList {
  public PresentationList() {
    super(TRANSIENT_VARIABLE_COUNT);
  }
  /** Clamps i into 0 to size-1 (0 on an empty list), as Presentation.setSelected does. */
  public void setSelected(int i) {
    _selected = Math.max(0, Math.min(i, _list.size() - 1));
    setModified();
  }
  public int getSelectedIndex() {
    return _selected;
  }
  /** Null for an empty list; else the presentation at the stored index, clamped. */
  public Presentation getSelected() {
    return _list.isEmpty() ? null : (Presentation) elementAt(Math.max(0, Math.min(_selected, _list.size() - 1)));
  }
  public void updateTransients()
    throws IncompatibleVersionXcp,
           EssentialFieldMissingXcp,
           VersionMismatchXcp {
    super.updateTransients();
    Integer tmp = (Integer) get(SELECTED_KEY);
    _selected = (tmp == null) ? 0 : tmp.intValue();
  }
  public void updateHashtable() {
    super.updateHashtable();
    put(SELECTED_KEY, new Integer(_selected));
  }
  protected transient int _selected = 0;
  protected static final String SELECTED_KEY = "_selected";
  private static final int TRANSIENT_VARIABLE_COUNT = 1;
  private static final long serialVersionUID = -3401525624374733160L;
}
