package nlk.exception;

/**
 * Thrown when a stored object holds data of a type this version does not expect.
 */
public class IncompatibleVersionXcp extends edu.uwf.exception.GenericXcp
{
    private static final long serialVersionUID = 1406390311926645512L;

    public IncompatibleVersionXcp()
    {
        super();
    }

    public IncompatibleVersionXcp(String msg)
    {
        super(msg);
    }
}
