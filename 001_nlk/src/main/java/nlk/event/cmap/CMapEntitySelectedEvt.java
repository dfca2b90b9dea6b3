/*
 * Reports that a graphical entity, held in the inherited _ge, was selected.
 */
package nlk.event.cmap;

import core.base.Module;

/**
 * A graphical entity was selected.
 */
public class CMapEntitySelectedEvt extends CMapEntityEvt
{
    public CMapEntitySelectedEvt()
    {
    }

    public CMapEntitySelectedEvt(Module src)
    {
        super(src);
    }
}
