package nlk.event.drawing;

import core.event.ModuleEvt;
import nlk.util.CMapComponent;

/**
 * The drawing shown in a map view (_cmapComp) was updated.
 */
public class DrawingUpdateEvent extends ModuleEvt
{
    public CMapComponent _cmapComp;

    public DrawingUpdateEvent()
    {
        super(null);
    }
}
