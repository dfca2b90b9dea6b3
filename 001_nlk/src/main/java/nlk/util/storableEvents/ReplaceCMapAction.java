package nlk.util.storableEvents;

import java.util.Vector;

import nlk.base.ConceptMap;

/**
 * The record of the map shown in a view replaced by another; the entity is the new map.
 */
public class ReplaceCMapAction extends Action
{
    private static final long serialVersionUID = -4018263175432958127L;

    public ReplaceCMapAction(String actionId, String clientUserName, ConceptMap cmap)
    {
        super(actionId, clientUserName, new Vector(java.util.Collections.singletonList(cmap)), 0);
    }

}
