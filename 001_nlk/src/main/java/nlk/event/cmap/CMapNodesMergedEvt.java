package nlk.event.cmap;

import java.util.Vector;

/**
 * Nodes (_vNodesMerged) were merged into one (_ge).
 */
public class CMapNodesMergedEvt extends CMapEntityEvt
{
    public Vector _vNodesMerged;
}
