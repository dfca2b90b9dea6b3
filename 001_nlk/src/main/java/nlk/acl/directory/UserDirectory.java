package nlk.acl.directory;

import java.security.Principal;

/**
 * A directory of users (and groups) that can check a user's password.
 */
public interface UserDirectory
{
	/**
	 * Returns the Principal of the user if the password is correct for him.
	 * @throws DirectoryXcp if the user is unknown, the password is wrong or the directory fails.
	 */
	public Principal authenticateUser(String userName, String password) throws DirectoryXcp;
}
