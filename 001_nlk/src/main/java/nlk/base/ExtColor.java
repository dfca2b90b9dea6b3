package nlk.base;

import java.awt.Color;

/**
 * A color that may be stored in a BaseStorableObject's table. Its text form is the hexadecimal
 * ARGB value, "#ff0000ff" for opaque blue, which the String constructor reads back.
 */
public class ExtColor extends Color
{
    private static final long serialVersionUID = -7390264419185622581L;

    public ExtColor(Color c)
    {
        super(c.getRed(), c.getGreen(), c.getBlue(), c.getAlpha());
    }

    public ExtColor(String argb)
    {
        super((int) Long.parseLong(argb.startsWith("#") ? argb.substring(1) : argb, 16), true);
    }

    /** True when the color is fully see-through (alpha 0), which stands for "no color". */
    public boolean isTransparent()
    {
        return getAlpha() == 0;
    }

    public String toString()
    {
        return String.format("#%08x", getRGB());
    }
}
