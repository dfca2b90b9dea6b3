package nlk.acl.directory.ldap;

import java.security.Principal;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.naming.AuthenticationException;
import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.LdapName;

import nlk.acl.directory.DirectoryXcp;
import nlk.acl.directory.PrincipalNotFoundXcp;
import nlk.acl.directory.SearchFilter;
import nlk.acl.directory.UserDirectory;

/**
 * Users and groups of an LDAP directory. Users are the entries under the users base DN, named by
 * the user attribute (e.g. uid) and logging in with their userPassword; groups are the entries
 * under the groups base DN, named by the group attribute (e.g. cn), listing their members' DNs in
 * member or uniqueMember. The directory is searched anonymously; a user's groups are read with
 * his own login.
 */
public class LDAPUserDirectory implements UserDirectory
{
    private String _url;
    private String _usersBaseDN;
    private String _groupsBaseDN;
    private int _searchScope;
    private String _userAttr;
    private String _groupAttr;

    /**
     * @param searchScope how deep below the base DNs to search, a SearchControls scope
     *                    (2 = SearchControls.SUBTREE_SCOPE).
     */
    public LDAPUserDirectory(String host, int port, String usersBaseDN, String groupsBaseDN,
                             int searchScope, String userAttr, String groupAttr)
    {
        _url = "ldap://" + host + ":" + port;
        _usersBaseDN = usersBaseDN;
        _groupsBaseDN = groupsBaseDN;
        _searchScope = searchScope;
        _userAttr = userAttr;
        _groupAttr = groupAttr;
    }

    /**
     * Logs the user in with his password.
     * @return the user, knowing his groups, or null if the user is unknown or the password wrong.
     */
    public Principal authenticateUser(String userName, String password) throws DirectoryXcp
    {
        if (userName == null || password == null || password.length() == 0) return null;
        DirContext ctx = null;
        try {
            SearchResult user = findUser(userName);
            if (user == null) return null;
            String dn = user.getNameInNamespace();
            try {
                ctx = connect(dn, password);
            } catch (NamingException e) {
                // A wrong password; a context factory installed for LDAP over SSL reports it as
                // the root cause.
                if (e instanceof AuthenticationException || e.getRootCause() instanceof AuthenticationException) return null;
                throw e;
            }
            LDAPPrincipal p = new LDAPPrincipal(dn, friendlyName(user.getAttributes(), _userAttr));
            p.setGroupNames(findGroupsOf(ctx, dn));
            return p;
        } catch (NamingException e) {
            throw new DirectoryXcp("LDAP directory " + _url + ": " + e, e);
        } finally {
            close(ctx);
        }
    }

    /**
     * The user with this id and password; the domain is not used, the directory has one.
     */
    public Principal getPrincipal(String userId, String password, String domain)
        throws DirectoryXcp, PrincipalNotFoundXcp
    {
        Principal p = authenticateUser(userId, password);
        if (p == null) throw new PrincipalNotFoundXcp(userId);
        return p;
    }

    /**
     * Finds the users and groups whose name, or common name, contains the filter's "userId"
     * text, or the entry whose distinguished name it is.
     * @param groupResourceName the base DN of the groups to search, null for the groups base DN.
     * @param userResourceName the base DN of the users to search, null for the users base DN.
     * @return an Enumeration of LDAPPrincipal (users) and LDAPGroup (groups).
     */
    public Enumeration getPrincipals(SearchFilter filter, String groupResourceName, String userResourceName)
        throws DirectoryXcp
    {
        String text = (String) filter.get("userId");
        if (text == null) text = "";
        String groupsBase = groupResourceName != null ? groupResourceName : _groupsBaseDN;
        String usersBase = userResourceName != null ? userResourceName : _usersBaseDN;
        Vector result = new Vector();
        DirContext ctx = null;
        try {
            ctx = connect(null, null);
            if (text.indexOf('=') > 0) {
                // A distinguished name: the entry itself, a group if it lies below the groups.
                LdapName name = new LdapName(text);
                boolean isGroup = name.startsWith(new LdapName(groupsBase));
                SearchControls one = new SearchControls(SearchControls.OBJECT_SCOPE, 0, 0, null, false, false);
                NamingEnumeration e = ctx.search(text, "(objectClass=*)", one);
                while (e.hasMore()) result.addElement(toPrincipal((SearchResult) e.next(), isGroup));
            } else {
                search(ctx, usersBase, _userAttr, text, false, result);
                search(ctx, groupsBase, _groupAttr, text, true, result);
            }
        } catch (javax.naming.NameNotFoundException e) {
            // no such entry: nothing found
        } catch (NamingException e) {
            throw new DirectoryXcp("LDAP directory " + _url + ": " + e, e);
        } finally {
            close(ctx);
        }
        return result.elements();
    }

    private void search(DirContext ctx, String base, String attr, String text, boolean groups, Vector result)
        throws NamingException
    {
        String filter = text.length() == 0 ? "(" + attr + "=*)" : "(|(" + attr + "=*{0}*)(cn=*{0}*))";
        NamingEnumeration e = ctx.search(base, filter, new Object[] { text }, controls());
        while (e.hasMore()) result.addElement(toPrincipal((SearchResult) e.next(), groups));
    }

    private LDAPPrincipal toPrincipal(SearchResult entry, boolean isGroup) throws NamingException
    {
        String dn = entry.getNameInNamespace();
        if (isGroup) return new LDAPGroup(dn, friendlyName(entry.getAttributes(), _groupAttr));
        return new LDAPPrincipal(dn, friendlyName(entry.getAttributes(), _userAttr));
    }

    private SearchResult findUser(String userName) throws NamingException
    {
        DirContext ctx = connect(null, null);
        try {
            NamingEnumeration e = ctx.search(_usersBaseDN, "(" + _userAttr + "={0})", new Object[] { userName }, controls());
            return e.hasMore() ? (SearchResult) e.next() : null;
        } finally {
            close(ctx);
        }
    }

    /** The DNs of the groups that list the user, or a group that lists him, as a member. */
    private Vector findGroupsOf(DirContext ctx, String dn) throws NamingException
    {
        Vector groups = new Vector();
        Vector members = new Vector();
        members.addElement(dn);
        for (int i = 0; i < members.size(); i++) {
            NamingEnumeration e = ctx.search(_groupsBaseDN, "(|(member={0})(uniqueMember={0}))",
                                             new Object[] { members.elementAt(i) }, controls());
            while (e.hasMore()) {
                String group = ((SearchResult) e.next()).getNameInNamespace();
                if (!groups.contains(group)) {
                    groups.addElement(group);
                    members.addElement(group);
                }
            }
        }
        return groups;
    }

    private SearchControls controls()
    {
        return new SearchControls(_searchScope, 0, 0, new String[] { "cn", _userAttr, _groupAttr }, false, false);
    }

    /** The common name of the entry, else the value of its naming attribute. */
    private static String friendlyName(Attributes attrs, String namingAttr) throws NamingException
    {
        Attribute a = attrs.get("cn");
        if (a == null) a = attrs.get(namingAttr);
        return a == null ? "" : String.valueOf(a.get());
    }

    /** Binds as the given DN, or anonymously when dn is null. */
    private DirContext connect(String dn, String password) throws NamingException
    {
        Hashtable env = new Hashtable();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        env.put(Context.PROVIDER_URL, _url);
        env.put("com.sun.jndi.ldap.connect.timeout", "10000");
        env.put("com.sun.jndi.ldap.read.timeout", "30000");
        if (dn != null) {
            env.put(Context.SECURITY_AUTHENTICATION, "simple");
            env.put(Context.SECURITY_PRINCIPAL, dn);
            env.put(Context.SECURITY_CREDENTIALS, password);
        }
        return new InitialDirContext(env);
    }

    private static void close(DirContext ctx)
    {
        try {
            if (ctx != null) ctx.close();
        } catch (NamingException e) {
            // already closed
        }
    }
}
