package nlk.event.cmap;

import nlk.base.GraphicalEntity;

/**
 * A graphical entity (_ge) was replaced by another (_geNew).
 */
public class CMapEntityReplacedEvt extends CMapEntityEvt
{
    public GraphicalEntity _geNew;
}
