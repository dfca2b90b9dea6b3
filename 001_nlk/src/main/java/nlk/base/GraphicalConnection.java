/*
 * Draws a connection as a straight segment between its two graphical nodes, clipped to each node's
 * edge, with arrowheads at the ends that meet a concept. computeGraphicalData derives the start,
 * the end and the padded bounds for a drawing context. Every geometry, hit-test and drawing call
 * runs it again, so the line follows the nodes as they move. The two graphical node references are
 * transient fields mirrored into the key table by updateHashtable and readFields.
 */
package nlk.base;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Line2D;
import java.util.Hashtable;

import nlk.exception.EssentialFieldMissingXcp;
import nlk.exception.IncompatibleVersionXcp;

/**
 * The drawing of a connection: a line between the drawings of its two nodes, from edge to edge,
 * with an arrowhead where it reaches a concept (at both ends when it goes both ways).
 */
public class GraphicalConnection extends GraphicalEntity
{
    protected transient GraphicalNode _firstGraphicalNode;

    protected transient GraphicalNode _secondGraphicalNode;

    private static final String FIRST_KEY = "_firstGraphicalNode";
    private static final String SECOND_KEY = "_secondGraphicalNode";

    private static final int TRANSIENT_VARIABLE_COUNT = 2;

    /**
     * The length in pixels of an arrowhead's sides, and also the padding added around the line's
     * bounds so that arrowheads fall inside them.
     */
    private static final int ARROW_SIZE = 9;

    private static final long serialVersionUID = 3360916151357420470L;

    public GraphicalConnection(Connection connection)
    {
        super(TRANSIENT_VARIABLE_COUNT);
        if (null == connection)
            throw new NullPointerException("connection");
        setEntityRef(connection);
        setStyleSheet(new StyleSheet());
    }

    public Connection getConnectionRef()
    {
        return (Connection) getEntityRef();
    }

    public GraphicalNode getFirstGraphicalNodeRef()
    {
        return _firstGraphicalNode;
    }

    public void setFirstGraphicalNodeRef(GraphicalNode gn)
    {
        _firstGraphicalNode = gn;
        setModified();
    }

    public GraphicalNode getSecondGraphicalNodeRef()
    {
        return _secondGraphicalNode;
    }

    public void setSecondGraphicalNodeRef(GraphicalNode gn)
    {
        _secondGraphicalNode = gn;
        setModified();
    }

    public static String getEntityStyleType()
    {
        return "nlk.base.graphicalconnection";
    }

    public static void addDefaultStyles(StyleSheet sS)
    {
        sS.put(getEntityStyleType() + ".line.color", new ExtColor(Color.darkGray));
        sS.put(getEntityStyleType() + ".line.thickness", new Integer(1));
    }

    private Object getStyle(String attr)
    {
        return GraphicalNode.lookupStyle(this, getEntityStyleType() + "." + attr);
    }

    /** Shown when both its nodes are. */
    public boolean isVisible()
    {
        // Checks for null first, so a connection whose node drawings are not set is hidden instead
        // of failing.
        return super.isVisible() && null != _firstGraphicalNode && null != _secondGraphicalNode
            && _firstGraphicalNode.isVisible() && _secondGraphicalNode.isVisible();
    }

    /** The point where the line from the center of r towards p leaves r. */
    private static Point edgePoint(Rectangle r, double px, double py)
    {
        double cx = r.getCenterX(), cy = r.getCenterY();
        double dx = px - cx, dy = py - cy;
        if (dx == 0 && dy == 0)
            return new Point((int) cx, (int) cy);
        // t scales the vector to the nearer side. For r at (0,0) sized 100x50 and p at (250,25),
        // dx is 200 and dy is 0, so t is 50/200 = 0.25, giving (100,25) on the right edge. A zero
        // component is skipped with MAX_VALUE so nothing is divided by zero.
        double t = Math.min(dx == 0 ? Double.MAX_VALUE : (r.width / 2.0) / Math.abs(dx),
                            dy == 0 ? Double.MAX_VALUE : (r.height / 2.0) / Math.abs(dy));
        // Capping at 1 returns p itself when p lies inside r, so the point never overshoots its
        // target.
        t = Math.min(t, 1.0);
        return new Point((int) Math.round(cx + t * dx), (int) Math.round(cy + t * dy));
    }

    /**
     * Keeps under dgc in the transient table the two end points of the line, "start" and "end",
     * and its "bounds".
     */
    public Hashtable computeGraphicalData(DrawingContext dgc)
    {
        // Both graphical nodes must be set, or this throws NullPointerException.
        Rectangle r1 = _firstGraphicalNode.getBounds(dgc);
        Rectangle r2 = _secondGraphicalNode.getBounds(dgc);
        // Each end is aimed at the other node's center, so the segment runs between the facing
        // edges rather than between the centers.
        Point start = edgePoint(r1, r2.getCenterX(), r2.getCenterY());
        Point end = edgePoint(r2, r1.getCenterX(), r1.getCenterY());
        Rectangle bounds = new Rectangle(start);
        bounds.add(end);
        bounds.grow(ARROW_SIZE, ARROW_SIZE);
        Hashtable data = new Hashtable(5);
        data.put("start", start);
        data.put("end", end);
        data.put("bounds", bounds);
        putTrans(dgc, data);
        return data;
    }

    public Rectangle getBounds(DrawingContext dgc)
    {
        return (Rectangle) computeGraphicalData(dgc).get("bounds");
    }

    public Shape getShape(DrawingContext dgc)
    {
        Hashtable data = computeGraphicalData(dgc);
        return new Line2D.Float((Point) data.get("start"), (Point) data.get("end"));
    }

    public boolean isPtInSelectableArea(DrawingContext dgc, int xpt, int ypt)
    {
        // A click counts when it lies within 4 pixels of the segment itself, not of the infinite
        // line through it.
        return isVisible() && ((Line2D) getShape(dgc)).ptSegDist(xpt, ypt) <= 4;
    }

    public void drawEntity(DrawingContext dgc)
    {
        if (!isVisible())
            return;
        Hashtable data = computeGraphicalData(dgc);
        Point start = (Point) data.get("start");
        Point end = (Point) data.get("end");
        Graphics2D g = dgc.getGraphics();
        Object color = getStyle("line.color");
        // The style may hold a Color or its ARGB text form, which ExtColor parses back.
        g.setColor((color instanceof Color) ? (Color) color : new ExtColor(color.toString()));
        // The thickness style must be a Number; its intValue sets the stroke width.
        g.setStroke(new BasicStroke(((Number) getStyle("line.thickness")).intValue()));
        g.drawLine(start.x, start.y, end.x, end.y);
        // The head at end marks the second node only when that node is a concept; a bidirectional
        // connection also gets a head at start when the first node is a concept.
        if (getConnectionRef().getSecondNodeRef() instanceof Concept)
            drawArrow(g, start, end);
        if (getConnectionRef().isBidirectional() && getConnectionRef().getFirstNodeRef() instanceof Concept)
            drawArrow(g, end, start);
    }

    private static void drawArrow(Graphics2D g, Point from, Point to)
    {
        double angle = Math.atan2(to.y - from.y, to.x - from.x);
        Polygon head = new Polygon();
        head.addPoint(to.x, to.y);
        // The two back corners lie ARROW_SIZE from the tip, 0.4 radians to either side of the
        // line's direction, measured backwards from the tip.
        head.addPoint((int) (to.x - ARROW_SIZE * Math.cos(angle - 0.4)), (int) (to.y - ARROW_SIZE * Math.sin(angle - 0.4)));
        head.addPoint((int) (to.x - ARROW_SIZE * Math.cos(angle + 0.4)), (int) (to.y - ARROW_SIZE * Math.sin(angle + 0.4)));
        g.fill(head);
    }

    /** Marks the connection as selected: a small square at each end and in the middle. */
    public void drawCtrlPoints(DrawingContext dgc)
    {
        if (!isVisible())
            return;
        Hashtable data = computeGraphicalData(dgc);
        Point start = (Point) data.get("start");
        Point end = (Point) data.get("end");
        Graphics2D g = dgc.getGraphics();
        g.setColor(Color.blue);
        // Each square is 6 by 6 pixels centered on its point: at start, at end and at their
        // integer midpoint.
        g.fillRect(start.x - 3, start.y - 3, 6, 6);
        g.fillRect(end.x - 3, end.y - 3, 6, 6);
        g.fillRect((start.x + end.x) / 2 - 3, (start.y + end.y) / 2 - 3, 6, 6);
    }

    protected void readFields() throws IncompatibleVersionXcp, EssentialFieldMissingXcp
    {
        // Unlike the nodes of Connection, missing graphical nodes are allowed here and stay null,
        // which isVisible then treats as hidden.
        try {
            _firstGraphicalNode = (GraphicalNode) get(FIRST_KEY);
            _secondGraphicalNode = (GraphicalNode) get(SECOND_KEY);
        } catch (ClassCastException e) {
            throw new IncompatibleVersionXcp();
        }
    }

    public void updateHashtable()
    {
        super.updateHashtable();
        // A null node removes its key, so readFields later restores null instead of a stale node.
        if (null != _firstGraphicalNode)
            put(FIRST_KEY, _firstGraphicalNode);
        else
            remove(FIRST_KEY);
        if (null != _secondGraphicalNode)
            put(SECOND_KEY, _secondGraphicalNode);
        else
            remove(SECOND_KEY);
    }
}
