/*
 * Runs a map server on loopback against an in-memory LDAP directory, with a fresh configuration
 * folder, and calls it through the client's remote calls. start() sets the static fields once and
 * both tests share them. Folders made by one test therefore stay on the server for the other.
 * profile holds the client's accounts for this server. The tests switch users by adding a name
 * with a new password, and later add the same name with a wrong password so that the account stops
 * matching.
 */
package nlk.acl;

import static org.junit.Assert.*;

import edu.uwf.net.HostConnectionInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;

import nlk.acl.directory.SearchFilter;
import nlk.acl.directory.ldap.LDAPUserDirectoryTest;
import nlk.acl.xml.XmlProfileHelper;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ProjectAclInfo;
import nlk.base.ResourceInfo;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.exception.resio.ResioXcp;
import nlk.resio.CMapServerSettings;
import nlk.resio.PrivServer;
import nlk.resio.ResourceServiceComm;
import nlk.serverManager.CmapPingClient;
import nlk.serverManager.ServerEntry;
import nlk.serverManager.ServerListManager;
import nlk.serverManager.SourceInfo;
import nlk.util.ServerList;

/**
 * A map server on loopback with standard and LDAP authentication set in its serverconfig.txt,
 * reached as a client reaches it. Its root folder's administrator is ben/pw. Runs in a JVM of its own (the authentication
 * modes are read once per JVM).
 */
public class NewCmapACLManagerTest
{
    static InMemoryDirectoryServer directory;
    static PrivServer server;
    static ObjectId serverId, root;
    static XmlProfileHelper profile;

    @BeforeClass
    public static void start() throws Exception
    {
        directory = LDAPUserDirectoryTest.startDirectory();
        // The folder is made under target because the settings file is later named by the relative
        // path "target/<name>". That path only resolves when the working directory is the project
        // root and target exists.
        File dir = Files.createTempDirectory(new File("target").toPath(), "place").toFile();
        // The LDAP base DNs and the uid/cn attributes match the tree built by
        // LDAPUserDirectoryTest.startDirectory. The trailing empty string ends the file with a
        // newline.
        Files.writeString(new File(dir, "serverconfig.txt").toPath(), String.join("\n",
            "user.authentication=authentication.standard,authentication.ldap",
            "ldap.user.directory.ip=127.0.0.1", "ldap.user.directory.port=" + directory.getListenPort(),
            "ldap.user.directory.usersBaseDN=ou=people,dc=example,dc=org",
            "ldap.user.directory.groupsBaseDN=ou=groups,dc=example,dc=org",
            "ldap.user.directory.userAttr=uid", "ldap.user.directory.groupAttr=cn", ""));
        CMapServerSettings settings = new CMapServerSettings("target/" + dir.getName() + "/serverconfig.txt");
        settings.putTransient("server.rootfolder", new File(dir, "cmaps").getPath());
        // Port 0 lets the system pick a free port; the chosen port is read back from
        // getServiceHost() below.
        settings.put("server.port", "0");
        settings.put("server.bind.address", "127.0.0.1");
        settings.put("server.ip.address", "127.0.0.1");
        settings.put("webserver.port", "8001");
        settings.put("root.folder.account", "ben");
        settings.put("root.folder.password", "pw");
        server = new PrivServer(settings, dir.getPath(), true);
        server.startServices();
        HostConnectionInfo hci = new HostConnectionInfo("127.0.0.1", server.getServiceHost().getPort(), 8001, "normal");
        // The ping answer is a Vector whose first element describes this server. Its id becomes
        // serverId for every later call.
        ServerInfo si = (ServerInfo) ((Vector) CmapPingClient.sendPing("cmapV3", hci, 5000)).get(0);
        // The server must be in the client's shared server list before any ResourceServiceComm
        // call that names serverId.
        ServerListManager slm = new ServerListManager(null);
        slm.addServerEntry(new ServerEntry(si, new SourceInfo()));
        ServerList.getServerList().setServerListManager(slm);
        serverId = new ObjectId(si.getServerId());
        root = ResourceServiceComm.getRootFolderId(serverId);
        profile = XmlProfileHelper.getXmlProfileHelper(dir.getPath());
    }

    @AfterClass
    public static void stop()
    {
        server.stopServices();
        directory.shutDown(true);
    }

    static Vector perms(String... p)
    {
        return new Vector(Arrays.asList(p));
    }

    static ResourceInfo folder(String name) throws Exception
    {
        return new ResourceInfo(name, "", "", "", new MIMEType("x-nlk-project", "x-nlk-folder"));
    }

    /**
     * Requires NO_VALID_ACCOUNT specifically; any other failure code fails the test.
     */
    static void refused(ObjectId folderId)
    {
        try {
            ResourceServiceComm.getFolderTOC(serverId, folderId);
            fail("read without a valid account");
        } catch (ResioXcp e) {
            assertEquals(ResioXcp.NO_VALID_ACCOUNT, e.getCode());
        }
    }

    @Test
    public void foldersAreReadWrittenAndAdministeredOnlyWithTheAccountsTheirAclsGive() throws Exception
    {
        assertNotNull("guest reads the root", ResourceServiceComm.getFolderTOC(serverId, root));
        // Acts as the root folder's administrator so the root ACL can be changed and Private
        // created under it.
        profile.addPrincipal(serverId, "ben", "pw");
        ProjectAclInfo rootAcl = ResourceServiceComm.getProjectAclInfo(serverId, root);
        rootAcl.setPermissionsForEntry("guest", perms("read"));
        ResourceServiceComm.setProjectAclInfo(serverId, root, rootAcl);
        ObjectId priv = ResourceServiceComm.createFolder(serverId, root, folder("Private")).getResourceId();

        // ben, the folder's creator, gives ann read and takes guest's away.
        ProjectAclInfo pai = ResourceServiceComm.getProjectAclInfo(serverId, priv);
        // The creator's entry on the new folder has an empty password rather than ben's.
        assertEquals("", pai.getPasswordForEntry("ben"));
        pai.addEntry("ann", "secret", perms("read"));
        pai.removeEntry("guest");
        ResourceServiceComm.setProjectAclInfo(serverId, priv, pai);
        // With ben's password now wrong and guest's entry gone, no account in the profile matches
        // Private's ACL.
        profile.addPrincipal(serverId, "ben", "wrong");
        refused(priv);
        try {
            // Reading the ACL needs an administrator account, so the same code comes back.
            ResourceServiceComm.getProjectAclInfo(serverId, priv);
            fail("a non-administrator read the ACL");
        } catch (ResioXcp e) {
            assertEquals(ResioXcp.NO_VALID_ACCOUNT, e.getCode());
        }

        profile.addPrincipal(serverId, "ann", "wrong");
        refused(priv);
        // The server accepts Ann/secret for the entry added as ann, so the test expects the name
        // to match whatever its case.
        profile.addPrincipal(serverId, "Ann", "secret");
        assertNotNull(ResourceServiceComm.getFolderTOC(serverId, priv));
        try {
            // The read permission alone does not allow creating a subfolder.
            ResourceServiceComm.createFolder(serverId, priv, folder("Not mine"));
            fail("ann may only read");
        } catch (ResioXcp e) {
            assertEquals(ResioXcp.NO_VALID_ACCOUNT, e.getCode());
        }

        // ben adds carol with add_folder; carol creates a folder and administers it.
        profile.addPrincipal(serverId, "ben", "pw");
        pai = ResourceServiceComm.getProjectAclInfo(serverId, priv);
        pai.addEntry("carol", "c4rol", perms("add_folder"));
        ResourceServiceComm.setProjectAclInfo(serverId, priv, pai);
        profile.addPrincipal(serverId, "ben", "wrong");
        profile.addPrincipal(serverId, "carol", "c4rol");
        ObjectId sub = ResourceServiceComm.createFolder(serverId, priv, folder("Sub")).getResourceId();
        // The creator of a new folder gets admin and nothing else on it.
        assertEquals(perms("admin"), ResourceServiceComm.getProjectAclInfo(serverId, sub).getPermissionsForEntry("carol"));
        // Sub inherits, so ann reads it through the parent folder.
        profile.addPrincipal(serverId, "carol", "x");
        assertNotNull(ResourceServiceComm.getFolderTOC(serverId, sub));
    }

    @Test
    public void directoryUsersAndGroupsGetTheirPermissions() throws Exception
    {
        assertEquals("authentication.standard,authentication.ldap", ResourceServiceComm.getAuthenticationModes(serverId));
        profile.addPrincipal(serverId, "ben", "pw");
        ObjectId team = ResourceServiceComm.createFolder(serverId, root, folder("Team")).getResourceId();
        SearchFilter f = new SearchFilter();
        // "staff" names the LDAP group, so exactly one principal is expected.
        f.put("userId", "staff");
        Vector found = ResourceServiceComm.getPrincipals(serverId, f);
        assertEquals(1, found.size());
        ProjectAclInfo pai = ResourceServiceComm.getProjectAclInfo(serverId, team);
        // The entry is for the group principal itself and has no password. Its members gain read
        // through it.
        pai.addEntry((java.security.Principal) found.get(0), perms("read"));
        pai.removeEntry("guest");
        ResourceServiceComm.setProjectAclInfo(serverId, team, pai);
        profile.addPrincipal(serverId, "ben", "wrong");

        // bob is in no group, so he is refused. alice is in staff, so she can read.
        profile.addPrincipal(serverId, "bob", "pw");
        refused(team);
        profile.addPrincipal(serverId, "alice", "secret");
        assertNotNull(ResourceServiceComm.getFolderTOC(serverId, team));
        // Makes alice's account stop matching, so she no longer reads.
        profile.addPrincipal(serverId, "alice", "x");
    }
}
