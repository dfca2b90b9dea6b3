package nlk.event.cmap;

import core.base.Module;
import java.util.Vector;

/**
 * Nodes (_vNodesMerged) were merged into one (_ge).
 */
public class CMapNodesMergedEvt extends CMapEntityEvt
{
    public Vector _vNodesMerged;

    public CMapNodesMergedEvt()
    {
    }

    public CMapNodesMergedEvt(Module src)
    {
        super(src);
    }
}
