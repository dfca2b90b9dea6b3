package nlk.exception;

/**
 * Thrown when an argument has a value the method cannot accept.
 */
public class InvalidParameterXcp extends edu.uwf.exception.GenericXcp
{
    private static final long serialVersionUID = 6054207416233941025L;

    public InvalidParameterXcp()
    {
        super();
    }

    public InvalidParameterXcp(String msg)
    {
        super(msg);
    }
}
