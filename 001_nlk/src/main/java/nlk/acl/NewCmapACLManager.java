/*
 * Decides whether any of a caller's accounts may use a folder, and returns the first principal
 * that qualifies or throws ResioXcp. For each enabled authenticator, checkPermission turns every
 * name/password pair into a deduplicated list of principals. It then walks from the folder through
 * its parents to the root, asking each folder's project ACL for each principal's permissions.
 * "admin" always qualifies, but the requested permission stops counting once a folder that does
 * not inherit from its parent has been passed. When the "client.id" setting is present, no check
 * is made.
 */
package nlk.acl;

import java.security.Principal;
import java.security.acl.Permission;
import java.util.Enumeration;
import java.util.Vector;

import nlk.base.Authentication;
import nlk.base.Authenticator;
import nlk.base.ObjectId;
import nlk.base.ProjectACL;
import nlk.base.ProjectAclInfo;
import nlk.exception.resio.ResioXcp;
import nlk.resio.PrivServer;
import nlk.resio.ProjectManager;

public class NewCmapACLManager
{
    private static PrivServer _privServer = PrivServer.getPrivServer();
    /**
     * Read once when the class loads; it is true only when app settings exist and contain
     * "client.id".
     */
    private static boolean _clientIdKeyExists = PrivServer.getAppSettings() != null
            && PrivServer.getAppSettings().get("client.id") != null;

    private static boolean _debug = false;

    /**
     * Checks the named permission; "admin" is accepted as well.
     */
    public static Principal checkPermission(Vector accounts, String permission, ObjectId folderId) throws ResioXcp { return checkPermission(accounts, permission, folderId, false); }

    /**
     * A null permission with knowAdmin set makes "admin" the only permission sought.
     */
    public static Principal checkAdministrator(Vector accounts, ObjectId folderId) throws ResioXcp { return checkPermission(accounts, null, folderId, true); }

    private static void debugPrintln(String str)
    {
        if (_debug) { System.out.println(str);
        }
    }

    public static Principal checkPermission(Vector accounts, String permission, ObjectId folderId, boolean knowAdmin)
        throws ResioXcp
    {
        String DEBUG = "NewCmapACLManager::checkPermission: ";
        debugPrintln(DEBUG);
        // With the setting present, a new "admin" principal is returned without any authentication
        // or ACL lookup.
        if (_clientIdKeyExists) {
            debugPrintln(DEBUG + "Since clientIdKeyExists, returning principal ADMIN");
            return new PrincipalImpl("admin");
        }

        Vector accountSets = accounts;
        ObjectId fid = folderId;
        if (accountSets == null) throw new NullPointerException("accounts");
        // A null permission is allowed only for the admin check, and it is replaced by "admin",
        // which the error then reports.
        if (permission == null) {
            if (knowAdmin) { permission = "admin";
            } else
                throw new NullPointerException("permission");
        }
        if (fid == null) { throw new NullPointerException("folderId");
        }
        Vector authenticators = Authentication.getEnabledAuthenticators();
        int numAuthenticators = authenticators.size();
        Authenticator authenticator = null;
        // adminOnly keeps the caller's flag, so each authenticator starts from it even after a
        // folder walk has switched knowAdmin on.
        boolean adminOnly = knowAdmin;
        for (int i = 0; i < numAuthenticators; i++) {
            authenticator = (Authenticator)authenticators.elementAt(i);
            // Each authenticator starts again at the folder itself
            fid = folderId;
            knowAdmin = adminOnly;
            Vector principals = new Vector();

            int numAcctSets = accountSets.size();
            for (int j = 0; j < numAcctSets; j++) {
                // Each account set is a Vector with the name at index 0 and the password at index
                // 1.
                Vector acctSet = (Vector)accountSets.elementAt(j);
                String aName = (String)acctSet.elementAt(0);
                String aPasswd = (String)acctSet.elementAt(1);

                String guestName = null;
                Principal aPrincipal;
                // A guest/guest pair in any letter case maps to the guest principal without asking
                // the authenticator.
                if ((aName.equalsIgnoreCase("guest")) && (aPasswd.equalsIgnoreCase("guest")))
                {
                    aPrincipal = ProjectAclInfo.GUEST_PRINCIPAL;
                } else {
                    debugPrintln(DEBUG + "Validating user " + aName + " with authenticator " + authenticator.getName());

                    aPrincipal = authenticator.authenticateUser(aName, aPasswd);
                }
                // Accounts the authenticator rejects with null are skipped.
                if (aPrincipal != null) {
                    if (!principals.contains(aPrincipal)) {
                        debugPrintln(DEBUG + "Adding " + aPrincipal.getName() + " to list of Principals to be authenticated.");

                        principals.addElement(aPrincipal);
                    } else {
                        debugPrintln(DEBUG + "Principal " + aPrincipal.getName() + " is already in the list of Principals to be authenticated.");
                    }
                }
            }

            PermissionImpl adminPermission = new PermissionImpl("admin");
            PermissionImpl myPermission = null;
            if (!knowAdmin) { myPermission = new PermissionImpl(permission); }
            // Walk up the folder tree until a principal is granted or the root is reached
            while (true) { ProjectACL projectAcl = ProjectManager.getProject(fid).getNewProjectACLRef();
                if (projectAcl == null)
                {
                    debugPrintln(DEBUG + "Error in Phase 1. projectAcl == null.");

                    // A folder without a project ACL ends the whole check with the same code as a
                    // failed check.
                    throw new ResioXcp(55, _privServer.getServerId(), fid, permission);
                }
                int numPrincipals = principals.size();
                debugPrintln(DEBUG + "numPrincipals == " + numPrincipals);
                // Within a folder, principals are tried in account order, and the first one
                // holding a qualifying permission is returned.
                for (int j = 0; j < numPrincipals; j++) {
                    Principal indexPrincipal = (Principal)principals.elementAt(j);
                    Enumeration permissions = projectAcl.getPermissions(indexPrincipal);

                    if (!permissions.hasMoreElements()) {
                        debugPrintln(DEBUG + "Principal #" + j + " " + indexPrincipal.getName() + " has no permissions.");
                    }

                    while (permissions.hasMoreElements()) {
                        Permission checking = (Permission)permissions.nextElement();

                        if (knowAdmin) {
                            debugPrintln(DEBUG + "Checking principal " + indexPrincipal + " and his permission " + checking + " against " + adminPermission);
                        }
                        else
                        {
                            debugPrintln(DEBUG + "Checking principal " + indexPrincipal + " and his permission " + checking + " against " + adminPermission + " and " + myPermission);
                        }

                        if (checking.equals(adminPermission)) {
                            debugPrintln(DEBUG + "Because of " + adminPermission + ", returning principal " + indexPrincipal);

                            return indexPrincipal;
                        } if ((!knowAdmin) && (checking.equals(myPermission))) {
                            debugPrintln(DEBUG + "Because of " + myPermission + ", returning principal " + indexPrincipal);

                            return indexPrincipal;
                        } if (knowAdmin) {
                            debugPrintln(DEBUG + checking + " is not sufficient for " + indexPrincipal + " to be granted " + adminPermission);
                        }
                        else
                        {
                            debugPrintln(DEBUG + checking + " is not sufficient for " + indexPrincipal + " to be granted " + adminPermission + " or " + myPermission);
                        }
                    }
                }

                // Parent folders only grant access through the admin permission
                if (!projectAcl.getInheritFromParentACL()) {
                    // Once set, the flag stays set for every higher folder in this authenticator's
                    // walk. Example: checking "read" on folder F, whose ACL does not inherit,
                    // under folder P. "read" on F succeeds, but at P only "admin" does.
                    knowAdmin = true;
                }

                if (fid.equals(ProjectManager.getRootFolderId()))
                {
                    // None of this authenticator's principals is granted: try the next one
                    break;
                }
                fid = ProjectManager.getParentId(fid);
            }
        }

        debugPrintln(DEBUG + "3. Throw ResioXcp.NO_VALID_ACCOUNT");

        // fid is the last folder visited: the root after a full walk, or folderId itself when no
        // authenticator is enabled.
        throw new ResioXcp(55, _privServer.getServerId(), fid, permission); } }
