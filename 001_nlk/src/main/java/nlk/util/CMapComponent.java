package nlk.util;

import core.base.Core;
import core.base.CoreWnd;
import core.base.Module;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import nlk.base.Concept;
import nlk.base.Connection;
import nlk.base.DrawingContext;
import nlk.base.ExtPoint;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalConnection;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalLinkingPhrase;
import nlk.base.GraphicalNode;
import nlk.base.LinkingPhrase;
import nlk.base.ObjectId;
import nlk.event.cmap.CMapAddConceptEvt;
import nlk.event.cmap.CMapAddConnectionEvt;
import nlk.event.cmap.CMapAddLinkingPhraseEvt;
import nlk.event.cmap.CMapDeleteVectorOfEntitiesEvt;
import nlk.event.cmap.CMapDeselectAllEntitiesEvt;
import nlk.event.cmap.CMapEvt;
import nlk.event.cmap.CMapModifyEntityTextEvt;
import nlk.event.cmap.CMapModifyVectorOfEntitiesLocationEvt;
import nlk.event.cmap.CMapSelectVectorOfEntitiesEvt;

/**
 * The canvas of a map window: it draws a view of a concept map (a GraphicalConceptMap) and turns
 * the user's gestures into CMap request events posted to the Core, which the map editor applies.
 * A click selects (Shift adds to the selection), a drag moves the selected nodes, a double click
 * on the background adds a concept and on a node edits its label (Enter ends, Shift+Enter breaks
 * the line, Escape cancels), a Ctrl+drag from a concept to another concept or to the background
 * links them through a new linking phrase, and Delete removes the selection. While it is disabled
 * (a presentation plays) it takes none of these gestures.
 */
public class CMapComponent extends JComponent {

  /** The label of a node the user has just made; typing replaces it. */
  public static final String NEW_NODE_LABEL = "????";

  public CMapComponent(Core core, Module module, GraphicalConceptMap gcm) {
    _core = core;
    _module = module;
    _gcm = gcm;
    setFocusable(true);
    setOpaque(true);
    MouseAdapter mouse = new MouseAdapter() {
      public void mousePressed(MouseEvent e) {
        if (isEnabled())
          pressed(e);
      }

      public void mouseDragged(MouseEvent e) {
        dragged(e);
      }

      public void mouseReleased(MouseEvent e) {
        released(e);
      }

      public void mouseClicked(MouseEvent e) {
        if (e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e) && isEnabled())
          doubleClicked(e.getX(), e.getY());
      }
    };
    addMouseListener(mouse);
    addMouseMotionListener(mouse);
    addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent e) {
        if (isEnabled())
          pressedKey(e);
      }

      public void keyTyped(KeyEvent e) {
        if (isEnabled())
          typed(e);
      }
    });
  }

  public GraphicalConceptMap getGraphicalConceptMapRef() {
    return _gcm;
  }

  /** Shows another view (e.g. a map received whole); the selection and any text editing end. */
  public void setGraphicalConceptMapRef(GraphicalConceptMap gcm) {
    _editNode = null;
    _selected.removeAllElements();
    _gcm = gcm;
    redrawAll();
  }

  public DrawingContext getDrawingContext() {
    return _dgc;
  }

  public Enumeration getSelectedGraphicalEntitys() {
    return ((Vector) _selected.clone()).elements();
  }

  public Enumeration getGraphicalEntities() {
    return _gcm.getGraphicalEntityRefs();
  }

  /** Marks ge selected; returns false when it already was. Used by the map editor. */
  public boolean select(GraphicalEntity ge) {
    if (_selected.contains(ge))
      return false;
    _selected.addElement(ge);
    repaint();
    return true;
  }

  /** Marks ge not selected; returns false when it was not. Used by the map editor. */
  public boolean deselect(GraphicalEntity ge) {
    if (ge == _editNode)
      endTextEdit(true);
    boolean was = _selected.removeElement(ge);
    repaint();
    return was;
  }

  /** The window the component is shown in, or null. */
  public CoreWnd getContainingCoreWnd() {
    return (CoreWnd) SwingUtilities.getAncestorOfClass(CoreWnd.class, this);
  }

  public void redrawAll() {
    revalidate();
    repaint();
  }

  public void redrawEntity(GraphicalEntity ge) {
    redrawAll();
  }

  public boolean isInTextEditMode() {
    return _editNode != null;
  }

  /** Edits the node's label in place; selectAll makes the first key typed replace it. */
  public void startTextEdit(GraphicalNode gn, boolean selectAll) {
    endTextEdit(true);
    _editNode = gn;
    _editOriginal = gn.getNodeLabel();
    gn.setCursorPos(_editOriginal.length());
    gn.setSelectionStart(selectAll ? 0 : _editOriginal.length());
    gn.setSelectionEnd(_editOriginal.length());
    requestFocusInWindow();
    repaint();
  }

  /**
   * Ends the editing of a label. When kept and changed, the label is set back and the new text is
   * asked for with a CMapModifyEntityTextEvt, so that the change reaches the other modules.
   */
  public void endTextEdit(boolean keep) {
    GraphicalNode gn = _editNode;
    if (gn == null)
      return;
    _editNode = null;
    String text = gn.getNodeLabel();
    gn.getNodeRef().setLabel(_editOriginal);
    gn.setSelectionStart(0);
    gn.setSelectionEnd(0);
    if (keep && !text.equals(_editOriginal)) {
      CMapModifyEntityTextEvt evt = new CMapModifyEntityTextEvt();
      evt._ge = gn;
      evt._text = text;
      post(evt, new ObjectId());
    }
    repaint();
  }

  // Painting.

  public Dimension getPreferredSize() {
    Rectangle r = _gcm.getBounds(_dgc);
    return new Dimension(Math.max(600, r.x + r.width + 40), Math.max(400, r.y + r.height + 40));
  }

  protected void paintComponent(Graphics g) {
    Graphics2D g2 = (Graphics2D) g.create();
    try {
      _dgc.setGraphics(g2);
      _gcm.drawEntity(_dgc);
      for (int i = 0; i < _selected.size(); i++)
        ((GraphicalEntity) _selected.elementAt(i)).drawCtrlPoints(_dgc);
      if (_editNode != null) {
        g2.setColor(Color.red);
        g2.draw(_editNode.getBounds(_dgc));
      }
      if (_linkFrom != null && _dragPoint != null) {
        Rectangle r = _linkFrom.getBounds(_dgc);
        g2.setColor(Color.gray);
        g2.setStroke(new BasicStroke(1, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 1, new float[] {4, 4}, 0));
        g2.drawLine((int) r.getCenterX(), (int) r.getCenterY(), _dragPoint.x, _dragPoint.y);
      }
    }
    finally {
      _dgc.setGraphics(_measure);
      g2.dispose();
    }
  }

  // Gestures.

  private GraphicalEntity entityAt(int x, int y) {
    return _gcm.getGraphicalEntityAt(_dgc, x, y);
  }

  private void pressed(MouseEvent e) {
    requestFocusInWindow();
    GraphicalEntity hit = entityAt(e.getX(), e.getY());
    if (_editNode != null && hit != _editNode)
      endTextEdit(true);
    _pressPoint = e.getPoint();
    _dragPoint = null;
    _linkFrom = null;
    if (!SwingUtilities.isLeftMouseButton(e))
      return;
    if (hit instanceof GraphicalNode && e.isControlDown()) {
      _linkFrom = (GraphicalNode) hit;
      return;
    }
    if (hit == null) {
      if (!e.isShiftDown() && !_selected.isEmpty())
        post(new CMapDeselectAllEntitiesEvt(_module), new ObjectId());
    }
    else if (e.isShiftDown() && _selected.contains(hit)) {
      // Shift+click on a selected entity takes it out of the selection.
      Vector keep = (Vector) _selected.clone();
      keep.removeElement(hit);
      ObjectId actionId = new ObjectId();
      post(new CMapDeselectAllEntitiesEvt(_module), actionId);
      if (!keep.isEmpty())
        selectAll(keep, actionId);
    }
    else if (!_selected.contains(hit)) {
      ObjectId actionId = new ObjectId();
      if (!e.isShiftDown() && !_selected.isEmpty())
        post(new CMapDeselectAllEntitiesEvt(_module), actionId);
      Vector v = new Vector();
      v.addElement(hit);
      selectAll(v, actionId);
    }
  }

  private void selectAll(Vector entities, ObjectId actionId) {
    CMapSelectVectorOfEntitiesEvt evt = new CMapSelectVectorOfEntitiesEvt(_module);
    evt._vEntities = entities;
    post(evt, actionId);
  }

  /** The selected nodes with their positions when the drag began: {GraphicalNode, Point}. */
  private Vector dragStarts() {
    if (_dragStarts == null) {
      _dragStarts = new Vector();
      for (int i = 0; i < _selected.size(); i++)
        if (_selected.elementAt(i) instanceof GraphicalNode) {
          GraphicalNode gn = (GraphicalNode) _selected.elementAt(i);
          _dragStarts.addElement(new Object[] {gn, new Point(gn.getX(), gn.getY())});
        }
    }
    return _dragStarts;
  }

  private void dragged(MouseEvent e) {
    if (_pressPoint == null || !SwingUtilities.isLeftMouseButton(e) || _editNode != null)
      return;
    _dragPoint = e.getPoint();
    if (_linkFrom == null) {
      // The nodes follow the mouse; their new place is asked for when the button is released.
      Vector starts = dragStarts();
      for (int i = 0; i < starts.size(); i++) {
        Object[] s = (Object[]) starts.elementAt(i);
        Point p = (Point) s[1];
        ((GraphicalNode) s[0]).setX(p.x + _dragPoint.x - _pressPoint.x);
        ((GraphicalNode) s[0]).setY(p.y + _dragPoint.y - _pressPoint.y);
      }
    }
    redrawAll();
  }

  private void released(MouseEvent e) {
    Vector starts = _dragStarts;
    GraphicalNode linkFrom = _linkFrom;
    Point drag = _dragPoint;
    _dragStarts = null;
    _linkFrom = null;
    _dragPoint = null;
    _pressPoint = null;
    if (linkFrom != null && drag != null)
      link(linkFrom, entityAt(e.getX(), e.getY()), e.getX(), e.getY());
    else if (starts != null && drag != null) {
      CMapModifyVectorOfEntitiesLocationEvt evt = new CMapModifyVectorOfEntitiesLocationEvt(_module);
      evt._vEntities = new Vector();
      evt._vExtPointValues = new Vector();
      for (int i = 0; i < starts.size(); i++) {
        Object[] s = (Object[]) starts.elementAt(i);
        GraphicalNode gn = (GraphicalNode) s[0];
        Point p = (Point) s[1];
        evt._vEntities.addElement(gn);
        evt._vExtPointValues.addElement(new ExtPoint(gn.getX(), gn.getY()));
        gn.setX(p.x);
        gn.setY(p.y);
      }
      post(evt, new ObjectId());
    }
    redrawAll();
  }

  private void doubleClicked(int x, int y) {
    GraphicalEntity hit = entityAt(x, y);
    if (hit instanceof GraphicalNode)
      startTextEdit((GraphicalNode) hit, true);
    else if (hit == null) {
      ObjectId actionId = new ObjectId();
      GraphicalConcept gc = addConcept(NEW_NODE_LABEL, x, y, actionId);
      selectOnly(gc, actionId);
      startTextEdit(gc, true);
    }
  }

  /** Asks for a new concept centred at (x, y). */
  public GraphicalConcept addConcept(String label, int x, int y, ObjectId actionId) {
    GraphicalConcept gc = new GraphicalConcept(new Concept(label));
    center(gc, x, y);
    CMapAddConceptEvt evt = new CMapAddConceptEvt();
    evt._ge = gc;
    post(evt, actionId);
    return gc;
  }

  private void center(GraphicalNode gn, int x, int y) {
    Rectangle r = gn.getBounds(_dgc);
    gn.setX(Math.max(0, x - r.width / 2));
    gn.setY(Math.max(0, y - r.height / 2));
  }

  private void selectOnly(GraphicalEntity ge, ObjectId actionId) {
    if (!_selected.isEmpty())
      post(new CMapDeselectAllEntitiesEvt(_module), actionId);
    Vector v = new Vector();
    v.addElement(ge);
    selectAll(v, actionId);
  }

  /**
   * Links from to target: a concept to a concept (or to the background, where a new concept is
   * made) through a new linking phrase half way, else directly. The new phrase is then edited.
   */
  private void link(GraphicalNode from, GraphicalEntity target, int x, int y) {
    ObjectId actionId = new ObjectId();
    GraphicalNode to;
    if (target == null)
      to = addConcept(NEW_NODE_LABEL, x, y, actionId);
    else if (target instanceof GraphicalNode && target != from)
      to = (GraphicalNode) target;
    else
      return;
    if (from instanceof GraphicalConcept && to instanceof GraphicalConcept) {
      Rectangle a = from.getBounds(_dgc), b = to.getBounds(_dgc);
      GraphicalLinkingPhrase glp = new GraphicalLinkingPhrase(new LinkingPhrase(NEW_NODE_LABEL));
      center(glp, (int) (a.getCenterX() + b.getCenterX()) / 2, (int) (a.getCenterY() + b.getCenterY()) / 2);
      CMapAddLinkingPhraseEvt evt = new CMapAddLinkingPhraseEvt();
      evt._ge = glp;
      post(evt, actionId);
      connect(from, glp, actionId);
      connect(glp, to, actionId);
      selectOnly(glp, actionId);
      startTextEdit(glp, true);
    }
    else
      connect(from, to, actionId);
  }

  /**
   * Asks for the proposition "concept1 phrase concept2" as one step: a concept already shown with
   * the same label is used, other parts are made below the map.
   */
  public void addProposition(String concept1, String phrase, String concept2) {
    ObjectId actionId = new ObjectId();
    Rectangle r = _gcm.getBounds(_dgc);
    int y = (r.height == 0) ? 40 : r.y + r.height + 40;
    GraphicalNode from = conceptFor(concept1, 80, y, actionId);
    GraphicalNode to = conceptFor(concept2, 320, y + 120, actionId);
    GraphicalLinkingPhrase glp = new GraphicalLinkingPhrase(new LinkingPhrase(phrase));
    center(glp, 200, y + 60);
    CMapAddLinkingPhraseEvt evt = new CMapAddLinkingPhraseEvt();
    evt._ge = glp;
    post(evt, actionId);
    connect(from, glp, actionId);
    connect(glp, to, actionId);
  }

  private GraphicalNode conceptFor(String label, int x, int y, ObjectId actionId) {
    for (Enumeration e = getGraphicalEntities(); e.hasMoreElements(); ) {
      Object ge = e.nextElement();
      if (ge instanceof GraphicalConcept && ((GraphicalConcept) ge).getNodeLabel().equals(label))
        return (GraphicalConcept) ge;
    }
    return addConcept(label, x, y, actionId);
  }

  /** Asks for a connection from one node to another. */
  private void connect(GraphicalNode from, GraphicalNode to, ObjectId actionId) {
    try {
      GraphicalConnection gc = new GraphicalConnection(new Connection(from.getNodeRef(), to.getNodeRef()));
      gc.setFirstGraphicalNodeRef(from);
      gc.setSecondGraphicalNodeRef(to);
      CMapAddConnectionEvt evt = new CMapAddConnectionEvt();
      evt._ge = gc;
      post(evt, actionId);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void pressedKey(KeyEvent e) {
    int code = e.getKeyCode();
    if (_editNode != null) {
      if (code == KeyEvent.VK_ESCAPE)
        endTextEdit(false);
      else if (code == KeyEvent.VK_ENTER && !e.isShiftDown())
        endTextEdit(true);
      else if (code == KeyEvent.VK_LEFT || code == KeyEvent.VK_RIGHT) {
        int pos = _editNode.getCursorPos() + ((code == KeyEvent.VK_LEFT) ? -1 : 1);
        _editNode.setCursorPos(pos);
        _editNode.setSelectionStart(pos);
        _editNode.setSelectionEnd(pos);
      }
      else
        return;
      e.consume();
    }
    else if ((code == KeyEvent.VK_DELETE || code == KeyEvent.VK_BACK_SPACE) && !_selected.isEmpty()) {
      CMapDeleteVectorOfEntitiesEvt evt = new CMapDeleteVectorOfEntitiesEvt();
      evt._vEntities = (Vector) _selected.clone();
      post(evt, new ObjectId());
      e.consume();
    }
  }

  private void typed(KeyEvent e) {
    char c = e.getKeyChar();
    if (e.isControlDown() || e.isAltDown() || c == KeyEvent.CHAR_UNDEFINED || c == KeyEvent.VK_ESCAPE
        || c == KeyEvent.VK_DELETE)
      return;
    if (_editNode == null) {
      // Typing on one selected node edits its label, the first key replacing it.
      if (_selected.size() != 1 || !(_selected.firstElement() instanceof GraphicalNode) || c < ' ')
        return;
      startTextEdit((GraphicalNode) _selected.firstElement(), true);
    }
    if (c == '\n' && !e.isShiftDown())
      return;
    _editNode.addText(c);
    redrawAll();
  }

  /** Posts a request of this component's map, as one step (actionId) of the user's work. */
  private void post(CMapEvt evt, ObjectId actionId) {
    evt._cmapComp = this;
    evt._actionId = actionId;
    try {
      _core.postModuleEvt(evt);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    redrawAll();
  }

  private final Core _core;
  private final Module _module;
  private GraphicalConceptMap _gcm;
  private final Graphics2D _measure = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();
  private final DrawingContext _dgc = new DrawingContext(_measure);
  private final Vector _selected = new Vector();
  private GraphicalNode _editNode;
  private String _editOriginal;
  private Point _pressPoint;
  private Point _dragPoint;
  private Vector _dragStarts;
  private GraphicalNode _linkFrom;
}
