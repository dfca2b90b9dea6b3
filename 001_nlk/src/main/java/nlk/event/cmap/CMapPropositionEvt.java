package nlk.event.cmap;

import core.base.Module;

/**
 * A proposition of a map changed; _wasReversed tells that it changed by the reversal of its
 * connections.
 */
public class CMapPropositionEvt extends CMapChangedEvt
{
    public boolean _wasReversed;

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
