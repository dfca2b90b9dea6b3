package nlk.exception;

/**
 * Thrown when a stored object was rebuilt with defaults for fields an older version did not write.
 */
public class VersionMismatchXcp extends edu.uwf.exception.GenericXcp
{
    private static final long serialVersionUID = 4970839420335770431L;

    public VersionMismatchXcp()
    {
        super();
    }
}
