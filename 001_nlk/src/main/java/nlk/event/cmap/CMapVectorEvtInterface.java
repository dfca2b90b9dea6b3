package nlk.event.cmap;

import java.util.Vector;

/**
 * An event about several graphical entities at once.
 */
public interface CMapVectorEvtInterface
{
    Vector getEntities();
}
