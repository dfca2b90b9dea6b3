package nlk.acl.directory;

/**
 * The directory has no user or group of the given name.
 */
public class PrincipalNotFoundXcp extends DirectoryXcp
{
	private static final long serialVersionUID = -2467207950651009218L;

	public PrincipalNotFoundXcp(String msg)
	{
		super(msg);
	}
}
