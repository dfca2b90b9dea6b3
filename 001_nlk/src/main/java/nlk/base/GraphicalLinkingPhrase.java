/*
 * Draws a linking phrase as a graphical node whose style keys fall under its own type, adding no
 * stored fields of its own.
 */
package nlk.base;

import java.awt.Color;

/**
 * The drawing of a linking phrase: by default its text alone, with no box.
 */
public class GraphicalLinkingPhrase extends GraphicalNode
{
    private static final long serialVersionUID = -2705467163458910187L;

    public GraphicalLinkingPhrase(LinkingPhrase linkingPhrase)
    {
        super(linkingPhrase, 0);
    }

    public void setLinkingPhraseRef(LinkingPhrase linkingPhrase)
    {
        setEntityRef(linkingPhrase);
    }

    public static String getEntityStyleType()
    {
        return "nlk.base.graphicallinkingphrase";
    }

    protected String styleType()
    {
        return getEntityStyleType();
    }

    public static void addDefaultStyles(StyleSheet sS)
    {
        // Alpha zero makes drawEntity skip both the fill and the border, so only the label is
        // drawn.
        Color none = new Color(255, 255, 255, 0);
        addNodeStyles(sS, getEntityStyleType(), none, none, 1);
    }
}
