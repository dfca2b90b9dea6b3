package nlk.acl.directory.ldap;

import java.security.Principal;
import java.security.acl.Group;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A group of an LDAP directory. Its members are the users who logged in through the directory
 * and were found in it; members are kept by the directory, not added here.
 */
public class LDAPGroup extends LDAPPrincipal implements Group
{
    static final long serialVersionUID = 2803512467013348912L;

    public LDAPGroup(String dn, String friendlyName)
    {
        super(dn, friendlyName);
    }

    public boolean isMember(Principal member)
    {
        return (member instanceof LDAPPrincipal) && ((LDAPPrincipal) member).isInGroup(getName());
    }

    public boolean addMember(Principal user)
    {
        return false;
    }

    public boolean removeMember(Principal user)
    {
        return false;
    }

    public Enumeration members()
    {
        return new Vector().elements();
    }
}
