package nlk.base;

import java.security.Principal;

/**
 * StandardAuthenticator uses the user name and a password to describe 
 * a <code>Principal</code>
 * @see Authenticator
 */
public class StandardAuthenticator
implements Authenticator
{
    /**
     * Creates a new AcctPwdPrincipal from an account name and a password.<br>
     * This method does not validate the user at this time.
     * @param acct                the account login name 
     * @param pwd                 the account confirmation password
     * @return                    the Principal object
     */
	public Principal authenticateUser (String acct, String pwd)
    {
    	// Nothing is checked here; the account and password are wrapped as given.
    	return new AcctPwdPrincipal (acct, pwd);
    }

    /**
     * gets a string to describe this Authentication mechanism. 
     * @return 
     * the mechanism identification terminology.
     */
	public String getName()
    {
    	// Identifies this mechanism with the standard authentication constant.
    	return Authentication.AUTHENTICATION_STANDARD_STR;
    }
    
}
