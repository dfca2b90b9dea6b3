package nlk.presentation;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import nlk.base.GraphicalConnection;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalNode;
import nlk.base.ObjectId;
import nlk.cmap.CMapWnd;
import nlk.util.CMapComponent;

/**
 * The slides of one presentation: under a hidden root, a node per Slide, and under it a node per
 * graphical entity of the map that the slide shows (the map's own objects). Slides are made and
 * changed from the map window's selection; their names are edited in place.
 */
public class PresentationTree extends JTree {

  public PresentationTree(PresentationMod mod, CMapWnd cwnd) {
    super(new DefaultTreeModel(new DefaultMutableTreeNode()) {
      public void valueForPathChanged(TreePath path, Object newValue) {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
        ((Slide) node.getUserObject()).setName(newValue.toString());
        nodeChanged(node);
      }
    });
    _module = mod;
    _cwnd = cwnd;
    setRootVisible(false);
    setShowsRootHandles(true);
  }

  /** Only slide names are edited. */
  public boolean isPathEditable(TreePath path) {
    return super.isPathEditable(path)
      && ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject() instanceof Slide;
  }

  public String convertValueToText(Object value, boolean selected, boolean expanded, boolean leaf, int row,
                                   boolean hasFocus) {
    Object o = ((DefaultMutableTreeNode) value).getUserObject();
    if (o instanceof GraphicalConnection)
      return label(((GraphicalConnection) o).getFirstGraphicalNodeRef()) + " \u2192 "
        + label(((GraphicalConnection) o).getSecondGraphicalNodeRef());
    return (o instanceof GraphicalEntity) ? label(o) : super.convertValueToText(value, selected, expanded, leaf, row, hasFocus);
  }

  private static String label(Object ge) {
    return (ge instanceof GraphicalNode) ? ((GraphicalNode) ge).getNodeLabel().replace('\n', ' ') : "";
  }

  /** Shows the slides of pres, all expanded; ids of entities no longer in the map are left out. */
  public void setSelectedPresentation(Presentation pres) {
    _currentPres = pres;
    DefaultMutableTreeNode root = new DefaultMutableTreeNode();
    Vector entities = new Vector();
    for (Enumeration e = map().getGraphicalEntities(); e.hasMoreElements(); )
      entities.add(e.nextElement());
    for (Enumeration e = pres.elements(); e.hasMoreElements(); ) {
      Slide slide = (Slide) e.nextElement();
      DefaultMutableTreeNode slideNode = new DefaultMutableTreeNode(slide);
      root.add(slideNode);
      for (int i = 0; i < entities.size(); i++)
        if (slide.contains(((GraphicalEntity) entities.elementAt(i)).getId()))
          slideNode.add(new DefaultMutableTreeNode(entities.elementAt(i), false));
    }
    ((DefaultTreeModel) getModel()).setRoot(root);
    for (int i = 0; i < getRowCount(); i++)
      expandRow(i);
  }

  /** A new last slide of the map's selection. */
  public void addSlide() {
    Slide slide = newSlide();
    addSelection(slide);
    added(slide);
  }

  /** A new last slide of the last slide's entities and the map's selection. */
  public void addSlidePlus() {
    Slide slide = newSlide();
    if (_currentPres.size() > 0)
      for (Enumeration e = ((Slide) _currentPres.elementAt(_currentPres.size() - 1)).elements(); e.hasMoreElements(); )
        slide.add((ObjectId) e.nextElement());
    addSelection(slide);
    added(slide);
  }

  /** Adds the map's selection to each selected slide (or the slide of a selected entity). */
  public void insertIntoSlides() {
    Vector slides = selectedSlides();
    for (int i = 0; i < slides.size(); i++)
      addSelection((Slide) slides.elementAt(i));
    changed(slides);
  }

  /** Makes each selected slide hold the map's selection only. */
  public void updateSlides() {
    Vector slides = selectedSlides();
    for (int i = 0; i < slides.size(); i++) {
      Slide slide = (Slide) slides.elementAt(i);
      while (slide.size() > 0)
        slide.remove((Serializable) slide.elementAt(0));
      addSelection(slide);
    }
    changed(slides);
  }

  /** Removes the selected slides from the presentation and the selected entities from their slides. */
  public void removeNodes() {
    TreePath[] paths = getSelectionPaths();
    for (int i = 0; paths != null && i < paths.length; i++) {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode) paths[i].getLastPathComponent();
      if (node.getUserObject() instanceof Slide)
        _currentPres.remove((Slide) node.getUserObject());
      else
        ((Slide) ((DefaultMutableTreeNode) node.getParent()).getUserObject())
          .remove((Serializable) ((GraphicalEntity) node.getUserObject()).getId());
    }
    changed(new Vector());
  }

  private Slide newSlide() {
    return new Slide(_module._i18n.getString("Default_Slide_Title") + " " + (_currentPres.size() + 1));
  }

  private void addSelection(Slide slide) {
    for (Enumeration e = map().getSelectedGraphicalEntitys(); e.hasMoreElements(); ) {
      ObjectId id = ((GraphicalEntity) e.nextElement()).getId();
      if (!slide.contains(id))
        slide.add(id);
    }
  }

  /** The slides of the selected nodes, each once. */
  private Vector selectedSlides() {
    Vector slides = new Vector();
    TreePath[] paths = getSelectionPaths();
    for (int i = 0; paths != null && i < paths.length; i++) {
      Object o = ((DefaultMutableTreeNode) paths[i].getLastPathComponent()).getUserObject();
      if (!(o instanceof Slide))
        o = ((DefaultMutableTreeNode) ((DefaultMutableTreeNode) paths[i].getLastPathComponent()).getParent()).getUserObject();
      if (!slides.contains(o))
        slides.add(o);
    }
    return slides;
  }

  private void added(Slide slide) {
    _currentPres.add(slide);
    Vector v = new Vector();
    v.add(slide);
    changed(v);
  }

  /** Shows the presentation again with the given slides selected, and tells the module. */
  private void changed(Vector slides) {
    setSelectedPresentation(_currentPres);
    clearSelection();
    for (int i = 0; i < getRowCount(); i++)
      if (slides.contains(((DefaultMutableTreeNode) getPathForRow(i).getLastPathComponent()).getUserObject()))
        addSelectionRow(i);
    _module.postPresModified(map());
  }

  private CMapComponent map() {
    return _cwnd.getCMapComponentInFocus();
  }

  public Presentation _currentPres;
  protected PresentationMod _module;
  protected CMapWnd _cwnd;
}
