package nlk.event.cmap;

import core.base.Module;
import nlk.base.Proposition;

/**
 * A proposition (_proposition) of a map changed; _wasReversed tells that it changed by the
 * reversal of its connections.
 */
public class CMapPropositionEvt extends CMapChangedEvt
{
    public Proposition _proposition;

    public boolean _wasReversed;

    public CMapPropositionEvt()
    {
    }

    public CMapPropositionEvt(Module src)
    {
        super(src);
    }

    public CMapPropositionEvt(Module src, boolean wasReversed)
    {
        super(src);
        _wasReversed = wasReversed;
    }
}
