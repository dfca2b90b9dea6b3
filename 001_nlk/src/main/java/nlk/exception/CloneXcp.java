package nlk.exception;

/**
 * Thrown when an object cannot be copied.
 */
public class CloneXcp extends edu.uwf.exception.GenericXcp
{
    private static final long serialVersionUID = -1164593285506497136L;

    public CloneXcp(String msg)
    {
        super(msg);
    }
}
