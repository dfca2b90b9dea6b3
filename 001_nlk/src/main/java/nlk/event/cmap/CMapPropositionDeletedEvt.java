/*
 * Event object raised when a CMap proposition is deleted; its constructors pass a source Module,
 * and optionally a reversal flag, to CMapPropositionEvt.
 */
package nlk.event.cmap;

import core.base.Module;

public class CMapPropositionDeletedEvt extends CMapPropositionEvt
{
    public CMapPropositionDeletedEvt() { super(null); }
    public CMapPropositionDeletedEvt(Module source) { super(source); }
    public CMapPropositionDeletedEvt(Module source, boolean wasReversed) { super(source, wasReversed);  }
    public boolean _wasReversed = false;
}
