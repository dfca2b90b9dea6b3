package nlk.event.cmap;

import core.base.Module;
import nlk.base.StyleSheet;

/**
 * Asks that style values (_styles) be set on a graphical entity, or on the map defaults.
 */
public class CMapAddStylesEvt extends CMapModifyEntityEvt
{
    public StyleSheet _styles;
    public boolean _bModifyDefault;

    public CMapAddStylesEvt()
    {
    }

    public CMapAddStylesEvt(Module src)
    {
        super(src);
    }
}
