package nlk.acl.directory.ldap;

import java.util.Vector;

import nlk.acl.PrincipalImpl;
import nlk.exception.EssentialFieldMissingXcp;
import nlk.exception.IncompatibleVersionXcp;
import nlk.exception.VersionMismatchXcp;

/**
 * A user of an LDAP directory. Its name is the entry's distinguished name; its friendly name is
 * what people see (the common name). A user who has just logged in also knows the groups he is
 * a member of, directly or through other groups.
 */
public class LDAPPrincipal extends PrincipalImpl
{
    private transient String _friendlyName;
    private transient Vector _groupNames = new Vector();

    private static final String FRIENDLY_NAME_KEY = "_friendlyName";
    static final long serialVersionUID = -7785431128404719447L;

    public LDAPPrincipal(String dn, String friendlyName)
    {
        super(dn);
        _friendlyName = friendlyName;
    }

    public String getUserFriendlyName()
    {
        return _friendlyName;
    }

    /** Records the distinguished names of the groups this user is a member of. */
    void setGroupNames(Vector groupNames)
    {
        _groupNames = groupNames;
    }

    boolean isInGroup(String groupDN)
    {
        for (int i = 0; _groupNames != null && i < _groupNames.size(); i++)
        {
            if (((String) _groupNames.elementAt(i)).equalsIgnoreCase(groupDN)) return true;
        }
        return false;
    }

    public void updateTransients() throws IncompatibleVersionXcp, EssentialFieldMissingXcp, VersionMismatchXcp
    {
        super.updateTransients();
        try {
            _friendlyName = (String) get(FRIENDLY_NAME_KEY);
        } catch (ClassCastException e) {
            throw new IncompatibleVersionXcp();
        }
        if (_friendlyName == null) throw new EssentialFieldMissingXcp(FRIENDLY_NAME_KEY);
    }

    public void updateHashtable()
    {
        super.updateHashtable();
        put(FRIENDLY_NAME_KEY, _friendlyName);
    }
}
