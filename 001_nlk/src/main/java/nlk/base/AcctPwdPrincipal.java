package nlk.base;

import nlk.acl.PrincipalImpl;
import nlk.exception.EssentialFieldMissingXcp;
import nlk.exception.IncompatibleVersionXcp;
import nlk.exception.VersionMismatchXcp;

public class AcctPwdPrincipal extends PrincipalImpl
{
/**
*  The password.
*/
private   String _password;

/**
*  The key name for the users password.
*/
private static final String  PASSWORD_KEY = "_password";

/**
*  The TRANSIENT_VARIABLE_COUNT.
*/
private static final int TRANSIENT_VARIABLE_COUNT = 1;

/**  Type ID for this class's type. */	
private static final long serialVersionUID = 6987215615881992846L;

/**
*  Constructor for an Account Password Principal that does not assume a password is known.
*  @param  user  the user account.
*/
public AcctPwdPrincipal ( String user )  {  super( user );  }

/**
*  Constructor for an Account Password Principal with a known password.
*  @param  user  the user account.
*  @param  password  the password.
*/
public AcctPwdPrincipal ( String user, String password )  {  super( user );  _password=password;  }

public AcctPwdPrincipal( int transientCount )  {  super(TRANSIENT_VARIABLE_COUNT + transientCount);  }

public AcctPwdPrincipal( ObjectId refToThis)  {  super( refToThis, TRANSIENT_VARIABLE_COUNT );  }

public AcctPwdPrincipal( ObjectId refToThis, int transientCount )  {  super( refToThis, TRANSIENT_VARIABLE_COUNT + transientCount );  }

/**
*  Gets the password.
*  @return  the password.
*/
public String getPassword() {  return _password;  }

/**
*  equality method to indicate if this object is equivalent to another object or not.
*  @param  another object to test against.
*  @return  true if this object is equivalent to the specified object, else false.
*/
public boolean equals(Object obj)
    {
	try{
		     if (!(obj instanceof AcctPwdPrincipal) || !super.equals(obj)        ) return false;
		else if (_password==null ? ((AcctPwdPrincipal) obj).getPassword()!=null : !_password.equals(((AcctPwdPrincipal) obj).getPassword())) return false;
		else                                                                       return true;
		}
		
	catch (Exception e)  {  return false;  }
	}


public void   updateTransients()throws IncompatibleVersionXcp, 
                                                               EssentialFieldMissingXcp,
														       VersionMismatchXcp
    {
    super.updateTransients();

	try{
        _password = (String) get(PASSWORD_KEY);  
		if (_password==null) throw new EssentialFieldMissingXcp(PASSWORD_KEY);
	   }
	 catch (ClassCastException e)  {  throw new IncompatibleVersionXcp();  }
	 }

	

public void   updateHashtable()
    {
    super.updateHashtable();
    put(PASSWORD_KEY, _password);
	}

}
