package nlk.base;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import nlk.exception.DuplicateElementXcp;

/**
 * A view of a concept map: the container of the drawings of its nodes and connections, on a
 * background of the view's color.
 */
public class GraphicalConceptMap extends GraphicalContainer
{
    private static final long serialVersionUID = -1520722530812133302L;

    /** Makes a view of map and enters it among the map's graphical reps. */
    public GraphicalConceptMap(ConceptMap map)
    {
        super(0);
        setEntityRef(map);
        setStyleSheet(new StyleSheet());
        try {
            map.addGraphicalRepRef(null, this);
        } catch (DuplicateElementXcp e) {
            throw new IllegalStateException(e.toString());
        }
    }

    public ConceptMap getConceptMapRef()
    {
        return (ConceptMap) getEntityRef();
    }

    public void setConceptMapRef(ConceptMap map)
    {
        setEntityRef(map);
    }

    public static String getEntityStyleType()
    {
        return "nlk.base.graphicalconceptmap";
    }

    public static void addDefaultStyles(StyleSheet sS)
    {
        sS.put(getEntityStyleType() + ".background.color", new ExtColor(Color.white));
    }

    /** The view's background color. */
    public Color getBackgroundColor()
    {
        Object c = GraphicalNode.lookupStyle(this, getEntityStyleType() + ".background.color");
        return (c instanceof Color) ? (Color) c : new ExtColor(c.toString());
    }

    /** Paints the background over the area being drawn, then the entities. */
    public void drawEntity(DrawingContext dgc)
    {
        Graphics2D g = dgc.getGraphics();
        Rectangle area = g.getClipBounds();
        if (null != area) {
            g.setColor(getBackgroundColor());
            g.fill(area);
        }
        super.drawEntity(dgc);
    }
}
