package nlk.event.cmap;

import core.base.Module;
import nlk.base.StyleSheet;

/**
 * Asks that style values (_styles) be taken off a graphical entity, or off the map defaults.
 */
public class CMapRemoveStylesEvt extends CMapModifyEntityEvt
{
    public StyleSheet _styles;
    public boolean _bModifyDefault;

    public CMapRemoveStylesEvt()
    {
    }

    public CMapRemoveStylesEvt(Module src)
    {
        super(src);
    }
}
