package nlk.autolayout;

import core.base.Core;
import core.base.Module;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Window;
import java.util.Enumeration;
import java.util.Vector;

import nlk.base.ExtPoint;
import nlk.base.GraphicalNode;
import nlk.base.ObjectId;
import nlk.cmap.CMapWnd;
import nlk.event.autolayout.AutolayoutReqEvt;
import nlk.event.cmap.CMapModifyVectorOfEntitiesLocationEvt;

/**
 * Lays out a map view on request (AutolayoutReqEvt, e.g. a CXL map imported without positions):
 * its nodes go into the rows of a grid, in the map's order, each cell as large as the largest
 * node, so that none overlaps another. They are moved as the map window moves them.
 */
public class AutolayoutMod implements Module {

  public void initialize(Core core) throws Exception {
    _core = core;
  }

  public String getName() {
    return "Autolayout Module";
  }

  public String getVersion() {
    return "1.0";
  }

  public String getDescription() {
    return "Lays out the nodes of a map";
  }

  public void registerDSTypes() throws Exception {
  }

  public void registerPopupTypes() throws Exception {
  }

  public void addMenus() throws Exception {
  }

  public void addEvtHandlers() throws Exception {
    _core.registerForModuleEvt(this, new AutolayoutReqEvt(null, null), this, "handleAutolayoutReq", 17);
  }

  public void addDSInstances() throws Exception {
  }

  public void getFromCore() throws Exception {
  }

  public void initCompleted() {
  }

  public boolean okToTerminate() {
    return true;
  }

  public void preliminaryCleanup() throws Exception {
  }

  public void finalCleanup() {
  }

  public String getAuthorAddress() {
    return "";
  }

  /** Moves the nodes of the view into a grid (the view's window may not be open yet). */
  public void handleAutolayoutReq(AutolayoutReqEvt evt) throws Exception {
    CMapModifyVectorOfEntitiesLocationEvt move = new CMapModifyVectorOfEntitiesLocationEvt(this);
    for (Window w : Window.getWindows())
      if (w instanceof CMapWnd && ((CMapWnd) w).getCMapComponentInFocus().getGraphicalConceptMapRef() == evt._gcmap)
        move._cmapComp = ((CMapWnd) w).getCMapComponentInFocus();
    move._vEntities = new Vector();
    move._vExtPointValues = new Vector();
    Dimension cell = new Dimension();
    for (Enumeration e = evt._gcmap.getGraphicalEntityRefs(); e.hasMoreElements(); ) {
      Object ge = e.nextElement();
      if (ge instanceof GraphicalNode) {
        Rectangle r = ((GraphicalNode) ge).getBounds(move._cmapComp.getDrawingContext());
        cell.width = Math.max(cell.width, r.width + GAP);
        cell.height = Math.max(cell.height, r.height + GAP);
        move._vEntities.addElement(ge);
      }
    }
    int columns = (int) Math.ceil(Math.sqrt(move._vEntities.size()));
    for (int i = 0; i < move._vEntities.size(); i++)
      move._vExtPointValues.addElement(new ExtPoint(GAP + i % columns * cell.width, GAP + i / columns * cell.height));
    move._actionId = new ObjectId();
    _core.postModuleEvt(move);
  }

  private static final int GAP = 30;

  private Core _core;
}
