package nlk.exception;

/**
 * Thrown when the bytes of an ExtSerByteArray do not give back an object.
 */
public class SerByteArrayDeserializationXcp extends Exception
{
    private static final long serialVersionUID = -3174133710890685589L;

    public SerByteArrayDeserializationXcp(Exception cause)
    {
        super(cause.toString(), cause);
    }
}
