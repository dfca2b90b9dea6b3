package nlk.exception;

import java.io.IOException;

/**
 * Carries a failure to rebuild a stored object out of readObject, which may only throw
 * IOException.
 */
public class BaseIOXcp extends IOException
{
    private static final long serialVersionUID = -5368514409263340571L;

    public BaseIOXcp(Exception underlying)
    {
        super(underlying.toString(), underlying);
    }
}
