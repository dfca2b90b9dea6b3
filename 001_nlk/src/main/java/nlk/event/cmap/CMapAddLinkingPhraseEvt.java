package nlk.event.cmap;

/**
 * Asks that a linking phrase (_ge, a GraphicalLinkingPhrase) be added to a map.
 */
public class CMapAddLinkingPhraseEvt extends CMapAddEntityEvt
{
}
