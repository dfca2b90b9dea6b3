package nlk.base;

import java.awt.Image;

import javax.swing.ImageIcon;

/** The icon of a kind of resource (see nlk.util.IconMapper). */
public class ExtImageIcon extends ImageIcon
{
    private static final long serialVersionUID = 3392871556210484317L;

    public ExtImageIcon(Image image)
    {
        super(image);
    }
}
