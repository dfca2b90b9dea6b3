package nlk.acl.directory;

/**
 * No user directory is set up (LDAP authentication is off or not configured).
 */
public class DirectoryNotInitializedXcp extends DirectoryXcp
{
	private static final long serialVersionUID = 8176453263542069913L;

	public DirectoryNotInitializedXcp(String msg)
	{
		super(msg);
	}
}
