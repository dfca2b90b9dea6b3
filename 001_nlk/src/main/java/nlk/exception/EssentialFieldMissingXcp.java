package nlk.exception;

/**
 * Thrown when a stored object lacks a field it cannot be rebuilt without; the message names the key.
 */
public class EssentialFieldMissingXcp extends edu.uwf.exception.GenericXcp
{
    private static final long serialVersionUID = -2918406271548802647L;

    public EssentialFieldMissingXcp(String msg)
    {
        super(msg);
    }
}
