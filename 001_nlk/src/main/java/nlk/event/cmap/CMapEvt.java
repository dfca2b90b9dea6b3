package nlk.event.cmap;

import core.base.Module;
import core.event.ModuleEvt;
import nlk.base.ObjectId;
import nlk.util.CMapComponent;

/**
 * An event about a map shown in a map view (_cmapComp). Events posted for one user action share
 * its _actionId; _name names the action for undo and history.
 */
public class CMapEvt extends ModuleEvt
{
    /** An action id that tells recorders to treat the event as part of the action before it. */
    public static final ObjectId ignoreActionId = new ObjectId("ignore");

    public CMapComponent _cmapComp;

    public ObjectId _actionId;

    public String _name;

    public CMapEvt()
    {
        super(null);
    }

    public CMapEvt(Module src)
    {
        super(src);
    }
}
