package nlk.base;

/**
 * A graphical entity that holds others: a map view.
 */
public abstract class GraphicalContainer extends GraphicalEntity
{
    private static final long serialVersionUID = 1199458031866231442L;

    protected GraphicalContainer(int subclassFieldCount)
    {
        super(subclassFieldCount);
    }

    protected GraphicalContainer(ObjectId id, int subclassFieldCount)
    {
        super(id, subclassFieldCount);
    }
}
