package nlk.base;

import java.io.Serializable;
import java.security.Principal;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import nlk.acl.AclEntryImpl;
import nlk.acl.PermissionImpl;
import nlk.acl.PrincipalImpl;
import nlk.acl.directory.ldap.LDAPPrincipal;
import nlk.exception.EssentialFieldMissingXcp;
import nlk.exception.IncompatibleVersionXcp;
import nlk.exception.VersionMismatchXcp;

/**
 * The access control list for a folder (like web server .htaccess files).
 * Stores account names with their passwords, and the permissions of each
 * entry. The permissions are accessed by looking up the account name (or a
 * Principal) - the password is not used.
 */
public class ProjectAclInfo extends BaseStorableObject implements Serializable {
  //---------------------------------------------------------------------------
  /**
   * For base class.
   */
  public ProjectAclInfo() {
    super(TRANSIENT_VARIABLE_COUNT);
    _inherit = true;
    _accountsPasswords = new AccountsPasswords();
    _permissions = new Hashtable();
    _defaultProjectAclInfos = new ExtHashtable();
    _acctMgrInfoTable = new ExtHashtable();
  }

  //---------------------------------------------------------------------------
  /**
   * Construct ProjectAclInfo from a stored form.
   * For an empty ProjectAclInfo, use ProjectAclInfo().
   */
  public ProjectAclInfo(ObjectId oid) {
    super(oid, TRANSIENT_VARIABLE_COUNT);
    _inherit = true;
    _accountsPasswords = new AccountsPasswords();
    _permissions = new Hashtable();
    _defaultProjectAclInfos = new ExtHashtable();
    _acctMgrInfoTable = new ExtHashtable();
  }

  //---------------------------------------------------------------------------
  /**
   * Construct ProjectAclInfo from a stored form.
   * For an empty ProjectAclInfo, use ProjectAclInfo().
   */
  protected ProjectAclInfo(ObjectId oid, int generation) {
    super(oid, TRANSIENT_VARIABLE_COUNT + generation);
    _inherit = true;
    _accountsPasswords = new AccountsPasswords();
    _permissions = new Hashtable();
    _defaultProjectAclInfos = new ExtHashtable();
    _acctMgrInfoTable = new ExtHashtable();
  }

  //---------------------------------------------------------------------------
  /**
   * Construct a ProjectAclInfo with the single-entry and inherit information.
   * @param accountName the account name.
   * @param password the password.
   * @param obj what permissions to assign to the user.
   * @param inherit whether or not to inherit ACL permission from ancestors.
   */
  public ProjectAclInfo(String accountName, String password, Vector obj, boolean inherit) {
    super(TRANSIENT_VARIABLE_COUNT);

    // Make sure that the account name is lowercase.
    String unifiedAccount = accountName.toLowerCase();
    _accountsPasswords = new AccountsPasswords();
    _accountsPasswords.add(unifiedAccount, password);

    // Set up the permissions.
    if(obj == null) {
      obj = new Vector();
      obj.addElement("admin");
    }
    checkPerms(obj);
    _permissions = new Hashtable();
    _permissions.put(unifiedAccount, obj);

    _inherit = inherit;
    _defaultProjectAclInfos = new ExtHashtable();
    _acctMgrInfoTable = new ExtHashtable();
  }

  //---------------------------------------------------------------------------
  /**
   * Construct a ProjectAclInfo with the single-entry and inherit information.
   * The single permission associated with the user can be any permission; if
   * a null permission is supplied, it is assumed to be "admin".
   * @param accountName the account name.
   * @param password the password.
   * @param permission what permission to assign to the user.
   * @param inherit whether or not to inherit ACL permission from ancestors.
   */
  public ProjectAclInfo(String accountName, String password, String permission, boolean inherit) {
    super(TRANSIENT_VARIABLE_COUNT);
    
    // Make sure that the account name is lowercase.
    String unifiedAccount = accountName.toLowerCase();
    _accountsPasswords = new AccountsPasswords();
    _accountsPasswords.add(unifiedAccount, password);

    // Set up the permissions.
    if (permission == null) {
      permission = "admin";
    }
    Vector perms = new Vector();
    perms.addElement(permission);
    checkPerms(perms);
    _permissions = new Hashtable();
    _permissions.put(unifiedAccount, perms);

    _inherit = inherit;
    _defaultProjectAclInfos = new ExtHashtable();
    _acctMgrInfoTable = new ExtHashtable();
  }

  //---------------------------------------------------------------------------
  /**
   * Construct from a string (returned from toString).
   * @param aclStr the ACL string previously returned by toString().
   */
  public ProjectAclInfo(String aclStr) {
    super(TRANSIENT_VARIABLE_COUNT);

    String[] parts = aclStr.split("/");
    String apStr = parts[0]; // account-password string.
    String rpStr = parts[1]; // resource-permissions string.
    String inStr = parts[2]; // inherit string.

    StringTokenizer st = new StringTokenizer(apStr, "&");
    _accountsPasswords = new AccountsPasswords();
    while(st.hasMoreElements()) {
      String tmpStr = st.nextToken();
      StringTokenizer st2 = new StringTokenizer(tmpStr, ":");
      String acctStr = st2.nextToken();
      String pwdStr = st2.hasMoreTokens() ? st2.nextToken() : "";
      _accountsPasswords.add(acctStr, pwdStr);
    }

    st = new StringTokenizer(rpStr, "&");
    _permissions = new Hashtable();
    while(st.hasMoreElements()) {
      String tmpStr = st.nextToken();
      StringTokenizer st2 = new StringTokenizer(tmpStr, ":");
      String resStr = st2.nextToken();
      String permStr = st2.nextToken();

      st2 = new StringTokenizer(permStr, "+");
      Vector v = new Vector();
      while(st2.hasMoreElements()) {
        v.addElement(st2.nextToken());
      }
      _permissions.put(resStr, v);
    }

    _inherit = new Boolean(inStr).booleanValue();
    _defaultProjectAclInfos = new ExtHashtable();
    _acctMgrInfoTable = new ExtHashtable();
  }

  //---------------------------------------------------------------------------
  /**
   * Allows for the setting of both an account/password
   * as well as permissions for that account.
   */
  public void addEntry(String accountName, String password, Vector perms) {
    String unifiedAccount = accountName.toLowerCase();
    _accountsPasswords.add(unifiedAccount, password);
    checkPerms(perms);
    _permissions.put(unifiedAccount, perms);
  }

  //---------------------------------------------------------------------------
  /**
   * Removes entries associated with the given accountName.
   */
  public Vector removeEntry(String accountName) {
    String unifiedAccount = accountName.toLowerCase();
    _accountsPasswords.remove(unifiedAccount);
    Vector result = (Vector)_permissions.remove(unifiedAccount);
    return result;
  }

  //---------------------------------------------------------------------------
  /**
   * Set whether this folder's ACL is inherited or not.
   */
  public void setInherit(boolean inherit) {
    _inherit = inherit;
  }

  //---------------------------------------------------------------------------
  /**
   * Get whether this folder's ACL is inherited or not.
   */
  public boolean getInherit() {
    return _inherit;
  }

  //---------------------------------------------------------------------------
  /**
   * Get the accounts/passwords in this list.
   */
  public AccountsPasswords getAccountsPasswords() { return _accountsPasswords; }

  //---------------------------------------------------------------------------
  /**
   * @return A clone of this folder's permissions (the keys of this hashtable
   * are account names or Principals, and the values are a vector of the
   * permissions that these entries have in this folder).
   */
  public Hashtable getPermissions() {
    return (Hashtable)_permissions.clone();
  }

  //---------------------------------------------------------------------------
  /**
   * Set the permissions for an account entry in this folder.
   */
  public void setPermissionsForEntry(String account, Vector perms) {
    String unifiedAccount = account.toLowerCase();
    _permissions.put(unifiedAccount, perms);
  }

  //---------------------------------------------------------------------------
  /**
   * Add extra permissions to the vector for the given key.
   */
  public void addPermissionsForEntry(Object key, Vector perms) {
    if(key instanceof String) {
      key = ((String)key).toLowerCase();
    }
    Vector currentPermsVector = (Vector)_permissions.get(key);
    // No entry yet for this key: store the given vector as the new entry.
    if(currentPermsVector == null) {
      _permissions.put(key, perms);
      return;
    }
    for (Enumeration e = perms.elements(); e.hasMoreElements();) {
      String element = (String) e.nextElement();
      if(currentPermsVector.contains(element) == false) {
        currentPermsVector.addElement(element);
      }
    }
  }

  //---------------------------------------------------------------------------
/**
 * Return the permissions for an entry.
 * @param key can be a principal or accountname.
 */
  public Vector getPermissionsForEntry(Object key) {
    if(key instanceof String) {
      key = ((String)key).toLowerCase();
    }
    return (Vector)_permissions.get(key);
  }

  //---------------------------------------------------------------------------
  /**
   * Set the password for an entry in this folder.
   */
  public void setPasswordForEntry(String account, String password) {
    String unifiedAccount = account.toLowerCase();
    _accountsPasswords.add(unifiedAccount, password);
  }

  //---------------------------------------------------------------------------
  /**
   * Return the password for an entry.
   */
  public String getPasswordForEntry(String account) {
    String unifiedAccount = account.toLowerCase();
    AccountPassword ap = (AccountPassword)_accountsPasswords.get(unifiedAccount);
    return ap._password;
  }

  //---------------------------------------------------------------------------
  /**
   * Return the AccountPassword block for an entry.
   */
  public AccountPassword getAccountPasswordForEntry(String account) {
    String unifiedAccount = account.toLowerCase();
    return (AccountPassword)_accountsPasswords.get(unifiedAccount);
  }

  //---------------------------------------------------------------------------
  /**
   * Set the table that knows about things like user information.
   */
  public void setAccountManagerInfoTable(ExtHashtable acctMgrInfoTable) {
    _acctMgrInfoTable = acctMgrInfoTable;
  }

  //---------------------------------------------------------------------------
  /**
   * Get the table that knows about things like user information.
   */
  public ExtHashtable getAccountManagerInfoTable() {
    return _acctMgrInfoTable;
  }

  //---------------------------------------------------------------------------
  /**
   * @return true iff the passed in vector has the "admin" token in it.
   */
  public static boolean hasAdmin(Vector permsVector) {
    for(int i=0; i<permsVector.size(); ++i) {
      String curr = (String)permsVector.elementAt(i);
      if(curr.equals("admin") == true) {
        return true;
      }
    }
    return false;
  }

   //---------------------------------------------------------------------------
  /**
   * Clone ourselves.
   */
  public Object clone() {
    ProjectAclInfo clon = null;
    try {
      clon = new ProjectAclInfo();
      
      // Clone attributes
      clon._accountsPasswords = (AccountsPasswords)_accountsPasswords.clone();

      clon._permissions = new Hashtable(_permissions.size());
      for (Iterator it = _permissions.keySet().iterator(); it.hasNext();) {
        Object key = it.next();
        Vector value = (Vector) _permissions.get(key);
        clon._permissions.put(key, value.clone());
      }
      clon._inherit = _inherit;
      clon._defaultProjectAclInfos = (ExtHashtable)_defaultProjectAclInfos.clone();
      clon._acctMgrInfoTable = (ExtHashtable)_acctMgrInfoTable.clone();

      ProjectAclInfo defaultProjectAclInfo = getDefaultProjectAclInfo(1);
      if (defaultProjectAclInfo != null) {
        clon.setDefaultProjectAclInfo(1, (ProjectAclInfo)defaultProjectAclInfo.clone());
      }
      ProjectAclInfo defaultProjectAclInfo2 = getDefaultProjectAclInfo(2);
      if (defaultProjectAclInfo2 != null) {
        clon.setDefaultProjectAclInfo(2, (ProjectAclInfo)defaultProjectAclInfo2.clone());
      }

      return clon;
    }
    catch (CloneNotSupportedException cnse) {
      cnse.printStackTrace();
      return null;
    }
  }

  //---------------------------------------------------------------------------
  /**
   * Compare ourselves to *obj*.
   */
  public boolean equals(Object obj) {
    if(obj instanceof ProjectAclInfo) {
      ProjectAclInfo pai2 = (ProjectAclInfo)obj;
      
      System.out.println("permissions(1) = " + _permissions);
      System.out.println("permissions(2) = " + pai2._permissions);
      System.out.println("equal? " + _permissions.equals(pai2._permissions));

      return  _accountsPasswords.equals(pai2._accountsPasswords) &&
              _permissions.equals(pai2._permissions) &&
              (_inherit == pai2._inherit) &&
              _defaultProjectAclInfos.equals(pai2._defaultProjectAclInfos);
    }
    return false;
  }

  //---------------------------------------------------------------------------
  /**
   * Get us as a ProjectACL whose owner is a plain PrincipalImpl named after
   * the first prioritized entry; the entries carry plain PrincipalImpls.
   */
  public ProjectACL toOldProjectACL() {
  String message = "ProjectAclInfo::toOldProjectACL: ";
  Vector apv = getPrioritizedAccountsPasswords();
  Object oimp = null;
  PrincipalImpl imp = null;
  if(apv.size() == 0) {
    return emptyProjectACL();
  }
  String accountName = null;
  Object apOrPrincipal = apv.elementAt(0);
  if(apOrPrincipal instanceof AccountPassword) {
    AccountPassword ap = (AccountPassword)apOrPrincipal;
    accountName = ap._account;
  } else if(apOrPrincipal instanceof LDAPPrincipal) {
    LDAPPrincipal lp = (LDAPPrincipal)apOrPrincipal;
    accountName = lp.getName();
  } else if(apOrPrincipal instanceof PrincipalImpl) {
    PrincipalImpl pri = (PrincipalImpl)apOrPrincipal;
    accountName = pri.getName();
  } else {
    // should not happen
    accountName = "guest";
    System.out.println(message + "1. " + apOrPrincipal.getClass() + " is not an AccountPassord or an LDAPPrincipal");
    Thread.dumpStack();
  }
  imp = new PrincipalImpl(accountName);
  ProjectACL pac = new ProjectACL(imp);
  // Start from index i==1 in order to not take into account the first account
  for (int i = 1; i < apv.size(); i++) {
    AclEntryImpl aei = new AclEntryImpl();
    
    Object principalObj = null;
    String accountName2 = null;
    apOrPrincipal = apv.elementAt(i);
    if(apOrPrincipal instanceof AccountPassword) {
      AccountPassword ap = (AccountPassword)apOrPrincipal;
      accountName2 = ap._account;
      principalObj = accountName2;
    } else if(apOrPrincipal instanceof LDAPPrincipal) {
      LDAPPrincipal lp = (LDAPPrincipal)apOrPrincipal;
      accountName2 = lp.getName();
      principalObj = apOrPrincipal;
    } else if(apOrPrincipal instanceof PrincipalImpl) {
      PrincipalImpl pri = (PrincipalImpl)apOrPrincipal;
      accountName2 = pri.getName();
      principalObj = apOrPrincipal;
    } else {
      // should not happen
      System.out.println(message + "2. " + apOrPrincipal.getClass() + " is not an AccountPassord or an LDAPPrincipal");
      continue;
    }
    aei.setPrincipal(new PrincipalImpl(accountName2));
    Vector perms = (Vector)_permissions.get(principalObj);
    for (int j = 0; j < perms.size(); j++) {
      
      aei.addPermission(new PermissionImpl((String)perms.elementAt(j)));
    }
    try {
      pac.addEntry(imp, aei);
    } catch (Throwable e) {
      e.printStackTrace();
    }
  }
  pac.setInheritFromParentACL(_inherit);
  return pac;
}
  //---------------------------------------------------------------------------
  /**
   * Get us as a ProjectACL, with the first prioritized entry as its owner.
   * @return this ProjectAclInfo as a ProjectACL.
   */
  public ProjectACL toProjectACL() {
    String message = "ProjectAclInfo::toProjectACL: ";
    Vector apv = getPrioritizedAccountsPasswords();
    PrincipalImpl imp = null;
    ProjectACL pac;
    if(apv.size() == 0) {
      return emptyProjectACL();
    }
    Object oimp = apv.elementAt(0);
    if(oimp instanceof AccountPassword) {
      AccountPassword ap = (AccountPassword)oimp;
      imp = new AcctPwdPrincipal(ap._account, ap._password);
    } else if(oimp instanceof PrincipalImpl) {
      imp = (PrincipalImpl)oimp;
    }
    pac = new ProjectACL(imp);
    // Start from index i==1 in order to not take into account the first account
    for (int i = 1; i < apv.size(); i++) {
      AclEntryImpl aei = new AclEntryImpl();
      // perm_key is either a principal or a string
      
      Object perm_key = null;
      oimp = apv.elementAt(i);
      if(oimp instanceof AccountPassword) {
        AccountPassword ap = (AccountPassword) apv.elementAt(i);
        perm_key = ap._account;
        String account = ap._account;
        String password = ap._password;
        aei.setPrincipal(new AcctPwdPrincipal(account, password));
      } else {
        perm_key = oimp;
        aei.setPrincipal((PrincipalImpl)oimp);
      }
      Vector perms = (Vector)_permissions.get(perm_key);
      for (int j = 0; j < perms.size(); j++) {
        aei.addPermission(new PermissionImpl((String)perms.elementAt(j)));
      }
      try {
        pac.addEntry(imp, aei);
      } catch (Throwable e) {
        e.printStackTrace();
      }
    }
    pac.setInheritFromParentACL(_inherit);
    return pac;
  }

  //---------------------------------------------------------------------------
  /**
   * A ProjectACL for an ACL without usable entries: the admin entry a new ACL gives its owner is
   * removed, so it grants nothing.
   */
  private ProjectACL emptyProjectACL() {
    PrincipalImpl owner = new PrincipalImpl(GUEST);
    ProjectACL pac = new ProjectACL(owner);
    try {
      pac.removeEntry(owner, pac.getEntry(owner, owner, true));
    } catch (Throwable e) {
      e.printStackTrace();
    }
    pac.setInheritFromParentACL(_inherit);
    return pac;
  }

  //---------------------------------------------------------------------------
  /**
   * We only do this if there is an _accountsPassword for the *oldAccount*.
   */
  public void replaceEntry(String oldAccountName, String newAccountName, String password) {
    String unifiedOld = oldAccountName.toLowerCase();
    if(_accountsPasswords.containsKey(unifiedOld) == false) {
      System.out.println("replaceEntry: no entry found for " + unifiedOld);
      return;
    }
    String unifiedNew = newAccountName.toLowerCase();
    _accountsPasswords.remove(unifiedOld);
    _accountsPasswords.add(unifiedNew, password);

    Vector perms = (Vector)_permissions.remove(unifiedOld);
    if (perms!=null) {
      _permissions.put(unifiedNew, perms);
    }
  }
  //---------------------------------------------------------------------------
  /**
   * We only do this if there is an _accountsPassword for the *oldAccount*.
   */
  public void replaceEntry(String oldAccountName, String newAccountName, String password, Vector perms) {
    String unifiedOld = oldAccountName.toLowerCase();
    if(_accountsPasswords.containsKey(unifiedOld) == false) {
      System.out.println("replaceEntry: no entry found for " + unifiedOld);
      return;
    }

    String unifiedNew = newAccountName.toLowerCase();
    _accountsPasswords.remove(unifiedOld);
    _accountsPasswords.add(unifiedNew, password);

    Vector perms_oldkey = (Vector)_permissions.remove(unifiedOld);
    checkPerms(perms);
    _permissions.put(unifiedNew, perms);
  }

  //---------------------------------------------------------------------------
  /**
   * Get the entries ordered so that admins come first.
   * @return a vector of the admin AccountPasswords, the admin Principals, the
   * non-admin AccountPasswords and the non-admin Principals, in that order.
   */
  public Vector getPrioritizedAccountsPasswords() {
    String message = "ProjectAclInfo::getPrioritizedAccountsPasswords: ";
    Vector result             = new Vector();

    Vector admin_accountsVector     = new Vector();
    Vector admin_principalsVector   = new Vector();

    Vector nadmin_accountsVector     = new Vector();
    Vector nadmin_principalsVector  = new Vector();
    for(Enumeration e=_permissions.keys(); e.hasMoreElements(); ) {
      Object pOrA = e.nextElement();
      Vector perms = (Vector)_permissions.get(pOrA);
      if(perms == null) {
        System.out.println(message + "ERROR! NULL perms!");
        continue;
      }
      if(hasAdmin(perms) == true) {
        if(pOrA instanceof String) {
          String accountName = (String)pOrA;
          AccountPassword ap = (AccountPassword)_accountsPasswords.get(accountName);
          if(ap == null) {
            continue;
          }
          try {
            admin_accountsVector.addElement((AccountPassword)ap.clone());
          } catch (CloneNotSupportedException e2) {
          }
        } else if(pOrA instanceof PrincipalImpl) {
          admin_principalsVector.addElement(pOrA);
        }
      } else {
        if(pOrA instanceof String) {
          String accountName = (String)pOrA;
          AccountPassword ap = (AccountPassword)_accountsPasswords.get(accountName);
          if(ap == null) {
            continue;
          }
          try {
            nadmin_accountsVector.addElement((AccountPassword)ap.clone());
          } catch (CloneNotSupportedException e2) {
          }
        } else if(pOrA instanceof PrincipalImpl) {
          nadmin_principalsVector.addElement(pOrA);
        }
      }
    }
    result.addAll(admin_accountsVector);
    result.addAll(admin_principalsVector);
    result.addAll(nadmin_accountsVector);
    result.addAll(nadmin_principalsVector);
    return result;
  }

  //---------------------------------------------------------------------------
  /**
   * @return the AccountPasswords who have admin permission.
   */
  public Vector getAdminAccountsPasswords() {
    Vector result = new Vector();
    for(Enumeration e=_permissions.keys(); e.hasMoreElements(); ) {
      Object pOrA = e.nextElement();
      Vector perms = (Vector)_permissions.get(pOrA);
      if(perms == null) {
        continue;
      }
      if(hasAdmin(perms) == true && pOrA instanceof String) {
        String accountName = (String)pOrA;
        AccountPassword ap = (AccountPassword)_accountsPasswords.get(accountName);
        try {
          result.addElement((AccountPassword)ap.clone());
        } catch (Exception cnse) {
          cnse.printStackTrace();
        }
      }
    }
    for(Enumeration e=_permissions.keys(); e.hasMoreElements(); ) {
      Object pOrA = e.nextElement();
      Vector perms = (Vector)_permissions.get(pOrA);
      if(perms == null) {
        continue;
      }
      if(hasAdmin(perms) == true && pOrA instanceof PrincipalImpl) {
        result.addElement(pOrA);
      }
    }
    return result;
  }

  //---------------------------------------------------------------------------
  /**
   * @return the AccountPasswords who do not have admin permission.
   */
  public Vector getNonAdminAccountsPasswords() {
    Vector result = new Vector();
    for(Enumeration e=_permissions.keys(); e.hasMoreElements(); ) {
      Object pOrA = e.nextElement();
      Vector perms = (Vector)_permissions.get(pOrA);
      if(perms == null) {
        continue;
      }
      if(hasAdmin(perms) == false && pOrA instanceof String) {
        String accountName = (String)pOrA;
        String password = _accountsPasswords.getPassword(accountName);
        AccountPassword ap = (AccountPassword)_accountsPasswords.get(accountName);
        try {
          result.addElement((AccountPassword)ap.clone());
        } catch (Exception cnse) {
          cnse.printStackTrace();
        }
      }
    }
    for(Enumeration e=_permissions.keys(); e.hasMoreElements(); ) {
      Object pOrA = e.nextElement();
      Vector perms = (Vector)_permissions.get(pOrA);
      if(perms == null) {
        continue;
      }
      if(hasAdmin(perms) == false && pOrA instanceof PrincipalImpl) {
        result.addElement(pOrA);
      }
    }
    return result;
  }

  //---------------------------------------------------------------------------
  /**
   * Get all those entries that contain the given permission.
   * @return a hashtable (maybe empty) of all the entries (keys in permissions)
   * that contain the given permission.
   */
  public Hashtable getAllEntriesContainingPermission(String permission) {
    Hashtable tmpPerms = (Hashtable)_permissions.clone();
    // Iterate through perms, and remove any of them
    // that don't have the given permission.
    for(Enumeration e=tmpPerms.keys(); e.hasMoreElements(); ) {
      Object pkey = e.nextElement();
      Vector perms = (Vector)tmpPerms.get(pkey);
      boolean foundIt = false;
      for(int j=0; j<perms.size(); ++j) {
        String curr = (String)perms.elementAt(j);
        if(curr.equalsIgnoreCase(permission) == true) {
          foundIt = true;
          break;
        }
      }
      if(foundIt == false) {
        tmpPerms.remove(pkey);
      }
    }
    return tmpPerms;
  }

  //---------------------------------------------------------------------------
  /**
   * Set the default ACL for folders at the given level; null removes it.
   * @param level the level of folder in the hierarchy.
   */
  public void setDefaultProjectAclInfo(int level, ProjectAclInfo pai) {
    if (pai == null) {
      _defaultProjectAclInfos.remove(Integer.toString(level));
    } else {
      _defaultProjectAclInfos.put(Integer.toString(level), pai);
    }
  }

  //---------------------------------------------------------------------------
  /**
   * Get the default ACL for folders at the given level.
   * @param level the level of folder in the hierarchy.
   */
  public ProjectAclInfo getDefaultProjectAclInfo(int level) {
    return (ProjectAclInfo)_defaultProjectAclInfos.get(Integer.toString(level));
  }

  //---------------------------------------------------------------------------
  /**
   * Return us as a String that can be passed to our String-based constructor.
   */
  public String toString() {
    StringBuffer result = new StringBuffer();
    // accounts & passwords split
    for (Enumeration e = _accountsPasswords.keys(); e.hasMoreElements(); ) {
      String key = (String) e.nextElement();
      AccountPassword ap = (AccountPassword) _accountsPasswords.get(key);
      result.append(key + ":" + ap._password);
      if(e.hasMoreElements() == true) {
        result.append("&");
      }
    }
    result.append("/");
    // resource & perms split
    for (Enumeration e = _permissions.keys(); e.hasMoreElements(); ) {
      Object key = e.nextElement();
      
      String acctOrPrincipal = null;
      if(key instanceof String) {
        acctOrPrincipal = (String)key;
      } else {
        acctOrPrincipal = ((Principal)key).toString();
      }
      result.append(acctOrPrincipal);
      if(key instanceof String == false) {
        result.append("("); result.append(key.getClass().getName()); result.append(")");
      }
      Vector value = (Vector) _permissions.get(key);
      result.append(":");
      for (int i = 0; i < value.size(); i++) {
        result.append((String)value.elementAt(i));
        if (i < value.size()-1) {
          result.append("+");
        }
      }
      if(e.hasMoreElements() == true) {
        result.append("&");
      }
    }
    result.append("/");
    
    // inheritance.
    result.append(_inherit);

    return result.toString();
  }

  //---------------------------------------------------------------------------
  /**
   * Checks that the permission is valid.
   */
  private void checkPerms(Vector perms) {
    if (perms.size() == 0) {
      throw new IllegalArgumentException("The permissions vector is empty.");
    }

    for (int i = 0; i < perms.size(); i++) {
      String perm = (String) perms.elementAt(i);
      if (perm.equals("admin")
        || perm.equals("write")
        || perm.equals("read")
        || perm.equals("modify_delete_folder")
        || perm.equals("add_modify_delete_resources")
        || perm.equals("add_folder")
        || perm.equals("annotate")) {
      } else {
        throw new IllegalArgumentException(perm + " is not a valid permission value.");
      }
    }
  }

  //---------------------------------------------------------------------------
  /**
   * Creates a default ProjectAclInfo for all non-root folders. Grants admin to guest and inherits.
   */
  public static ProjectAclInfo createDefaultProjectAclInfo() {
    return new ProjectAclInfo(GUEST, GUEST, "admin", true);
  }

  //---------------------------------------------------------------------------
  /**
   * Creates a default ProjectAclInfo for the root folder. Grants admin to root, and read and add_folder to guest
   * (unless root is guest itself).
   * Default ACL's of kid folders are:
   * <ul>
   *   <li>Depth == 2: Grants admin right to dummy_owner.
   *   <li>Depth == 1 (children): Grants read right to guest, admin to dummy_owner.
   * </ul>
   *
   * @param rootAccount The name of the root account.
   * @param rootPassword The password of the root account.
   */
  public static ProjectAclInfo createDefaultRootProjectAclInfo(String rootAccount, String rootPassword) {
    if (rootAccount == null) {
      throw new NullPointerException("rootAccount");
    }
    if (rootPassword == null) {
      throw new NullPointerException("rootPassword");
    }
    ProjectAclInfo result = new ProjectAclInfo();

    Vector rootAdminRights = new Vector();
    rootAdminRights.addElement("admin");
    result.addEntry(rootAccount, rootPassword, rootAdminRights);
    if (rootAccount.equalsIgnoreCase(GUEST) == false) {
      Vector guestRights = new Vector();
      guestRights.addElement("read");
      guestRights.addElement("add_folder");
      result.addEntry(GUEST, GUEST, guestRights);
    }
    result.setInherit(false);


    ProjectAclInfo level1ProjectAclInfo = ProjectAclInfo.createDefaultRootLevel1ProjectAclInfo();
    ProjectAclInfo level2ProjectAclInfo = ProjectAclInfo.createDefaultRootLevel2ProjectAclInfo();
    result.setDefaultProjectAclInfo(1, level1ProjectAclInfo);
    result.setDefaultProjectAclInfo(2, level2ProjectAclInfo);

    return result;
  }

  //---------------------------------------------------------------------------
  /**
   * Creates a default ProjectAclInfo for the root folder. Grants admin to the root Principal, and read and
   * add_folder to guest.
   * <p>
   * See {@link #createDefaultRootProjectAclInfo(String, String)} for more details.
   */
  public static ProjectAclInfo createDefaultRootProjectAclInfo(Principal rootAccount) {
    if (rootAccount == null) {
      throw new NullPointerException("rootAccount");
    }
    ProjectAclInfo result = new ProjectAclInfo();

    Vector rootAdminRights = new Vector();
    rootAdminRights.addElement("admin");
    result.addEntry(rootAccount, rootAdminRights);
    Vector guestRights = new Vector();
    guestRights.addElement("read");
    guestRights.addElement("add_folder");
    result.addEntry(GUEST, GUEST, guestRights);
    result.setInherit(false);

    ProjectAclInfo level1ProjectAclInfo = ProjectAclInfo.createDefaultRootLevel1ProjectAclInfo();
    ProjectAclInfo level2ProjectAclInfo = ProjectAclInfo.createDefaultRootLevel2ProjectAclInfo();
    result.setDefaultProjectAclInfo(1, level1ProjectAclInfo);
    result.setDefaultProjectAclInfo(2, level2ProjectAclInfo);

    return result;
  }

  //---------------------------------------------------------------------------
  /**
   * This creates the ProjectAclInfo to be used by root-children when they are created.
   */
  public static ProjectAclInfo createDefaultRootLevel1ProjectAclInfo() {
    ProjectAclInfo level1ProjectAclInfo = new ProjectAclInfo();
    Vector adminRights = new Vector();
    adminRights.addElement("admin");
    level1ProjectAclInfo.addEntry(DUMMY_OWNER, DUMMY_OWNER, adminRights);
    Vector guestReadRights = new Vector();
    guestReadRights.addElement("read");
    level1ProjectAclInfo.addEntry(GUEST, GUEST, guestReadRights);
    level1ProjectAclInfo.setInherit(false);
    return level1ProjectAclInfo;
  }

  //---------------------------------------------------------------------------
  /**
   * Creates a default ProjectAclInfo at level 2.
   */
  public static ProjectAclInfo createDefaultRootLevel2ProjectAclInfo() {
    ProjectAclInfo level2ProjectAclInfo = new ProjectAclInfo();
    Vector adminRights = new Vector();
    adminRights.addElement("admin");
    level2ProjectAclInfo.addEntry(DUMMY_OWNER, DUMMY_OWNER, adminRights);
    level2ProjectAclInfo.setInherit(true);
    return level2ProjectAclInfo;
  }

  //---------------------------------------------------------------------------
  /**
   * Returns a clone of <code>pai</code> in which every account entry without a password gets the
   * password it has in <code>oldAclInfo</code>. If <code>pai</code> is null, a clone of
   * <code>oldAclInfo</code> is returned.
   *
   * @param pai May be null.
   * @param oldAclInfo Must not be null. This is used to look up the original passwords.
   */
  public static ProjectAclInfo fixup(ProjectAclInfo pai, ProjectAclInfo oldAclInfo) {
    if (oldAclInfo == null) {
      throw new NullPointerException("oldAclInfo");
    }
    if (pai == null) {
      // Return the old ACL info.
      pai = (ProjectAclInfo) oldAclInfo.clone();
    } else {
      pai = (ProjectAclInfo) pai.clone();
      // Passwords should take into account the old ones.
      for (Enumeration enumeration = pai.getPermissions().keys(); enumeration.hasMoreElements(); ) {
        Object key = enumeration.nextElement();
        if (key instanceof String) {
          String account = (String)key;
          AccountPassword accountPassword = pai.getAccountPasswordForEntry(account);
          AccountPassword oldAccountPassword = oldAclInfo.getAccountPasswordForEntry(account);
          if ((accountPassword == null || "".equals(accountPassword._password)) && oldAccountPassword != null) {
            pai.setPasswordForEntry(account, oldAccountPassword._password);
          }
        }
      }
    }
    return pai;
  }

  //---------------------------------------------------------------------------
  /**
   * Clear all passwords except for guest and dummy_owner.
   */
  public void cleansePasswords() {
    AccountsPasswords acctPasswds = getAccountsPasswords();
    for (Enumeration enumeration = acctPasswds.elements(); enumeration.hasMoreElements(); ) {
      AccountPassword acctPasswd = (AccountPassword) enumeration.nextElement();
      if ((acctPasswd._account.equalsIgnoreCase(GUEST)
        && acctPasswd._password.equalsIgnoreCase(GUEST))
        || (acctPasswd._account.equalsIgnoreCase(DUMMY_OWNER)
          && acctPasswd._password.equalsIgnoreCase(DUMMY_OWNER))
        ) {
      } else {
        acctPasswds.add(acctPasswd._account, "");
      }
    }


    ProjectAclInfo pai = getDefaultProjectAclInfo(1);
    if (pai != null) {
      pai.cleansePasswords();
    }
    pai = getDefaultProjectAclInfo(2);
    if (pai != null) {
      pai.cleansePasswords();
    }
  }

  /**
   * Get rid of non-String-based keys in the _permissions table (also in the
   * default infos) when authMode is below 3. If the server does not support
   * standard authentication, String-based keys other than guest and
   * dummy_owner are removed as well.
   */
  public void cleansePermissionsKeys(int authMode) {
    String message = "ProjectAclInfo::cleansePermissionsKeys: ";

    if(authMode < 3) {
      for (Enumeration enumeration = _permissions.keys(); enumeration.hasMoreElements(); ) {
        Object key = enumeration.nextElement();
        if (key instanceof String == false) {
          _permissions.remove(key);
        }
      }
      ProjectAclInfo pai = getDefaultProjectAclInfo(1);
      if (pai != null) {
        pai.cleansePermissionsKeys(authMode);
      }
      pai = getDefaultProjectAclInfo(2);
      if (pai != null) {
        pai.cleansePermissionsKeys(authMode);
      }
    }

    if(Authentication.modeSupported(Authentication.AUTHENTICATION_STANDARD) == false) {
      System.out.println(message + "STANDARD NOT SUPPORTED: Hiding String-based keys.");
      for (Enumeration enumeration = _permissions.keys(); enumeration.hasMoreElements(); ) {
        Object key = enumeration.nextElement();
        if (key instanceof String) {
          String account = (String)key;
          
          String passwd = _accountsPasswords.getPassword(account);
          if (
                (account.equalsIgnoreCase(GUEST) && (passwd==null || passwd.equalsIgnoreCase(GUEST))) ||
                (account.equalsIgnoreCase(DUMMY_OWNER) && (passwd==null || passwd.equalsIgnoreCase(DUMMY_OWNER)))
              ) {
          } else {
            System.out.println(message + "Hiding " + account);
            _permissions.remove(account);
          }
        }
      }
    }
    // Debug
    System.out.println(message + "The keys remaining in the _permissions hashtable are: ");
    for (Enumeration enumeration = _permissions.keys(); enumeration.hasMoreElements(); ) {
      Object key = enumeration.nextElement();
      System.out.println(key);
    }
    System.out.println("====================================");
  }

  //---------------------------------------------------------------------------
  /**
   * Update ourselves with the information found in ProjectAclInfo:
   * Takes over the info's inherit flag.
   * Takes over the info's _permissions; our entries missing there are removed
   * if their key is a String or authMode is at least 3. Without standard
   * authentication our String-based entries (except guest and dummy_owner)
   * are kept.
   * Removes our accounts that the info does not have and takes over the info's
   * non-empty passwords.
   * The default infos are merged the same way.
   * @param info the info to merge.
   * @param authMode the authMode of the server.
   */
  public void mergeAccountsAndPermissions(ProjectAclInfo info, int authMode) {
    String message = "PAI::mergeAccountsAndPermissions: ";

    // Inherit
    boolean hmmm = info.getInherit();
    setInherit(hmmm);

    // Permissions
    Hashtable infoPerms = info.getPermissions();
    Enumeration keys = _permissions.keys();
    if(Authentication.modeSupported(Authentication.AUTHENTICATION_STANDARD) == false) {
      // Keep our String-based entries, except guest and dummy_owner.
      while(keys.hasMoreElements()) {
        Object entry = keys.nextElement();
        if(entry instanceof String) {
          String keyname = (String)entry;
          String passwd = _accountsPasswords.getPassword(keyname);
          if(keyname.equalsIgnoreCase(GUEST) && (passwd == null || passwd.equalsIgnoreCase(GUEST)) ||
            keyname.equalsIgnoreCase(DUMMY_OWNER) && (passwd == null || passwd.equalsIgnoreCase(DUMMY_OWNER))) {
            continue;
          }
          infoPerms.put(keyname, _permissions.get(keyname));
        }
      }
    }
    // Remove our entries that the info does not have.
    for (Enumeration e = _permissions.keys(); e.hasMoreElements(); ) {
      Object entry = e.nextElement();
      if(infoPerms.get(entry) == null && (entry instanceof String || authMode >= 3)) {
        _permissions.remove(entry);
      }
    }
    for (Enumeration e = infoPerms.keys(); e.hasMoreElements(); ) {
      Object key = e.nextElement();
      Object perms = infoPerms.get(key);
      _permissions.put(key, perms);
    }

    // Accounts & passwords.
    AccountsPasswords infoAp = info.getAccountsPasswords();

    // Go through our AccountsPasswords values and remove all elements
    // not present in the new list.
    for (Enumeration e = _accountsPasswords.elements(); e.hasMoreElements(); ) {
      AccountPassword ap = (AccountPassword) e.nextElement();
      if(infoAp.getPassword(ap._account) == null) {
        _accountsPasswords.remove(ap._account);
      }
    }
    // Add the ones in the new list.
    for (Enumeration e = infoAp.elements(); e.hasMoreElements(); ) {
      AccountPassword ap = (AccountPassword) e.nextElement();
      if (ap._password.equals("") == false) {
        _accountsPasswords.add(ap._account, ap._password);
      }
    }

    // Report String-based _permissions keys that have no entry in _accountsPasswords.
    for (Enumeration e = _permissions.keys(); e.hasMoreElements(); ) {
      Object key = e.nextElement();
      if(key instanceof String && _accountsPasswords.getPassword((String) key) == null) {
        System.out.println(message + "The key " + (String) key + " exists in the _permissions Hashtable, but has no AccountPassword entry in the _accountsPasswords");
      }
    }
    // Report accounts that have no entry in _permissions.
    for (Enumeration e = _accountsPasswords.elements(); e.hasMoreElements(); ) {
      AccountPassword ap = (AccountPassword)e.nextElement();
      if(_permissions.get(ap._account) == null) {
        System.out.println(message + "The AccountPassword for " + ap._account +
          " exists in the _accountsPasswords list, but has no entry in the _permissions Hashtable");
      }
    }
    
    // Default project acl infos
    ProjectAclInfo localDefaultProjectAclInfo;
    ProjectAclInfo remoteDefaultProjectAclInfo;
    int levels = 2;
    for (int i = 1; i <= levels; i++) {
      remoteDefaultProjectAclInfo = info.getDefaultProjectAclInfo(i);
      localDefaultProjectAclInfo = getDefaultProjectAclInfo(i);
      if (remoteDefaultProjectAclInfo == null) {
        setDefaultProjectAclInfo(i, null);
      } else {
        if (localDefaultProjectAclInfo == null) {
          // Deep clone info.
          setDefaultProjectAclInfo(i, (ProjectAclInfo) remoteDefaultProjectAclInfo.clone());
        } else {
          // Update localDefaultProjectAclInfo.
          localDefaultProjectAclInfo.mergeAccountsAndPermissions(remoteDefaultProjectAclInfo, authMode);
        }
      }
    }
  }

  //---------------------------------------------------------------------------
  /** Restores the transient fields from the stored hashtable. */
  public void updateTransients() throws IncompatibleVersionXcp, EssentialFieldMissingXcp, VersionMismatchXcp {
    try {
      super.updateTransients();

      Boolean inherit = null;
      if (null==(inherit=(Boolean)get(INHERIT_KEY))) throw new EssentialFieldMissingXcp(INHERIT_KEY);
      _inherit = inherit.booleanValue();

      if (null==(_accountsPasswords=(AccountsPasswords)get(ACCOUNTS_PASSWORDS_KEY))) throw new EssentialFieldMissingXcp(ACCOUNTS_PASSWORDS_KEY);


      ExtHashtable permsExtHashtable = (ExtHashtable)get(PERMISSIONS_KEY);
      _permissions = new Hashtable();
      if(permsExtHashtable != null) {
        for(Enumeration e=permsExtHashtable.keys(); e.hasMoreElements(); ) {
          String key = (String)e.nextElement();
          ExtVector value = (ExtVector)permsExtHashtable.get(key);
          _permissions.put(key, value.getVector());
        }
      }
      
      ExtVector permsKeysV = (ExtVector)get(PERMISSIONS_KEYS_KEY);
      ExtVector permsValuesV = (ExtVector)get(PERMISSIONS_VALUES_KEY);
      if(permsKeysV != null && permsValuesV != null) {
        Vector keys = permsKeysV.getVector();
        Vector values = permsValuesV.getVector();
        int size = keys.size();
        for(int i=0; i<size; ++i) {
          Vector vector2 = ((ExtVector)values.elementAt(i)).getVector();
          _permissions.put(keys.elementAt(i), vector2);
        }
      }
      
      if (null==(_defaultProjectAclInfos=(ExtHashtable)get(DEFAULT_PROJECT_ACL_INFOS_KEY))) throw new EssentialFieldMissingXcp(DEFAULT_PROJECT_ACL_INFOS_KEY);
      _acctMgrInfoTable = (ExtHashtable)get(ACCOUNT_MANAGER_INFO_TABLE_KEY);
      if(_acctMgrInfoTable == null) {
        _acctMgrInfoTable = new ExtHashtable();
      }

    } catch (ClassCastException iv) {
      throw new IncompatibleVersionXcp();
    }
  }

  //---------------------------------------------------------------------------
  /** Stores the transient fields in the hashtable. */
  public void updateHashtable() {
    super.updateHashtable();

    put(INHERIT_KEY, new Boolean(_inherit));
    put(ACCOUNTS_PASSWORDS_KEY, _accountsPasswords);
    
    // Put the Hashtable for the keys of _permissions that are Strings.
    ExtHashtable permsExtHashtable = new ExtHashtable();
    for(Enumeration e=_permissions.keys(); e.hasMoreElements(); ) {
      Object key = e.nextElement();
      if(key instanceof String) {
        Vector value = (Vector)_permissions.get(key);
        ExtVector extValue = new ExtVector(value);
        permsExtHashtable.put((String)key, extValue);
      }
    }
    put(PERMISSIONS_KEY, permsExtHashtable);

    // Now handle the remaining keys and values that are not Strings.
    boolean foundNonString = false;
    Enumeration e=_permissions.keys();
    Vector keysV = new Vector();
    Vector valuesV = new Vector();
    for(; e.hasMoreElements(); ) {
      Object key = e.nextElement();
      if(key instanceof String == false) {
        // Make a note that we found a non-String entry in the _permissions Hashtable.
        foundNonString = true;

        Vector value = (Vector)_permissions.get(key);
        ExtVector extValue = new ExtVector(value);
        keysV.addElement(key);
        valuesV.addElement(extValue);
      }
    }
    if(foundNonString == true) {
      ExtVector keysEV = new ExtVector(keysV);
      ExtVector valuesEV = new ExtVector(valuesV);
      put(PERMISSIONS_KEYS_KEY, keysEV);
      put(PERMISSIONS_VALUES_KEY, valuesEV);
    }
    
    put(DEFAULT_PROJECT_ACL_INFOS_KEY, _defaultProjectAclInfos);
    put(ACCOUNT_MANAGER_INFO_TABLE_KEY, _acctMgrInfoTable);
  }

  //---------------------------------------------------------------------------
  /**
   * Add the given Principal and list of String permissions to us.
   */
  public void addEntry(Principal p, Vector perms) {
    checkPerms(perms);
    _permissions.put(p, perms);
  }

  //---------------------------------------------------------------------------
  /**
   * Removes entries associated with the given Principal.
   */
  public Vector removeEntry(Principal p) {
    Vector result = (Vector)_permissions.remove(p);
    return result;
  }

  //---------------------------------------------------------------------------
  /**
   * Replace the given Principal with a new one.
   */
  public void replaceEntry(Principal oldP, Principal newP) {
    Vector perms = removeEntry(oldP);
    if(perms == null) {
      System.out.println("replaceEntry: no entry found for Principal " + oldP);
      return;
    }
    addEntry(newP, perms);
  }

  //---------------------------------------------------------------------------
  /**
   * Replace the given Principal with a new one and its permissions.
   */
  public void replaceEntry(Principal oldP, Principal newP, Vector newPerms) {
    checkPerms(newPerms);
    Vector perms = removeEntry(oldP);
    if(perms != null) {
      _permissions.put(newP, newPerms);
    }
  }

  //---------------------------------------------------------------------------
  /**
   * Set or change the permissions associated with the given Principal.
   */
  public void setPermissionsForEntry(Principal p, Vector perms) {
    _permissions.put(p, perms);
  }

  //---------------------------------------------------------------------------
  private transient boolean _inherit;
  private transient AccountsPasswords _accountsPasswords;

  private transient Hashtable _permissions;
  private transient ExtHashtable _defaultProjectAclInfos;
  private transient ExtHashtable _acctMgrInfoTable;

  private static final String INHERIT_KEY = "inherit";
  private static final String ACCOUNTS_PASSWORDS_KEY = "accounts.passwords";
  private static final String PERMISSIONS_KEY = "permissions.key";
  private static final String DEFAULT_PROJECT_ACL_INFOS_KEY = "default.project.acl.infos";
  private static final String ACCOUNT_MANAGER_INFO_TABLE_KEY = "AccountManagerInfoTable";

  // if the _permissions table has non-String-based keys, then we will go:
  // _permissions.keys to a Vector of these keys
  // _permissions.values to a Vector of the Vector permissions for each key.
  // Both of these are in order.
  // We serialize these as well.
  private static final String PERMISSIONS_KEYS_KEY = "permissions.keys";
  private static final String PERMISSIONS_VALUES_KEY = "permissions.values";
  /** Tell BaseStorableObject how many anonymous fields we have. */
  private static final int TRANSIENT_VARIABLE_COUNT = 6;


  //---------------------------------------------------------------------------
  private static final long serialVersionUID = -1358335419573404644L;

  //---------------------------------------------------------------------------
  public static final String DUMMY_OWNER = "dummy_owner";

  //---------------------------------------------------------------------------
  public static final String GUEST = "guest";

  //---------------------------------------------------------------------------
  public static final Principal GUEST_PRINCIPAL = new AcctPwdPrincipal(GUEST, GUEST);

  //---------------------------------------------------------------------------
  public static void main(String[] args) {
    ProjectAclInfo acl = new ProjectAclInfo();
    Vector adminPermission = new Vector();
    adminPermission.addElement("admin");
    acl.addEntry("dummy_owner", "dummy_owner", adminPermission);
    Vector guestReadPermission = new Vector();
    guestReadPermission.addElement("read");
    acl.addEntry("guest", "guest", guestReadPermission);
    acl.setInherit(false);
    System.out.println(acl);

    
    ProjectAclInfo root = new ProjectAclInfo();
    Vector admin = new Vector();
    admin.addElement("admin");
    root.addEntry("dummy_owner", "dummy_owner", admin);
    root.setInherit(true);
    
    System.out.println(root);
    
    ProjectAclInfo pai2 = (ProjectAclInfo)root.clone();
    System.out.println("pai2 = pai? " + pai2.equals(root));
    Vector guestPermission = new Vector();
    guestPermission.addElement("read");
    pai2.setPermissionsForEntry("dummy_owner", guestPermission);
    System.out.println("now equal? " + pai2.equals(root));
  }

}
