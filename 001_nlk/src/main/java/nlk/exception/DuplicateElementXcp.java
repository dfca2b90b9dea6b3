package nlk.exception;

/**
 * Thrown when an element is added to a collection that already holds it (or one with its id).
 */
public class DuplicateElementXcp extends edu.uwf.exception.GenericXcp
{
    private static final long serialVersionUID = 3519466052389043209L;

    public DuplicateElementXcp()
    {
        super();
    }

    public DuplicateElementXcp(String msg)
    {
        super(msg);
    }
}
