package nlk.base;

import java.security.Principal;
import java.util.BitSet;
import java.util.Enumeration;
import java.util.Vector;

import nlk.acl.directory.DirectoryNotInitializedXcp;
import nlk.acl.directory.DirectoryXcp;
import nlk.acl.directory.PrincipalNotFoundXcp;
import nlk.acl.directory.SearchFilter;
import nlk.acl.directory.ldap.LDAPUserDirectory;

/**
*  The class Authentication selects which user authentication modes are enabled and sets up their authenticators.
*/
public class Authentication
{

private static LDAPUserDirectory _ud;

/**
*  The bitset for which authentication modes are enabled.
*/
private static transient BitSet   _bitset = new BitSet ();

/**
*  The list of Authenticators.
*/
private static Vector _authenticators = new Vector();

/**
*  The ldap ip address.
*/
public static String _ldapUserDirectoryIP;

/**
*  The ldap port (as an integer).
*/
public static int    _ldapUserDirectoryPort;

/**
*  The ldap port (as a string of digits).
*/
public static String _ldapUserDirectoryPortStr;

/**
*  The UserAttr (ex: uid in LDAP)
*/
public static String _ldapUserDirectoryUserAttr;

/**
*  The GroupAttr (ex: cn in LDAP)
*/
public static String _ldapUserDirectoryGroupAttr;

/**
*  The basedn for groups in the ldap directory
*/
public static String _ldapUserDirectoryGroupsBaseDN;

/**
*  The basedn for users in the ldap directory
*/
public static String _ldapUserDirectoryUsersBaseDN;

/**
*  Standard authentication.
*/
public static transient int AUTHENTICATION_STANDARD = 0;

/**
*  LDAP authentication.
*/
public static transient int AUTHENTICATION_LDAP     = 1;

/**
*  The default is standard authentication.
*/
public static transient int AUTHENTICATION_DEFAULT  = AUTHENTICATION_STANDARD;



/**
*  Standard authentication.
*/
public static transient String AUTHENTICATION_STANDARD_STR  = "authentication.standard";

/**
*  LDAP authentication.
*/
public static transient String AUTHENTICATION_LDAP_STR  = "authentication.ldap";

/**
*  The ldap ip address key.
*/
public static transient String  LDAP_USER_DIRECTORY_IP_KEY   = "ldap.user.directory.ip";

/**
*  The ldap port key.
*/
public static transient String  LDAP_USER_DIRECTORY_PORT_KEY  = "ldap.user.directory.port";

/**
*  The user.authentication key.
*/
public static transient String  USER_AUTHENTICATION_KEY = "user.authentication";

/**
*  The ldap user directory users base dn.
*/
public static transient String  LDAP_USER_DIRECTORY_USERS_BASE_DN_KEY = "ldap.user.directory.usersBaseDN";

/**
*  The ldap user directory groups base dn.
*/
public static transient String  LDAP_USER_DIRECTORY_GROUPS_BASE_DN_KEY = "ldap.user.directory.groupsBaseDN";

/**
*  The ldap user directory user attribute.
*/
public static transient String  LDAP_USER_DIRECTORY_USER_ATTR_KEY   = "ldap.user.directory.userAttr";

/**
*  The ldap user directory group attribute.
*/
public static transient String  LDAP_USER_DIRECTORY_GROUP_ATTR_KEY = "ldap.user.directory.groupAttr";


	static
	{
	        System.out.println ( "Project static initializer: Checking for command line property of the form:\n" +
	                             "   -D" + USER_AUTHENTICATION_KEY + "=" + AUTHENTICATION_LDAP_STR + "\n" +
	                             "   -D" + USER_AUTHENTICATION_KEY + "=" + AUTHENTICATION_STANDARD_STR + "\n" +
	                             "   -D" + USER_AUTHENTICATION_KEY + "=" + AUTHENTICATION_STANDARD_STR + "," + AUTHENTICATION_LDAP_STR + "\n" +
	                             "   etc." ) ;

                String authenticationStr = System.getProperties().getProperty ( USER_AUTHENTICATION_KEY );
                System.out.println ( "System.getProperties().getProperty (\"" + USER_AUTHENTICATION_KEY + "\") returned " + authenticationStr );

                                 if ( authenticationStr != null && !authenticationStr.equals("") )
                                      {
                                      // Check for the AUTHENTICATION_STANDARD_STR
                                 	     if ( authenticationStr.indexOf ( AUTHENTICATION_STANDARD_STR )>=0 )
                                                  {
	                                              System.out.println ( "Static initializer setting " + USER_AUTHENTICATION_KEY + " to " + modeString(AUTHENTICATION_STANDARD) );
                                                  _bitset.set ( AUTHENTICATION_STANDARD );
                                                  }

                                      // Check for the AUTHENTICATION_LDAP_STR
                                 	     if ( authenticationStr.indexOf ( AUTHENTICATION_LDAP_STR )>=0 )
                                                  {
	                                              System.out.println ( "Static initializer setting " + USER_AUTHENTICATION_KEY + " to " + modeString(AUTHENTICATION_LDAP) );
                                                  _bitset.set ( AUTHENTICATION_LDAP );
                                                  }
                                      }

		// Take the ldap ip address from the properties settings
		 _ldapUserDirectoryIP          = System.getProperties().getProperty ( LDAP_USER_DIRECTORY_IP_KEY   );

		// Take the ldap port from the properties settings
		 _ldapUserDirectoryPortStr     = System.getProperties().getProperty ( LDAP_USER_DIRECTORY_PORT_KEY );

		// Take the ldap users base directory (dn) from the properties settings
		 _ldapUserDirectoryUsersBaseDN  = System.getProperties().getProperty ( LDAP_USER_DIRECTORY_USERS_BASE_DN_KEY );

		// Take the ldap groups base directory (dn) from the properties settings
		 _ldapUserDirectoryGroupsBaseDN = System.getProperties().getProperty ( LDAP_USER_DIRECTORY_GROUPS_BASE_DN_KEY );

		// Take the ldap user attribute (ex: uid) from the properties settings
		 _ldapUserDirectoryUserAttr    = System.getProperties().getProperty ( LDAP_USER_DIRECTORY_USER_ATTR_KEY   );

		// Take the ldap group attribute (ex: cn) from the properties settings
		 _ldapUserDirectoryGroupAttr   = System.getProperties().getProperty ( LDAP_USER_DIRECTORY_GROUP_ATTR_KEY );


                          if ( _bitset.cardinality() == 0 )
                               {
                               System.out.println ( "Since " + authenticationStr + " is not a valid value, " +
                                                    "we will set " + USER_AUTHENTICATION_KEY + " to the default value of " +
                                                    modeString(AUTHENTICATION_DEFAULT)
                                                  );
			                   _bitset.set ( AUTHENTICATION_DEFAULT );
                               }

               // Set up the ldap authenticator if needed
                  if ( modeSupported ( AUTHENTICATION_LDAP ) )
                       {
                              if ( _ldapUserDirectoryIP==null )
                                      System.out.println ( "Cannot start LDAP authentication because the field "+
                                                                LDAP_USER_DIRECTORY_IP_KEY+" was not specified." );
                         else if ( _ldapUserDirectoryPortStr==null )
                                      System.out.println ( "Cannot start LDAP authentication because the field "+
                                                                LDAP_USER_DIRECTORY_PORT_KEY+" was not specified." );
                         else if ( _ldapUserDirectoryUsersBaseDN==null )
                                      System.out.println ( "Cannot start LDAP authentication because the field "+
                                                                LDAP_USER_DIRECTORY_USERS_BASE_DN_KEY+" was not specified." );
                         else if ( _ldapUserDirectoryGroupsBaseDN==null )
                                      System.out.println ( "Cannot start LDAP authentication because the field "+
                                                                LDAP_USER_DIRECTORY_GROUPS_BASE_DN_KEY+" was not specified." );
                         else if ( _ldapUserDirectoryUserAttr==null )
                                      System.out.println ( "Cannot start LDAP authentication because the field "+
                                                                LDAP_USER_DIRECTORY_USER_ATTR_KEY+" was not specified." );
                         else if ( _ldapUserDirectoryGroupAttr==null )
                                      System.out.println ( "Cannot start LDAP authentication because the field "+
                                                                LDAP_USER_DIRECTORY_GROUP_ATTR_KEY+" was not specified." );
                         else if ( !isNumber ( _ldapUserDirectoryPortStr ) )
                                      System.out.println ( "Cannot start LDAP authentication because the field "+
                                                                LDAP_USER_DIRECTORY_PORT_KEY+" is not a valid number: " + _ldapUserDirectoryPortStr );
                         else    {
                                 // Parse the ldap port.
                                    _ldapUserDirectoryPort = new Integer ( _ldapUserDirectoryPortStr ).intValue();

                                    System.out.println( "The CmapServer will attempt to authenticate LDAP users at ip address " +
                                                        _ldapUserDirectoryIP + " on port " + _ldapUserDirectoryPort
                                                      );
                                        
                                        _ud = new LDAPUserDirectory(
	                                                                _ldapUserDirectoryIP,
	                                                                _ldapUserDirectoryPort,
	                                                                _ldapUserDirectoryUsersBaseDN,
	                                                                _ldapUserDirectoryGroupsBaseDN,
	                                                                2,
	                                                                _ldapUserDirectoryUserAttr,
	                                                                _ldapUserDirectoryGroupAttr 
                                                                   );

                                        _authenticators.addElement ( new LDAPAuthenticator (_ud) );
                                 }
                       }

               // Set up the standard authenticator.
                  if ( modeSupported ( AUTHENTICATION_STANDARD ) )
                       {
                       _authenticators.addElement ( new nlk.base.StandardAuthenticator()
                                                  );
                       }
	}


public static void init()
    {
    }

private static boolean isNumber ( String str )
    {
    try
        {
        Integer.parseInt ( str );
        return true;
        }
    catch ( NumberFormatException e )
        {
        return false;
        }
    }

/**
 *  Checks to see if a given AUTHENTICATION_ mode is the only AUTHENTICATION_ mode supported.
 *  @return  true if the given AUTHENTICATION_ mode is the only AUTHENTICATION_ mode supported.
 */
public static boolean onlyModeSupported ( int mode )
    {
    return (
            _bitset.cardinality() == 1
              &&
            modeSupported(mode)
           );
    }

public static boolean onlyModeSupported ( String str )
    {
    return (
            _bitset.cardinality() == 1
              &&
            modeSupported( getModesAsString(), str)
           );
    }

/**
 *  Checks to see if a given AUTHENTICATION_ mode is enabled.
 *  @return  true if the given AUTHENTICATION_ mode is enabled.
 */
public static boolean modeSupported ( int mode )
    {
    return _bitset.get ( mode );
    }

/**
 *  Checks to see if a given string of AUTHENTICATION_ modes contains a mode described by AUTHENTICATION_ modeStr.
 *  @return  true if a given string of AUTHENTICATION_ modes contains a mode described by AUTHENTICATION_ modeStr.
 */
public static boolean modeSupported ( String stringSet, String modeStr )
    {
    if (stringSet==null) throw new NullPointerException("stringSet");
    if (modeStr  ==null)  throw new NullPointerException("modeStr");

    if ( stringSet.indexOf ( modeStr ) >= 0 )
         {
         return true;
         }
    else return false;
    }

public static void includeMode ( int mode )
    {
    _bitset.set ( mode );
    }

/**
 *  Returns the string naming a given AUTHENTICATION_ mode.
 *  @return  the mode's string, or an empty string for an unknown mode.
 */
public static String modeString ( int mode )
    {
                  if ( mode==AUTHENTICATION_STANDARD )   return AUTHENTICATION_STANDARD_STR;
             else if ( mode==AUTHENTICATION_LDAP  )      return AUTHENTICATION_LDAP_STR;
             else    return "";
    }

/**
 *  Returns a string describing all supported AUTHENTICATION_ modes.
 *  @return  the supported mode strings, separated by commas.
 */
public static String getModesAsString ()
    {
    StringBuffer sb = new StringBuffer();

    if ( modeSupported(AUTHENTICATION_STANDARD) )
         {
              if ( sb.length() > 0 )  sb.append(",");
         sb.append ( AUTHENTICATION_STANDARD_STR );
         }

    if ( modeSupported(AUTHENTICATION_LDAP) )
         {
              if ( sb.length() > 0 )  sb.append(",");
         sb.append ( AUTHENTICATION_LDAP_STR   );
         }
    return sb.toString();
    }

public static Vector getEnabledAuthenticators() {
	return (Vector) _authenticators.clone();
}

public static java.security.Principal getPrincipal(String userId, String password, String domain)
	throws DirectoryXcp, PrincipalNotFoundXcp {
	
		if (_ud == null) 
			throw new DirectoryNotInitializedXcp ("LDAP directory API not initialized.");
		
		return _ud.getPrincipal(userId, password, domain);
	}

public static java.security.Principal authenticateUser(String userId, String password)
	throws DirectoryXcp {
	
		if (_ud == null) 
			throw new DirectoryNotInitializedXcp ("LDAP directory API not initialized.");
		
		return _ud.authenticateUser(userId, password);
	}

public static java.util.Enumeration getPrincipals(SearchFilter filter,
							    String groupResourceName, 
							    String userResourceName)
								throws DirectoryXcp{	
								
		if (_ud == null) 
			throw new DirectoryNotInitializedXcp ("LDAP directory API not initialized.");
									
		return _ud.getPrincipals(filter, groupResourceName, userResourceName);
	}	

/**
*  main
*/
public static void main ( String args[] )
    {
    }

}
