package nlk.exception;

/**
 * Thrown when an element looked up by id or value is not there.
 */
public class ItemNotFoundXcp extends edu.uwf.exception.GenericXcp
{
    private static final long serialVersionUID = -8231705531470298801L;

    public ItemNotFoundXcp(String msg)
    {
        super(msg);
    }
}
