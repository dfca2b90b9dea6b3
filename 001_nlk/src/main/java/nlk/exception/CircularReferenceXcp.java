package nlk.exception;

/**
 * Thrown when an object would come to refer to itself.
 */
public class CircularReferenceXcp extends edu.uwf.exception.GenericXcp
{
    private static final long serialVersionUID = 7764436153245416710L;

    public CircularReferenceXcp(String msg)
    {
        super(msg);
    }
}
