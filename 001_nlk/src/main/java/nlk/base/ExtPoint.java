package nlk.base;

import java.awt.Point;

/**
 * A point that may be stored in a BaseStorableObject's table; its text form is "x,y".
 */
public class ExtPoint extends Point
{
    private static final long serialVersionUID = 2315687322617651180L;

    public ExtPoint(int x, int y)
    {
        super(x, y);
    }

    public ExtPoint(String xy)
    {
        super(Integer.parseInt(xy.substring(0, xy.indexOf(',')).trim()),
              Integer.parseInt(xy.substring(xy.indexOf(',') + 1).trim()));
    }

    public String toString()
    {
        return x + "," + y;
    }
}
