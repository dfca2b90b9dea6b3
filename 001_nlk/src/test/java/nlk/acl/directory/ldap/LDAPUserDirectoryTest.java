/*
 * Tests the LDAP-backed user directory against an in-memory directory on loopback. It covers login
 * with a directory password, finding users and groups from typed text, and an ACL entry for a
 * group applying to that group's nested members. startDirectory is public and static so that the
 * server test can reuse the same tree.
 */
package nlk.acl.directory.ldap;

import static org.junit.Assert.*;

import java.net.InetAddress;
import java.security.Principal;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import nlk.acl.directory.SearchFilter;
import nlk.base.ProjectACL;
import nlk.base.ProjectAclInfo;

public class LDAPUserDirectoryTest
{
    static InMemoryDirectoryServer server;
    static LDAPUserDirectory directory;

    /** A directory on loopback: alice in staff, staff in everyone, bob in no group. */
    public static InMemoryDirectoryServer startDirectory() throws Exception
    {
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=org");
        // Port 0 takes a free port, which callers read back with getListenPort.
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getLoopbackAddress(), 0, null));
        InMemoryDirectoryServer ds = new InMemoryDirectoryServer(config);
        // Parents are added before their children because an LDAP entry can only be added below an
        // entry that already exists.
        ds.add("dn: dc=example,dc=org", "objectClass: domain", "dc: example");
        ds.add("dn: ou=people,dc=example,dc=org", "objectClass: organizationalUnit", "ou: people");
        ds.add("dn: ou=groups,dc=example,dc=org", "objectClass: organizationalUnit", "ou: groups");
        ds.add("dn: uid=alice,ou=people,dc=example,dc=org", "objectClass: inetOrgPerson", "uid: alice",
               "cn: Alice Smith", "sn: Smith", "userPassword: secret");
        ds.add("dn: uid=bob,ou=people,dc=example,dc=org", "objectClass: inetOrgPerson", "uid: bob",
               "cn: Bob Jones", "sn: Jones", "userPassword: pw");
        ds.add("dn: cn=staff,ou=groups,dc=example,dc=org", "objectClass: groupOfNames", "cn: staff",
               "member: uid=alice,ou=people,dc=example,dc=org");
        // everyone lists staff, not alice, so alice is in everyone only through nesting.
        ds.add("dn: cn=everyone,ou=groups,dc=example,dc=org", "objectClass: groupOfNames", "cn: everyone",
               "member: cn=staff,ou=groups,dc=example,dc=org");
        ds.startListening();
        return ds;
    }

    @BeforeClass
    public static void start() throws Exception
    {
        server = startDirectory();
        directory = new LDAPUserDirectory("127.0.0.1", server.getListenPort(), "ou=people,dc=example,dc=org",
                                          "ou=groups,dc=example,dc=org", 2, "uid", "cn");
    }

    @AfterClass
    public static void stop()
    {
        server.shutDown(true);
    }

    static List find(String text) throws Exception
    {
        SearchFilter f = new SearchFilter();
        f.put("userId", text);
        return Collections.list(directory.getPrincipals(f, null, null));
    }

    @Test
    public void usersLogInWithTheirDirectoryPassword() throws Exception
    {
        LDAPPrincipal alice = (LDAPPrincipal) directory.authenticateUser("alice", "secret");
        // The principal's name is the full DN, while the friendly name is the cn attribute.
        assertEquals("uid=alice,ou=people,dc=example,dc=org", alice.getName());
        assertEquals("Alice Smith", alice.getUserFriendlyName());
        assertNull(directory.authenticateUser("alice", "wrong"));
        // An empty password gives null, the same as a wrong one.
        assertNull(directory.authenticateUser("alice", ""));
        assertNull(directory.authenticateUser("nobody", "secret"));
    }

    @Test
    public void typedNamesFindUsersAndGroups() throws Exception
    {
        List users = find("alice");
        assertEquals(1, users.size());
        assertEquals("Alice Smith", ((LDAPPrincipal) users.get(0)).getUserFriendlyName());
        assertFalse(users.get(0) instanceof LDAPGroup);
        List groups = find("staff");
        assertEquals(1, groups.size());
        assertTrue(groups.get(0) instanceof LDAPGroup);
        // Empty text matches all four users and groups: alice, bob, staff and everyone.
        assertEquals(4, find("").size());
        // A full group DN is also accepted as search text.
        assertTrue(find("cn=everyone,ou=groups,dc=example,dc=org").get(0) instanceof LDAPGroup);
        assertEquals(0, find("zed").size());
    }

    @Test
    public void aGroupEntryGivesItsMembersAndTheirSubgroupsPermissions() throws Exception
    {
        // An ACL starting from the default root entries, with an added entry giving the group
        // everyone add_folder.
        ProjectAclInfo pai = ProjectAclInfo.createDefaultRootProjectAclInfo("admin", "secret");
        Vector perms = new Vector();
        perms.add("add_folder");
        pai.addEntry((Principal) find("everyone").get(0), perms);
        ProjectACL acl = pai.toProjectACL();
        Principal alice = directory.authenticateUser("alice", "secret");
        // alice reaches everyone through staff. The replaceAll removes the list's brackets, so the
        // string equals "add_folder" only if that is her sole permission.
        assertEquals("add_folder", Collections.list(acl.getPermissions(alice)).toString().replaceAll("[\\[\\]]", ""));
        // bob belongs to no group, so he gets no permissions at all.
        assertFalse(acl.getPermissions(directory.authenticateUser("bob", "pw")).hasMoreElements());
    }
}
