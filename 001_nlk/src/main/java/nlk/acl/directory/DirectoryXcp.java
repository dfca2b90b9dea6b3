package nlk.acl.directory;

/**
 * A user directory failed, or refused a user.
 */
public class DirectoryXcp extends Exception
{
	private static final long serialVersionUID = -3326186716101307428L;

	public DirectoryXcp(String msg)
	{
		super(msg);
	}

	public DirectoryXcp(String msg, Throwable cause)
	{
		super(msg, cause);
	}
}
