package nlk.base;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.geom.Ellipse2D;
import java.awt.geom.RoundRectangle2D;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import nlk.exception.EssentialFieldMissingXcp;
import nlk.exception.IncompatibleVersionXcp;
import nlk.util.EmptyEnumeration;

/**
 * The drawing of a node in a map view: a box at (x, y) holding the node's label, line by line,
 * in the font, colors and shape its style sheet gives, with local (character run) styles. The
 * box is at least the input width and height. An expanded big node encloses the drawings of the
 * nodes it contains; the nodes inside a collapsed one are hidden.
 */
public abstract class GraphicalNode extends GraphicalEntity implements PositionalEntity
{
    protected transient int _x;
    protected transient int _y;
    protected transient int _inputWidth = -1;
    protected transient int _inputHeight = -1;
    protected transient boolean _expanded;
    protected transient ExtVector _localStyles;

    /** Text editing state: the cursor and the selected run of the label. */
    private transient int _cursorPos;
    private transient int _selectionStart;
    private transient int _selectionEnd;

    private static final String X_KEY = "_x";
    private static final String Y_KEY = "_y";
    private static final String INPUT_WIDTH_KEY = "_inputWidth";
    private static final String INPUT_HEIGHT_KEY = "_inputHeight";
    private static final String EXPANDED_KEY = "_expanded";
    private static final String LOCAL_STYLES_KEY = "_localStyles";

    private static final int TRANSIENT_VARIABLE_COUNT = 6;

    /** The room between the label box of an expanded big node and the nodes inside it. */
    private static final int BIG_NODE_MARGIN = 8;

    private static final long serialVersionUID = -4488417004567811130L;

    /** The built-in values of every style key, used when neither the entity's nor the view's sheet has one. */
    private static StyleSheet _defaults;

    protected GraphicalNode(Node node, int subclassFieldCount)
    {
        super(subclassFieldCount + TRANSIENT_VARIABLE_COUNT);
        if (null == node)
            throw new NullPointerException("node");
        setEntityRef(node);
        setStyleSheet(new StyleSheet());
    }

    /** The style type, such as "nlk.base.graphicalconcept", that prefixes this node's style keys. */
    protected abstract String styleType();

    public Node getNodeRef()
    {
        return (Node) getEntityRef();
    }

    public String getNodeLabel()
    {
        return getNodeRef().getLabel();
    }

    public int getX()
    {
        return _x;
    }

    public int getY()
    {
        return _y;
    }

    public void setX(int x)
    {
        _x = x;
        setModified();
    }

    public void setY(int y)
    {
        _y = y;
        setModified();
    }

    public int getInputWidth()
    {
        return _inputWidth;
    }

    public int getInputHeight()
    {
        return _inputHeight;
    }

    /** Makes the box at least this wide; -1 for the width of the label. */
    public void setWidth(int width)
    {
        _inputWidth = width;
        setModified();
    }

    /** Makes the box at least this high; -1 for the height of the label. */
    public void setHeight(int height)
    {
        _inputHeight = height;
        setModified();
    }

    public boolean isExpanded()
    {
        return _expanded;
    }

    public void setExpandedStatus(boolean expanded)
    {
        _expanded = expanded;
        setModified();
    }

    /** Hidden while a big node containing this node is collapsed. */
    public boolean isVisible()
    {
        if (!super.isVisible())
            return false;
        Node parent = getNodeRef().getParentBigNodeRef();
        if (null == parent)
            return true;
        GraphicalNode parentRep = repIn(parent, getGraphicalContainerRef());
        return null == parentRep || (parentRep.isExpanded() && parentRep.isVisible());
    }

    /** The drawing of node n in container c, or null. */
    static GraphicalNode repIn(Node n, GraphicalContainer c)
    {
        for (Enumeration e = n.getGraphicalRepRefs(); e.hasMoreElements();) {
            GraphicalEntity ge = (GraphicalEntity) e.nextElement();
            if (ge instanceof GraphicalNode && ge.getGraphicalContainerRef() == c)
                return (GraphicalNode) ge;
        }
        return null;
    }

    // ---------------------------------------------------------------- local styles

    /** The local styles, LocalStyleInfo objects. */
    public Enumeration getLocalStyles()
    {
        return (null == _localStyles) ? EmptyEnumeration.ENUMERATION : _localStyles.elements();
    }

    /**
     * Sets the local styles from LocalStyleInfo objects or their string forms.
     */
    public void setLocalStyles(Vector localStyles)
    {
        _localStyles = new ExtVector(localStyles.size());
        for (int i = 0; i < localStyles.size(); i++) {
            Object o = localStyles.elementAt(i);
            _localStyles.addElement((o instanceof LocalStyleInfo) ? o : new LocalStyleInfo(o.toString()));
        }
        setModified();
    }

    /** Gives the selected run of the label the attribute value (bold weight, a color, ...). */
    public void localStylesAddStyleInfo(AttributedCharacterIterator.Attribute attrib, Object value)
    {
        if (_selectionEnd <= _selectionStart)
            return;
        LocalStyleInfo info = new LocalStyleInfo();
        info._startIndex = _selectionStart;
        info._endIndex = _selectionEnd;
        info._attrib = attrib;
        info._value = value;
        if (null == _localStyles)
            _localStyles = new ExtVector(3);
        _localStyles.addElement(info);
        setModified();
    }

    // ---------------------------------------------------------------- text editing

    public int getCursorPos()
    {
        return _cursorPos;
    }

    public void setCursorPos(int pos)
    {
        _cursorPos = Math.max(0, Math.min(pos, getNodeLabel().length()));
    }

    public int getSelectionStart()
    {
        return _selectionStart;
    }

    public int getSelectionEnd()
    {
        return _selectionEnd;
    }

    public void setSelectionStart(int start)
    {
        _selectionStart = Math.max(0, Math.min(start, getNodeLabel().length()));
    }

    public void setSelectionEnd(int end)
    {
        _selectionEnd = Math.max(0, Math.min(end, getNodeLabel().length()));
    }

    /** Types c at the cursor, replacing the selected run; a backspace deletes. */
    public void addText(char c)
    {
        String label = getNodeLabel();
        int from = _cursorPos, to = _cursorPos;
        if (_selectionEnd > _selectionStart) {
            from = _selectionStart;
            to = _selectionEnd;
        } else if (c == '\b' && from > 0)
            from--;
        String insert = (c == '\b') ? "" : String.valueOf(c);
        getNodeRef().setLabel(label.substring(0, from) + insert + label.substring(to));
        _cursorPos = from + insert.length();
        _selectionStart = _selectionEnd = _cursorPos;
        setModified();
    }

    // ---------------------------------------------------------------- styles

    /**
     * The value of a style attribute ("background.color", ...) for this node: from its own sheet,
     * else the sheet of its view, else the built-in default.
     */
    public Object getStyle(String attr)
    {
        return lookupStyle(this, getStyleKey(attr));
    }

    /** The key of a style attribute in this node's sheets: "nlk.base.graphicalconcept.background.color", ... */
    public String getStyleKey(String attr)
    {
        return styleType() + "." + attr;
    }

    static Object lookupStyle(GraphicalEntity ge, String key)
    {
        Object value = (null == ge.getStyleSheet()) ? null : ge.getStyleSheet().get(key);
        GraphicalContainer c = ge.getGraphicalContainerRef();
        if (null == value && null != c && null != c.getStyleSheet())
            value = c.getStyleSheet().get(key);
        return (null != value) ? value : getDefaults().get(key);
    }

    static synchronized StyleSheet getDefaults()
    {
        if (null == _defaults) {
            _defaults = new StyleSheet();
            _defaults.setName("Default");
            GraphicalConcept.addDefaultStyles(_defaults);
            GraphicalLinkingPhrase.addDefaultStyles(_defaults);
            GraphicalConnection.addDefaultStyles(_defaults);
            GraphicalConceptMap.addDefaultStyles(_defaults);
            GraphicalResourceGroup.addDefaultStyles(_defaults);
            GraphicalResourceLink.addDefaultStyles(_defaults);
        }
        return _defaults;
    }

    /** Puts the node style values shared by concepts and linking phrases under the given type. */
    static void addNodeStyles(StyleSheet sS, String type, Color background, Color border, int shape)
    {
        sS.put(type + ".background.color", new ExtColor(background));
        sS.put(type + ".border.color", new ExtColor(border));
        sS.put(type + ".border.shape", new Integer(shape));
        sS.put(type + ".border.has.shadow", Boolean.FALSE);
        sS.put(type + ".border.shadow.color", new ExtColor(Color.gray));
        sS.put(type + ".text.color", new ExtColor(Color.black));
        sS.put(type + ".text.font.name", "SansSerif");
        sS.put(type + ".text.font.size", new Integer(12));
        sS.put(type + ".text.font.style", new Integer(0));
        sS.put(type + ".text.horizontal_alignment", new Integer(1));
        sS.put(type + ".text.vertical_alignment", new Integer(1));
        sS.put(type + ".insets", new ExtInsets(4, 8, 4, 8));
    }

    private int intStyle(String attr)
    {
        return ((Number) getStyle(attr)).intValue();
    }

    private Color colorStyle(String attr)
    {
        Object v = getStyle(attr);
        return (v instanceof Color) ? (Color) v : new ExtColor(v.toString());
    }

    private Insets insets()
    {
        Object v = getStyle("insets");
        return (v instanceof Insets) ? (Insets) v : new ExtInsets(v.toString());
    }

    // ---------------------------------------------------------------- geometry

    /** The label's lines, laid out in the node's font with its local styles. */
    private TextLayout[] layoutLines(DrawingContext dgc)
    {
        FontRenderContext frc = dgc.getGraphics().getFontRenderContext();
        int fontStyle = intStyle("text.font.style");
        String[] lines = getNodeLabel().split("\n", -1);
        TextLayout[] layouts = new TextLayout[lines.length];
        int offset = 0;
        for (int i = 0; i < lines.length; i++) {
            String line = (lines[i].length() == 0) ? " " : lines[i];
            AttributedString as = new AttributedString(line);
            as.addAttribute(TextAttribute.FAMILY, getStyle("text.font.name"));
            as.addAttribute(TextAttribute.SIZE, new Float(intStyle("text.font.size")));
            as.addAttribute(TextAttribute.WEIGHT, ((fontStyle & Font.BOLD) != 0) ? TextAttribute.WEIGHT_BOLD : TextAttribute.WEIGHT_REGULAR);
            as.addAttribute(TextAttribute.POSTURE, ((fontStyle & Font.ITALIC) != 0) ? TextAttribute.POSTURE_OBLIQUE : TextAttribute.POSTURE_REGULAR);
            if ((fontStyle & 4) != 0)
                as.addAttribute(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
            as.addAttribute(TextAttribute.FOREGROUND, colorStyle("text.color"));
            for (Enumeration e = getLocalStyles(); e.hasMoreElements();) {
                LocalStyleInfo ls = (LocalStyleInfo) e.nextElement();
                int start = Math.max(ls._startIndex, offset) - offset;
                int end = Math.min(ls._endIndex, offset + lines[i].length()) - offset;
                if (null != ls._attrib && null != ls._value && start < end)
                    as.addAttribute(ls._attrib, ls._value, start, end);
            }
            layouts[i] = new TextLayout(as.getIterator(), frc);
            offset += lines[i].length() + 1;
        }
        return layouts;
    }

    /** The box of the label alone, at (x, y). */
    private Rectangle labelBox(TextLayout[] layouts)
    {
        Insets in = insets();
        double w = 0, h = 0;
        for (int i = 0; i < layouts.length; i++) {
            w = Math.max(w, layouts[i].getAdvance());
            h += layouts[i].getAscent() + layouts[i].getDescent() + layouts[i].getLeading();
        }
        int width = (int) Math.ceil(w) + in.left + in.right;
        int height = (int) Math.ceil(h) + in.top + in.bottom;
        return new Rectangle(_x, _y, Math.max(width, _inputWidth), Math.max(height, _inputHeight));
    }

    /** The visible drawings of the nodes directly inside this (big) node, in the same view. */
    private Vector containedReps()
    {
        Vector reps = new Vector();
        for (Enumeration e = getNodeRef().getNodeWithinBigNodeRefs(); e.hasMoreElements();) {
            GraphicalNode gn = repIn((Node) e.nextElement(), getGraphicalContainerRef());
            if (null != gn)
                reps.addElement(gn);
        }
        return reps;
    }

    /**
     * Lays the node out for dgc and keeps the result under dgc in the transient table: "bounds"
     * (a Rectangle), "labelBox" and "lines" (the TextLayouts).
     */
    public Hashtable computeGraphicalData(DrawingContext dgc)
    {
        TextLayout[] layouts = layoutLines(dgc);
        Rectangle label = labelBox(layouts);
        Rectangle bounds = new Rectangle(label);
        if (_expanded && getNodeRef().isBigNode()) {
            Vector inner = containedReps();
            for (int i = 0; i < inner.size(); i++) {
                Rectangle r = ((GraphicalNode) inner.elementAt(i)).getBounds(dgc);
                r.grow(BIG_NODE_MARGIN, BIG_NODE_MARGIN);
                bounds.add(r);
            }
        }
        Hashtable data = new Hashtable(5);
        data.put("bounds", bounds);
        data.put("labelBox", label);
        data.put("lines", layouts);
        putTrans(dgc, data);
        return data;
    }

    public Rectangle getBounds(DrawingContext dgc)
    {
        return (Rectangle) computeGraphicalData(dgc).get("bounds");
    }

    public Shape getShape(DrawingContext dgc)
    {
        Rectangle r = getBounds(dgc);
        switch (intStyle("border.shape")) {
            case 2:
                return new RoundRectangle2D.Float(r.x, r.y, r.width, r.height, 16, 16);
            case 3:
                return new Ellipse2D.Float(r.x, r.y, r.width, r.height);
            default:
                return r;
        }
    }

    public boolean isPtInSelectableArea(DrawingContext dgc, int xpt, int ypt)
    {
        return isVisible() && getBounds(dgc).contains(xpt, ypt);
    }

    // ---------------------------------------------------------------- drawing

    public void drawEntity(DrawingContext dgc)
    {
        if (!isVisible())
            return;
        Hashtable data = computeGraphicalData(dgc);
        Graphics2D g = dgc.getGraphics();
        Shape shape = getShape(dgc);
        Rectangle bounds = (Rectangle) data.get("bounds");
        if (Boolean.TRUE.equals(getStyle("border.has.shadow"))) {
            g.setColor(colorStyle("border.shadow.color"));
            g.translate(3, 3);
            g.fill(shape);
            g.translate(-3, -3);
        }
        Color background = colorStyle("background.color");
        if (background.getAlpha() > 0) {
            g.setColor(background);
            g.fill(shape);
        }
        Object bitmap = getStyle("background.bitmap");
        if (bitmap instanceof ExtIcon)
            drawBitmap(g, ((ExtIcon) bitmap).getImage(), shape, bounds, getStyle("background.bitmap.draw_mode"));
        Color border = colorStyle("border.color");
        if (border.getAlpha() > 0) {
            g.setColor(border);
            g.setStroke(new BasicStroke(1));
            g.draw(shape);
        }
        drawLabel(g, (Rectangle) data.get("labelBox"), (TextLayout[]) data.get("lines"));
    }

    /**
     * Draws the background image by its draw mode: 1 not at all, 2 tiled, 3 stretched over the
     * node, 4 at its own size from the top left, else (5 or none) whole and as large as fits.
     */
    private static void drawBitmap(Graphics2D g, Image img, Shape shape, Rectangle r, Object mode)
    {
        int m = (mode instanceof Number) ? ((Number) mode).intValue() : 5;
        int w = img.getWidth(null), h = img.getHeight(null);
        if (m == 1 || w <= 0 || h <= 0)
            return;
        Shape clip = g.getClip();
        g.clip(shape);
        if (m == 2) {
            for (int y = r.y; y < r.y + r.height; y += h)
                for (int x = r.x; x < r.x + r.width; x += w)
                    g.drawImage(img, x, y, null);
        } else if (m == 3)
            g.drawImage(img, r.x, r.y, r.width, r.height, null);
        else if (m == 4)
            g.drawImage(img, r.x, r.y, null);
        else {
            double f = Math.min((double) r.width / w, (double) r.height / h);
            g.drawImage(img, r.x + (int) (r.width - w * f) / 2, r.y + (int) (r.height - h * f) / 2, (int) (w * f), (int) (h * f), null);
        }
        g.setClip(clip);
    }

    private void drawLabel(Graphics2D g, Rectangle box, TextLayout[] layouts)
    {
        Insets in = insets();
        double textHeight = 0;
        for (int i = 0; i < layouts.length; i++)
            textHeight += layouts[i].getAscent() + layouts[i].getDescent() + layouts[i].getLeading();
        int vertical = intStyle("text.vertical_alignment");
        double y = (vertical == 4) ? box.y + in.top
                 : (vertical == 5) ? box.y + box.height - in.bottom - textHeight
                 : box.y + (box.height - textHeight) / 2;
        int horizontal = intStyle("text.horizontal_alignment");
        for (int i = 0; i < layouts.length; i++) {
            TextLayout tl = layouts[i];
            double x = (horizontal == 2) ? box.x + in.left
                     : (horizontal == 3) ? box.x + box.width - in.right - tl.getAdvance()
                     : box.x + (box.width - tl.getAdvance()) / 2;
            y += tl.getAscent();
            tl.draw(g, (float) x, (float) y);
            y += tl.getDescent() + tl.getLeading();
        }
    }

    /** Marks the node as selected: a small square at each corner. */
    public void drawCtrlPoints(DrawingContext dgc)
    {
        if (!isVisible())
            return;
        Rectangle r = getBounds(dgc);
        Graphics2D g = dgc.getGraphics();
        g.setColor(Color.blue);
        g.setStroke(new BasicStroke(1));
        g.draw(r);
        int[] xs = {r.x, r.x + r.width};
        int[] ys = {r.y, r.y + r.height};
        for (int i = 0; i < 2; i++)
            for (int j = 0; j < 2; j++)
                g.fillRect(xs[i] - 3, ys[j] - 3, 6, 6);
    }

    // ---------------------------------------------------------------- storage

    protected void readFields() throws IncompatibleVersionXcp, EssentialFieldMissingXcp
    {
        try {
            Integer x = (Integer) get(X_KEY);
            Integer y = (Integer) get(Y_KEY);
            Integer w = (Integer) get(INPUT_WIDTH_KEY);
            Integer h = (Integer) get(INPUT_HEIGHT_KEY);
            _x = (null == x) ? 0 : x.intValue();
            _y = (null == y) ? 0 : y.intValue();
            _inputWidth = (null == w) ? -1 : w.intValue();
            _inputHeight = (null == h) ? -1 : h.intValue();
            _expanded = Boolean.TRUE.equals(get(EXPANDED_KEY));
            _localStyles = (ExtVector) get(LOCAL_STYLES_KEY);
        } catch (ClassCastException e) {
            throw new IncompatibleVersionXcp();
        }
    }

    public void updateHashtable()
    {
        super.updateHashtable();
        put(X_KEY, new Integer(_x));
        put(Y_KEY, new Integer(_y));
        put(INPUT_WIDTH_KEY, new Integer(_inputWidth));
        put(INPUT_HEIGHT_KEY, new Integer(_inputHeight));
        put(EXPANDED_KEY, Boolean.valueOf(_expanded));
        if (null != _localStyles)
            put(LOCAL_STYLES_KEY, _localStyles);
        else
            remove(LOCAL_STYLES_KEY);
    }
}
