/*
 * Draws one resource group of a node as a small tag just below the node's box, placed by the
 * group's position among the node's groups. The tag follows the node: its bounds are recomputed
 * from the node's bounds on each call, and it is hidden whenever the node is. The node drawing is
 * a stored field and must be present when the fields are read back.
 */
package nlk.base;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.Enumeration;
import java.util.Hashtable;

import nlk.exception.EssentialFieldMissingXcp;
import nlk.exception.IncompatibleVersionXcp;

/**
 * The drawing of a node's resource group: a small tag under the node's box, one beside the other
 * for each group of the node.
 */
public class GraphicalResourceGroup extends GraphicalEntity
{
    protected transient GraphicalNode _graphicalNode;

    private static final String GRAPHICAL_NODE_KEY = "_graphicalNode";

    private static final int TRANSIENT_VARIABLE_COUNT = 1;

    /**
     * Tags are 18 by 14 and sit 2 apart, so the third group (index 2) starts 40 to the right of
     * the node's left edge.
     */
    private static final int TAG_WIDTH = 18, TAG_HEIGHT = 14;

    private static final long serialVersionUID = 6112590470981648317L;

    public GraphicalResourceGroup(ResourceGroup group, GraphicalNode node)
    {
        super(TRANSIENT_VARIABLE_COUNT);
        if (null == group)
            throw new NullPointerException("group");
        if (null == node)
            throw new NullPointerException("node");
        setEntityRef(group);
        setStyleSheet(new StyleSheet());
        _graphicalNode = node;
    }

    public ResourceGroup getResourceGroupRef()
    {
        return (ResourceGroup) getEntityRef();
    }

    public GraphicalNode getGraphicalNodeRef()
    {
        return _graphicalNode;
    }

    /** The name of the group's icon: its kind with ".gif". */
    public String getIconName()
    {
        return getResourceGroupRef().getGroupKey() + ".gif";
    }

    public static String getEntityStyleType()
    {
        return "nlk.base.graphicalresourcegroup";
    }

    public static void addDefaultStyles(StyleSheet sS)
    {
        sS.put(getEntityStyleType() + ".background.color", new ExtColor(new Color(204, 221, 255)));
    }

    public boolean isVisible()
    {
        return super.isVisible() && _graphicalNode.isVisible();
    }

    /** Keeps the tag's "bounds" under dgc in the transient table. */
    public Hashtable computeGraphicalData(DrawingContext dgc)
    {
        Rectangle node = _graphicalNode.getBounds(dgc);
        // Counts the groups before this one in the node's list; if this group is not in the list,
        // index ends as the group count, placing the tag after the last one.
        int index = 0;
        for (Enumeration e = _graphicalNode.getNodeRef().getAllResourceGroupRefs(); e.hasMoreElements();) {
            if (e.nextElement() == getEntityRef())
                break;
            index++;
        }
        Hashtable data = new Hashtable(3);
        // The tag's top sits one pixel below the node's bottom; for a node box at (10, 20) sized
        // 60 by 30, the first tag is at (10, 51).
        data.put("bounds", new Rectangle(node.x + index * (TAG_WIDTH + 2), node.y + node.height + 1, TAG_WIDTH, TAG_HEIGHT));
        putTrans(dgc, data);
        return data;
    }

    public Rectangle getBounds(DrawingContext dgc)
    {
        return (Rectangle) computeGraphicalData(dgc).get("bounds");
    }

    public void drawEntity(DrawingContext dgc)
    {
        if (!isVisible())
            return;
        Rectangle r = getBounds(dgc);
        Graphics2D g = dgc.getGraphics();
        // Looks in the tag's own sheet, then its view's, then the built-in defaults, and accepts a
        // Color or its string form.
        Object c = GraphicalNode.lookupStyle(this, getEntityStyleType() + ".background.color");
        g.setColor((c instanceof Color) ? (Color) c : new ExtColor(c.toString()));
        g.fill(r);
        g.setColor(Color.darkGray);
        g.draw(r);
        String key = getResourceGroupRef().getGroupKey();
        if (key.length() > 0)
            g.drawString(key.substring(0, 1), r.x + 5, r.y + TAG_HEIGHT - 3);
    }

    protected void readFields() throws IncompatibleVersionXcp, EssentialFieldMissingXcp
    {
        try {
            _graphicalNode = (GraphicalNode) get(GRAPHICAL_NODE_KEY);
        } catch (ClassCastException e) {
            throw new IncompatibleVersionXcp();
        }
        if (null == _graphicalNode)
            throw new EssentialFieldMissingXcp(GRAPHICAL_NODE_KEY);
    }

    public void updateHashtable()
    {
        super.updateHashtable();
        put(GRAPHICAL_NODE_KEY, _graphicalNode);
    }
}
