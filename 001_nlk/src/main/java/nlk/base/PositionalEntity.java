package nlk.base;

/**
 * A graphical entity placed by its own location (a node), as opposed to one placed by others
 * (a connection).
 */
public interface PositionalEntity
{
    /** The left edge. */
    int getX();

    /** The top edge. */
    int getY();
}
