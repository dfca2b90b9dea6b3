package nlk.event.cmap;

import core.base.Module;
import nlk.base.StyleSheet;

/**
 * Style values (_styles) of a graphical entity, or of the map defaults, were changed.
 */
public class CMapEntityStylesModifiedEvt extends CMapEntityModifiedEvt
{
    public StyleSheet _styles;
    public boolean _bModifyDefault;

    public CMapEntityStylesModifiedEvt()
    {
    }

    public CMapEntityStylesModifiedEvt(Module src)
    {
        super(src);
    }
}
