package nlk.base;

import java.security.Principal;
import java.security.acl.AclEntry;
import java.util.Enumeration;
import java.util.Vector;

import nlk.acl.AclImpl;
import nlk.acl.PrincipalImpl;
import nlk.exception.EssentialFieldMissingXcp;
import nlk.exception.IncompatibleVersionXcp;
import nlk.exception.VersionMismatchXcp;

/**
 * The ACL of a folder, as the server checks it: an AclImpl that also says whether the folder
 * inherits the permissions of its parent, and that gives an account's permissions only to the
 * account with its own password.
 */
public class ProjectACL extends AclImpl
{
    private transient boolean _inheritFromParentACL = true;
    private static final String INHERIT_KEY = "_inheritFromParentACL";
    private static final int TRANSIENT_VARIABLE_COUNT = 1;
    static final long serialVersionUID = 4483164963451924387L;

    public ProjectACL(PrincipalImpl owner)
    {
        super(owner, TRANSIENT_VARIABLE_COUNT);
    }

    public void setInheritFromParentACL(boolean inherit)
    {
        _inheritFromParentACL = inherit;
        setModified();
    }

    public boolean getInheritFromParentACL()
    {
        return _inheritFromParentACL;
    }

    /**
     * Account names are kept in lower case. An account whose entry holds another password than
     * the one given gets no permissions.
     */
    public Enumeration getPermissions(Principal principal)
    {
        if (principal instanceof AcctPwdPrincipal)
        {
            AcctPwdPrincipal account = (AcctPwdPrincipal) principal;
            principal = new AcctPwdPrincipal(account.getName().toLowerCase(), account.getPassword());
            for (Enumeration e = entries(); e.hasMoreElements();)
            {
                Principal entryPrincipal = ((AclEntry) e.nextElement()).getPrincipal();
                if (entryPrincipal instanceof AcctPwdPrincipal && entryPrincipal.getName().equals(principal.getName())
                    && !entryPrincipal.equals(principal))
                {
                    return new Vector().elements();
                }
            }
        }
        return super.getPermissions(principal);
    }

    public void updateTransients()
        throws IncompatibleVersionXcp, EssentialFieldMissingXcp, VersionMismatchXcp
    {
        super.updateTransients();
        try {
            Boolean inherit = (Boolean) get(INHERIT_KEY);
            if (inherit == null) throw new EssentialFieldMissingXcp(INHERIT_KEY);
            _inheritFromParentACL = inherit.booleanValue();
        } catch (ClassCastException x) {
            throw new IncompatibleVersionXcp();
        }
    }

    public void updateHashtable()
    {
        super.updateHashtable();
        put(INHERIT_KEY, Boolean.valueOf(_inheritFromParentACL));
    }
}
