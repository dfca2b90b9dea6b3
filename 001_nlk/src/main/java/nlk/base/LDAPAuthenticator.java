package nlk.base;

import java.security.Principal;

import nlk.acl.directory.DirectoryXcp;
import nlk.acl.directory.UserDirectory;

/**
 * Authenticates people using a LDAP authentication.
 */
public class LDAPAuthenticator implements Authenticator
{

	// the user directory used for authentication
	private UserDirectory _userDirectory;

	/**
	 * Constructor for LDAPAuthenticator.
	 * @param userDirectory the user directory used for authentication. 
	 */
	public LDAPAuthenticator(UserDirectory userDirectory)
	{
		// Rejecting null here lets authenticateUser call the directory without a check.
		if ( userDirectory == null )
			throw new NullPointerException( "userDirectory" );

		_userDirectory = userDirectory;
	}

	/**
	 * Returns a Principal associated with the users name if the password
	 * is correct for the user specified by the userName and password fields.
	 * If the user cannot be authenticated then a null value is returned.
	 * @param userName the users name
	 * @param password the users password
	 * @return the Principal associated with the user or null if the user
	 * cannot be authenticated.
	 */
	public Principal authenticateUser(String userName, String password)
	{
		Principal principal = null;

		try 
		{
			// A DirectoryXcp is printed and swallowed, so callers get null, exactly as they would
			// for a wrong password.
			principal = _userDirectory.authenticateUser(userName, password);
		}
		catch (DirectoryXcp xcp)
		{
			xcp.printStackTrace();
		}

		return principal;
	}
	
	/**
	 * Returns the string singature for the LDAP authentication scheme.
	 * @return the string signature for this authentication scheme.
	 */
	public String getName()
	{
		return Authentication.AUTHENTICATION_LDAP_STR;
	}

}
