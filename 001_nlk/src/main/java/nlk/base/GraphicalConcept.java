/*
 * Draws a concept as a node whose styles sit under its own style type. addDefaultStyles registers
 * that type's node defaults, a pale yellow and a dark gray color among them, through
 * GraphicalNode's addNodeStyles.
 */
package nlk.base;

import java.awt.Color;

/**
 * The drawing of a concept: by default a rounded box with a light background.
 */
public class GraphicalConcept extends GraphicalNode
{
    private static final long serialVersionUID = 7121879046218453363L;

    public GraphicalConcept(Concept concept)
    {
        super(concept, 0);
    }

    public Concept getConceptRef()
    {
        return (Concept) getEntityRef();
    }

    public void setConceptRef(Concept concept)
    {
        setEntityRef(concept);
    }

    public static String getEntityStyleType()
    {
        return "nlk.base.graphicalconcept";
    }

    protected String styleType()
    {
        return getEntityStyleType();
    }

    public static void addDefaultStyles(StyleSheet sS)
    {
        addNodeStyles(sS, getEntityStyleType(), new Color(255, 255, 204), new Color(102, 102, 102), 2);
    }
}
