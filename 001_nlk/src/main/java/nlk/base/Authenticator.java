/*
 * Contract for a named login check that turns a user id and password into a Principal.
 */
package nlk.base;

import java.security.Principal;

public interface Authenticator {
	
	public Principal authenticateUser(String userId, String password);
	
	public String getName();
	
}
