/*
 * Tests ProjectAclInfo by building account lists, turning them into a ProjectACL and asking which
 * permissions each account/password pair gets. The helpers perms, set and vector let the tests
 * compare granted permissions as unordered sets and entry permissions as ordered Vectors. The
 * cases cover the default root list, the string form and Java serialization read back unchanged,
 * and a client copy with cleansed passwords merged back into the server copy. They also cover
 * output printed by main, a root account named guest, and an entry left without a password.
 */
package nlk.base;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import org.junit.Test;

public class ProjectAclInfoTest
{
    /**
     * The toString of every permission the ACL grants the principal goes into a set, so order is
     * ignored and an empty set means nothing is granted.
     */
    static Set<String> perms(ProjectACL acl, String account, String password)
    {
        Set<String> s = new HashSet<>();
        for (Object o : Collections.list(acl.getPermissions(new AcctPwdPrincipal(account, password)))) s.add(o.toString());
        return s;
    }

    static Set<String> set(String... s)
    {
        return new HashSet<>(Arrays.asList(s));
    }

    /**
     * A raw Vector matches what getPermissionsForEntry returns; Vector.equals compares element by
     * element in order, so ("read", "annotate") differs from ("annotate", "read").
     */
    static Vector vector(String... s)
    {
        return new Vector(Arrays.asList(s));
    }

    @Test
    public void defaultRootAclGivesAccountsTheirPermissionsWithTheirOwnPassword()
    {
        ProjectAclInfo root = ProjectAclInfo.createDefaultRootProjectAclInfo("Admin", "secret");
        // The account is given as "Admin" but the string form holds it in lower case; the string
        // ends in "/false", and the ACL checked next does not inherit from its parent.
        assertTrue(root.toString(), root.toString().contains("admin:secret") && root.toString().endsWith("/false"));
        ProjectACL acl = root.toProjectACL();
        assertFalse(acl.getInheritFromParentACL());
        assertEquals(set("admin"), perms(acl, "admin", "secret"));
        // Account names match regardless of case, but the password must match exactly: "WRONG"
        // yields an empty set.
        assertEquals(set("admin"), perms(acl, "ADMIN", "secret"));
        assertEquals(set(), perms(acl, "admin", "WRONG"));
        // Besides the root account, the default root list grants guest/guest read and add_folder,
        // and unknown accounts get nothing.
        assertEquals(set("read", "add_folder"), perms(acl, "guest", "guest"));
        assertEquals(set(), perms(acl, "nobody", "x"));
        // The derived list for argument 2 inherits from its parent, the one for argument 1 gives
        // guest only read, and a plain default list gives guest admin.
        assertTrue(root.getDefaultProjectAclInfo(2).toProjectACL().getInheritFromParentACL());
        assertEquals(vector("read"), root.getDefaultProjectAclInfo(1).getPermissionsForEntry("guest"));
        assertEquals(vector("admin"), ProjectAclInfo.createDefaultProjectAclInfo().getPermissionsForEntry("guest"));
    }

    @Test
    public void stringFormRoundTrips()
    {
        // Built from account, password, permission names and a false flag; parsing its toString
        // must give both the same string and an equal object.
        ProjectAclInfo pai = new ProjectAclInfo("alice", "secret", vector("read", "annotate"), false);
        pai.addEntry("Bob", "pw", vector("admin"));
        ProjectAclInfo back = new ProjectAclInfo(pai.toString());
        assertEquals(pai.toString(), back.toString());
        assertEquals(pai, back);
        // addEntry rejects a permission name it does not know and an empty list, both with
        // IllegalArgumentException.
        try {
            pai.addEntry("carol", "c", vector("fly"));
            fail("an unknown permission was accepted");
        } catch (IllegalArgumentException expected) {
        }
        try {
            pai.addEntry("carol", "c", vector());
            fail("an empty permission list was accepted");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void clientEditsMergeBackKeepingPasswordsTheClientNeverSaw()
    {
        ProjectAclInfo server = ProjectAclInfo.createDefaultRootProjectAclInfo("bob", "pw");
        server.addEntry("alice", "secret", vector("read"));
        // The account manager table maps a colon-joined key to an ExtVector; the clone must carry
        // an equal table.
        server.getAccountManagerInfoTable().put("alice:Alice:alice@example.org", new ExtVector(vector("alice")));
        ProjectAclInfo client = (ProjectAclInfo) server.clone();
        assertEquals("the copy keeps the account managers", server.getAccountManagerInfoTable(), client.getAccountManagerInfoTable());
        // cleansePasswords blanks alice's password to "" but leaves guest's password "guest" in
        // place.
        client.cleansePasswords();
        assertEquals("", client.getPasswordForEntry("alice"));
        assertEquals("guest", client.getPasswordForEntry("guest"));

        client.addEntry("carol", "c4rol", vector("add_folder"));
        client.setPermissionsForEntry("alice", vector("read", "annotate"));
        client.removeEntry("guest");
        // After the merge, alice keeps the server-side password the client never held, while her
        // permissions, the new carol entry and the removal of guest all come from the client.
        server.mergeAccountsAndPermissions(client, 3);

        assertEquals("secret", server.getPasswordForEntry("alice"));
        assertEquals("pw", server.getPasswordForEntry("bob"));
        assertEquals(vector("read", "annotate"), server.getPermissionsForEntry("alice"));
        assertNull(server.getPermissionsForEntry("guest"));
        ProjectACL acl = server.toProjectACL();
        assertEquals(set("add_folder"), perms(acl, "carol", "c4rol"));
        assertEquals(set(), perms(acl, "guest", "guest"));
    }

    @Test
    public void storedAndReadBackUnchanged() throws Exception
    {
        ProjectAclInfo pai = ProjectAclInfo.createDefaultRootProjectAclInfo("bob", "pw");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Round trip through standard Java serialization; the password and the derived default
        // list must survive it.
        new ObjectOutputStream(bytes).writeObject(pai);
        ProjectAclInfo back = (ProjectAclInfo) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals(pai, back);
        assertEquals("pw", back.getPasswordForEntry("bob"));
        assertEquals(set("read"), perms(back.getDefaultProjectAclInfo(1).toProjectACL(), "guest", "guest"));
    }

    @Test
    public void mainComparesAClone()
    {
        // main prints to System.out, so output is captured in a buffer and the old stream restored
        // in finally, even if main throws.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            ProjectAclInfo.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        // Both comparison lines main prints must appear: one reporting equal, one reporting not
        // equal.
        assertTrue(printed.toString(), printed.toString().contains("pai2 = pai? true"));
        assertTrue(printed.toString(), printed.toString().contains("now equal? false"));
    }

    @Test
    public void aRootAccountNamedGuestKeepsItsPasswordAndAdmin()
    {
        // The root entry named guest takes the place of the default guest/guest entry: its own
        // password gets admin and "guest" gets nothing.
        ProjectACL acl = ProjectAclInfo.createDefaultRootProjectAclInfo("guest", "pw").toProjectACL();
        assertEquals(set("admin"), perms(acl, "guest", "pw"));
        assertEquals(set(), perms(acl, "guest", "guest"));
    }

    @Test
    public void anAclWithoutUsableEntriesGrantsNothing()
    {
        ProjectAclInfo pai = new ProjectAclInfo();
        // A list built empty has no guest entry, and an entry without a password grants nothing
        // even with admin listed.
        pai.setPermissionsForEntry("carol", vector("admin"));   // no password, as a merge may leave it
        assertEquals(set(), perms(pai.toProjectACL(), "carol", "c"));
        assertEquals(set(), perms(pai.toProjectACL(), "guest", "guest"));
    }
}
