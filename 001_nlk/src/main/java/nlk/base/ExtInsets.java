package nlk.base;

import java.awt.Insets;

/**
 * Insets that may be stored in a style sheet; the text form is "top,left,bottom,right".
 */
public class ExtInsets extends Insets
{
    private static final long serialVersionUID = -3146938457026812249L;

    public ExtInsets(int top, int left, int bottom, int right)
    {
        super(top, left, bottom, right);
    }

    public ExtInsets(String tlbr)
    {
        super(0, 0, 0, 0);
        String[] v = tlbr.split(",");
        top = Integer.parseInt(v[0].trim());
        left = Integer.parseInt(v[1].trim());
        bottom = Integer.parseInt(v[2].trim());
        right = Integer.parseInt(v[3].trim());
    }

    public String toString()
    {
        return top + "," + left + "," + bottom + "," + right;
    }
}
