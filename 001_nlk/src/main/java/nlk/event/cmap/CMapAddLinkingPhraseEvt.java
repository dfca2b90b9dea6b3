package nlk.event.cmap;

import core.base.Module;

/**
 * Asks that a linking phrase (_ge, a GraphicalLinkingPhrase) be added to a map.
 */
public class CMapAddLinkingPhraseEvt extends CMapAddEntityEvt
{
    public CMapAddLinkingPhraseEvt()
    {
    }

    public CMapAddLinkingPhraseEvt(Module src)
    {
        super(src);
    }
}
