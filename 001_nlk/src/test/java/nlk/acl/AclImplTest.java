/*
 * Tests an access control list built on the java.security.acl interfaces. It checks how a
 * principal's permissions are combined from its groups' entries and its own entries, and that only
 * owners may add or remove entries. ListGroup supplies groups that can hold other groups. entry()
 * builds one entry for a principal. names() and set() turn enumerations into unordered sets of
 * strings, so each assertion ignores order and repeats.
 */
package nlk.acl;

import static org.junit.Assert.*;

import java.security.Principal;
import java.security.acl.AclEntry;
import java.security.acl.Group;
import java.security.acl.NotOwnerException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import org.junit.Test;

public class AclImplTest
{
    /** A group that lists its members. */
    static class ListGroup extends PrincipalImpl implements Group
    {
        Vector members = new Vector();
        ListGroup(String name, Principal... ps) { super(name); for (Principal p : ps) members.add(p); }
        public boolean isMember(Principal p) { return members.contains(p); }
        public boolean addMember(Principal p) { return members.add(p); }
        public boolean removeMember(Principal p) { return members.remove(p); }
        public Enumeration members() { return members.elements(); }
    }

    /**
     * Builds one entry for p. When negative is true, the entry's permissions are denials rather
     * than grants.
     */
    static AclEntryImpl entry(Principal p, boolean negative, String... perms)
    {
        AclEntryImpl e = new AclEntryImpl();
        e.setPrincipal(p);
        if (negative) e.setNegativePermissions();
        for (String s : perms) e.addPermission(new PermissionImpl(s));
        return e;
    }

    /**
     * Compares objects by their toString text, so permissions and principals match by name.
     * Duplicates collapse into one element.
     */
    static Set<String> names(Enumeration e)
    {
        Set<String> s = new HashSet<>();
        for (Object o : Collections.list(e)) s.add(o.toString());
        return s;
    }

    static Set<String> set(String... s)
    {
        return new HashSet<>(java.util.Arrays.asList(s));
    }

    @Test
    public void groupsThenOwnPositiveThenOwnNegativeEntries() throws Exception
    {
        PrincipalImpl owner = new PrincipalImpl("owner");
        PrincipalImpl user = new PrincipalImpl("u");
        ListGroup inner = new ListGroup("inner", user);
        ListGroup outer = new ListGroup("outer", inner);
        ListGroup deny = new ListGroup("deny", user);
        AclImpl acl = new AclImpl(owner);
        acl.addEntry(owner, entry(inner, false, "read"));
        acl.addEntry(owner, entry(outer, false, "annotate", "write"));
        acl.addEntry(owner, entry(deny, true, "annotate"));
        acl.addEntry(owner, entry(user, false, "add_folder"));
        acl.addEntry(owner, entry(user, true, "write"));

        // u is listed only in inner and deny, yet outer is expected too, because outer holds
        // inner.
        assertEquals(set("inner", "outer", "deny"), names(acl.getAcquiredGroup(user).elements()));
        // u is in outer through inner, both named in the ACL; outer's annotate is washed out by deny's; u's own add_folder is added and its own
        // negative write removed.
        assertEquals(set("read", "add_folder"), names(acl.getPermissions(user)));
        assertTrue(acl.checkPermission(user, new PermissionImpl("read")));
        assertFalse(acl.checkPermission(user, new PermissionImpl("write")));
        // The owner is expected to get admin even though no entry names it.
        assertEquals(set("admin"), names(acl.getPermissions(owner)));
        // A principal with no entry and no group gets an empty enumeration rather than null.
        assertEquals(set(), names(acl.getPermissions(new PrincipalImpl("nobody"))));
    }

    @Test
    public void onlyOwnersEditTheAcl() throws Exception
    {
        PrincipalImpl owner = new PrincipalImpl("owner");
        PrincipalImpl other = new PrincipalImpl("other");
        AclImpl acl = new AclImpl(owner);
        AclEntry e = entry(other, false, "read");
        try {
            acl.addEntry(other, e);
            fail("a non-owner added an entry");
        } catch (NotOwnerException expected) {
        }
        assertTrue(acl.addEntry(owner, e));
        // A second positive entry for a principal that already has one is refused and returns
        // false.
        assertFalse(acl.addEntry(owner, entry(other, false, "admin")));
        try {
            acl.removeEntry(other, e);
            fail("a non-owner removed an entry");
        } catch (NotOwnerException expected) {
        }
        // other becomes an owner so that it can remove the entry. As the next assertion shows,
        // this gives other no permission.
        assertTrue(acl.addOwner(owner, other));
        assertTrue(acl.removeEntry(other, e));
        assertEquals(set(), names(acl.getPermissions(other)));
    }
}
