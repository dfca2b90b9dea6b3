package nlk.base;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

/**
 * Where graphical entities are measured and drawn: the graphics of a map view. Entities keep
 * their computed geometry per drawing context.
 */
public class DrawingContext
{
    private Graphics2D _graphics;

    /** A context that measures against an off-screen image; it needs no display. */
    public DrawingContext()
    {
        this(new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics());
    }

    public DrawingContext(Graphics2D graphics)
    {
        setGraphics(graphics);
    }

    public Graphics2D getGraphics()
    {
        return _graphics;
    }

    /** Draws from now on into graphics (a view sets the graphics it paints with). */
    public void setGraphics(Graphics2D graphics)
    {
        _graphics = graphics;
        _graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    }
}
