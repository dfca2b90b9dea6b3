/*
 * Keeps an access control list as two tables of entries, granted and denied, keyed by principal
 * name, and works out which permissions a principal ends up with. addEntry, removeEntry and
 * setName each require the caller to pass isOwner; of the read methods, only getEntry checks
 * ownership. getPermissions finds the principal's groups with getAcquiredGroup, merges what those
 * groups are granted and denied, then applies the principal's own entries on top. The name and
 * both tables are transient: updateHashtable copies them into the inherited key/value store, and
 * updateTransients restores them and rebuilds any missing value.
 */
package nlk.acl;

import java.security.Principal;
import java.security.acl.Acl;
import java.security.acl.AclEntry;
import java.security.acl.Group;
import java.security.acl.NotOwnerException;
import java.security.acl.Permission;
import java.util.Enumeration;
import java.util.Vector;

import nlk.acl.interfaces.BSTransformable;
import nlk.base.ExtHashtable;
import nlk.base.ObjectId;
import nlk.exception.EssentialFieldMissingXcp;
import nlk.exception.IncompatibleVersionXcp;
import nlk.exception.VersionMismatchXcp;

public class AclImpl
    extends OwnerImpl
    implements Acl
{
    private transient String _name;
    /**
     * Values are the wrappers returned by AclEntryImpl.transform, and readers unwrap them with
     * getWrappedObject. A name has at most one entry per table, but the same name may appear in
     * both tables.
     */
    private transient ExtHashtable _positiveEntries;
    private transient ExtHashtable _negativeEntries;
    private static final int DEFAULT_HASHTABLE_SIZE = 7;
    private static final int TRANSIENT_VARIABLE_COUNT = 3;
    private static final String NAME_ACL_KEY = "_name";
    private static final String POSITIVE_ENTRIES_ACL_KEY = "_positiveEntries";
    private static final String NEGATIVE_ENTRIES_ACL_KEY = "_negativeEntries";
    static final long serialVersionUID = -630730660366852003L;
    /**
     * Filled on the first addEntry call and reused after that.
     */
    static Class aclEntryImplClass = null;

    public AclImpl(PrincipalImpl owner)
    {
        this(owner, 0);
    }

    public AclImpl(ObjectId po, PrincipalImpl owner)
    {
        this(po, owner, 0);
    }

    public AclImpl(PrincipalImpl owner, int extraSize)
    {
        // The 3 added to extraSize equals the number of values updateHashtable stores. The
        // superclass receives owner before the null check runs, because the super call must come
        // first.
        super(owner, extraSize + 3);
        if (owner == null) throw new NullPointerException("principal");

        // A new list is named after its owner and starts with one entry that grants the owner
        // "admin".
        this._name = owner.getName();
        this._negativeEntries = new ExtHashtable();
        this._positiveEntries = new ExtHashtable();

        setupInitialPermissions(owner);
    }

    public AclImpl(ObjectId po, PrincipalImpl owner, int extraSize)
    {
        // Same setup as the constructor above, except that the object id is also required.
        super(po, owner, extraSize + 3);
        if (owner == null) throw new NullPointerException("principal");
        if (po == null) throw new NullPointerException("id");

        this._name = owner.getName();
        this._negativeEntries = new ExtHashtable();
        this._positiveEntries = new ExtHashtable();

        setupInitialPermissions(owner);
    }

    public void setName(Principal principal, String name)
        throws NotOwnerException
    {
        if (principal == null)
            throw new NullPointerException("arg0");
        if (name == null) {
            throw new NullPointerException("arg1");
        }
        if (!isOwner(principal)) {
            throw new NotOwnerException();
        }
        this._name = name;
    }

    public String getName()
    {
        return this._name;
    }

    public boolean addEntry(Principal caller, AclEntry entry)
        throws NotOwnerException
    {
        if (caller == null)
            throw new NullPointerException("arg0");
        if (entry == null) {
            throw new NullPointerException("arg1");
        }
        if (!isOwner(caller)) {
            throw new NotOwnerException();
        }

        // An entry of any other AclEntry type is replaced by a new AclEntryImpl built from it, so
        // transform always receives this package's type.
        if (!(entry instanceof AclEntryImpl)) {
            entry = new AclEntryImpl(entry);
        }

        Object bsentry = AclEntryImpl.transform(aclEntryImplClass != null ? aclEntryImplClass : (aclEntryImplClass = classForName("nlk.acl.AclEntryImpl")), entry);
        Principal aclEntryPrincipal = entry.getPrincipal();
        ExtHashtable entryTable = entry.isNegative() ? this._negativeEntries : this._positiveEntries;

        // A second entry with the same principal name and sign is refused and the stored one is
        // kept. Example: adding a positive entry for "bob" twice returns true, then false.
        if (entryTable.containsKey(aclEntryPrincipal.getName())) {
            return false;
        }
        entryTable.put(aclEntryPrincipal.getName(), bsentry);

        return true;
    }

    public boolean removeEntry(Principal caller, AclEntry entry)
        throws NotOwnerException
    {
        if (caller == null)
            throw new NullPointerException("arg0");
        if (entry == null) {
            throw new NullPointerException("arg1");
        }
        if (!isOwner(caller)) {
            throw new NotOwnerException();
        }

        // Matching uses only the principal name and sign, and the entry's permissions are not
        // compared. Any negative entry for "bob" therefore removes the stored negative entry for
        // "bob".
        Principal aclEntryPrincipal = entry.getPrincipal();
        ExtHashtable entryTable = entry.isNegative() ? this._negativeEntries : this._positiveEntries;

        if (!entryTable.containsKey(aclEntryPrincipal.getName())) {
            return false;
        }
        entryTable.remove(aclEntryPrincipal.getName());

        return true;
    }

    public Enumeration getPermissions(Principal principal)
    {
        if (principal == null) {
            throw new NullPointerException("arg0");
        }
        Vector<Object> grantedPermissions = new Vector();
        Vector<Object> deniedPermissions = new Vector();
        Vector<Object> aclEntryPermissions = new Vector();
        Vector<Object> deniedAclEntries = new Vector();
        BSTransformable bsentry = null;
        AclEntry aclEntry = null;

        // The first pass collects everything denied to any of the principal's groups, and the
        // second pass collects everything granted. Each list holds a permission only once.
        Vector groupPrincipals = getAcquiredGroup(principal);
        Enumeration groupPrincipalsEnumeration = groupPrincipals.elements();

        while (groupPrincipalsEnumeration.hasMoreElements()) {
            Group groupPrincipal = (Group)groupPrincipalsEnumeration.nextElement();
            if (this._negativeEntries.containsKey(groupPrincipal.getName())) {
                bsentry = (BSTransformable)this._negativeEntries.get(groupPrincipal.getName());
                aclEntry = (AclEntry)bsentry.getWrappedObject();
                for (Enumeration permissionEnumeration = aclEntry.permissions(); permissionEnumeration.hasMoreElements();) {
                    Object o = permissionEnumeration.nextElement();
                    if (!deniedPermissions.contains(o)) {
                        deniedPermissions.add(o);
                    }
                }
            }
        }

        groupPrincipalsEnumeration = groupPrincipals.elements();

        while (groupPrincipalsEnumeration.hasMoreElements()) {
            Group groupPrincipal = (Group)groupPrincipalsEnumeration.nextElement();
            if (this._positiveEntries.containsKey(groupPrincipal.getName())) {
                bsentry = (BSTransformable)this._positiveEntries.get(groupPrincipal.getName());
                aclEntry = (AclEntry)bsentry.getWrappedObject();
                for (Enumeration permissionEnumeration = aclEntry.permissions(); permissionEnumeration.hasMoreElements();) {
                    Object o = permissionEnumeration.nextElement();
                    if (!grantedPermissions.contains(o)) {
                        grantedPermissions.add(o);
                    }
                }
            }
        }

        // After washing, a permission that one group grants and another denies is gone from the
        // group result. Example: group A grants read and write and group B denies write, so
        // granted becomes [read].
        washPermissions(grantedPermissions, deniedPermissions);
        bsentry = null;
        aclEntry = null;
        // Entries for the principal itself override the group results
        if ((principal instanceof PrincipalImpl)) {
            // This step runs only for PrincipalImpl principals; for any other type, such as a
            // Group, the group result is returned as it stands.
            bsentry = (BSTransformable)this._negativeEntries.get(principal.getName());
            if (bsentry != null) {
                aclEntry = (AclEntry)bsentry.getWrappedObject();
            } else {
                aclEntry = null;
            }
            Enumeration deniedEntries = aclEntry != null ? aclEntry.permissions() : new Vector().elements();

            bsentry = (BSTransformable)this._positiveEntries.get(principal.getName());
            if (bsentry != null) {
                aclEntry = (AclEntry)bsentry.getWrappedObject();
            } else {
                aclEntry = null;
            }
            Enumeration grantedEntries = aclEntry != null ? aclEntry.permissions() : new Vector().elements();
            Object o;
            // Own grants are added first and own denials removed afterwards. An own grant can
            // restore a permission that groups cancelled, and an own denial beats an own grant.
            // Example: groups leave [read], and own entries grant write and deny read, giving
            // [write].
            while (grantedEntries.hasMoreElements()) {
                o = grantedEntries.nextElement();
                if (!grantedPermissions.contains(o)) {
                    grantedPermissions.add(o);
                }
            }
            while (deniedEntries.hasMoreElements()) {
                o = deniedEntries.nextElement();
                if (grantedPermissions.contains(o)) {
                    grantedPermissions.remove(o);
                }
            }
        }
        return grantedPermissions.elements();
    }

    public Enumeration entries()
    {
        // Unwrapped entries from the positive table come first, then those from the negative
        // table.
        Vector<AclEntry> entries = new Vector();
        BSTransformable bsentry = null;
        for (Enumeration e = this._positiveEntries.elements(); e.hasMoreElements();) {
            bsentry = (BSTransformable)e.nextElement();
            entries.add((AclEntry)bsentry.getWrappedObject());
        }
        for (Enumeration e = this._negativeEntries.elements(); e.hasMoreElements();) {
            bsentry = (BSTransformable)e.nextElement();
            entries.add((AclEntry)bsentry.getWrappedObject());
        }
        return entries.elements();
    }

    public boolean checkPermission(Principal principal, Permission permission)
    {
        if (principal == null)
            throw new NullPointerException("arg0");
        if (permission == null) {
            throw new NullPointerException("arg1");
        }

        // The full permission list is resolved again on every call and compared with equals, so
        // the cost grows with the number of groups and entries.
        for (Enumeration permissions = getPermissions(principal); permissions.hasMoreElements();) {
            if (permission.equals(permissions.nextElement())) {
                return true;
            }
        }
        return false;
    }

    public AclEntry getEntry(Principal owner, Principal target, boolean isPositive)
        throws NotOwnerException
    {
        if (owner == null)
            throw new NullPointerException("owner");
        if (target == null)
            throw new NullPointerException("target");
        if (!isOwner(owner)) {
            throw new NotOwnerException();
        }

        // Returns null when the target has no entry of the requested sign.
        if (isPositive) {
            BSTransformable x = (BSTransformable)this._positiveEntries.get(target.getName());
            return x != null ? (AclEntry)x.getWrappedObject() : null;
        }
        BSTransformable x = (BSTransformable)this._negativeEntries.get(target.getName());
        return x != null ? (AclEntry)x.getWrappedObject() : null;
    }

    /**
     * Returns all groups named in this ACL that the principal belongs to,
     * directly or through other such groups.
     */
    public Vector getAcquiredGroup(Principal pr)
    {
        if (pr == null) throw new NullPointerException("pr");
        Vector<Principal> prPr = new Vector();
        Vector<Principal> result = new Vector();
        Vector<Principal> p = new Vector();
        prPr.add(pr);
        AclEntry entry = null;
        BSTransformable bsentry = null;
        Principal principal = null;
        // The candidates are the Group principals of all entries, positive or negative, each
        // listed once.
        for (Enumeration enumeration = this._negativeEntries.elements(); enumeration.hasMoreElements();) {
            bsentry = (BSTransformable)enumeration.nextElement();
            entry = (AclEntry)bsentry.getWrappedObject();
            principal = entry.getPrincipal();
            if (((principal instanceof Group)) && (!p.contains(principal)))
                p.add(principal);
        }
        for (Enumeration enumeration = this._positiveEntries.elements(); enumeration.hasMoreElements();) {
            bsentry = (BSTransformable)enumeration.nextElement();
            entry = (AclEntry)bsentry.getWrappedObject();
            principal = entry.getPrincipal();
            if (((principal instanceof Group)) && (!p.contains(principal)))
                p.add(principal);
        }
        // Breadth-first walk: the queue starts with pr. Each principal taken from the queue adds
        // every candidate group that contains it and is neither found nor already queued, which
        // also stops cycles. Example: bob in G1 and G1 in G2 gives [G1, G2]. If pr is itself a
        // Group, it comes first in the result.
        while (prPr.size() > 0) {
            principal = prPr.remove(0);
            if ((principal instanceof Group)) {
                result.add(principal);
            }
            for (Enumeration enumeration = p.elements(); enumeration.hasMoreElements();) {
                Object o = enumeration.nextElement();
                if ((o instanceof Group)) {
                    Group group = (Group)o;
                    if ((group.isMember(principal)) &&
                        (!result.contains(group)) &&
                        (!prPr.contains(group)))
                        prPr.add(group);
                }
            }
        }
        return result;
    }

    public void updateTransients()
        throws IncompatibleVersionXcp, EssentialFieldMissingXcp, VersionMismatchXcp
    {
        // The superclass state is restored first; then each value is read back under the key that
        // updateHashtable writes it to.
        super.updateTransients();
        try
        {
            this._name = ((String)get("_name"));
            if (this._name == null)
            {
                // A missing name defaults to "guest", and setModified is called for each value
                // rebuilt here.
                this._name = "guest";
                setModified();
            }
            this._positiveEntries = ((ExtHashtable)get("_positiveEntries"));
            if (this._positiveEntries == null)
            {
                this._positiveEntries = new ExtHashtable();
                // A rebuilt positive table also gets a guest "admin" entry through
                // setupInitialPermissions, which ignores any failure.
                setupInitialPermissions(new PrincipalImpl("guest"));
                setModified();
            }
            this._negativeEntries = ((ExtHashtable)get("_negativeEntries"));
            if (this._negativeEntries == null)
            {
                this._negativeEntries = new ExtHashtable();
                setModified();
            }
        } catch (ClassCastException x) {
            x.printStackTrace();
            throw new IncompatibleVersionXcp();
        }
    }

    public void updateHashtable()
    {
        // These keys must match the ones read in updateTransients.
        super.updateHashtable();
        put("_name", this._name);
        put("_positiveEntries", this._positiveEntries);
        put("_negativeEntries", this._negativeEntries);
    }

    // Drops permissions that are both granted and denied from both lists
    private void washPermissions(Vector pos, Vector neg)
    {
        // The loop walks a clone because neg changes inside it; removing from the Vector being
        // enumerated would skip elements.
        Enumeration e = ((Vector)neg.clone()).elements();
        while (e.hasMoreElements()) {
            Object o = e.nextElement();
            if (pos.contains(o)) {
                pos.remove(o);
                neg.remove(o);
            }
        }
    }

    private void setupInitialPermissions(Principal p)
    {
        // addEntry requires p to pass isOwner, and any exception is swallowed, so a refused call
        // leaves the list without this admin entry.
        AclEntryImpl _entry = new AclEntryImpl();
        _entry.setPrincipal(p);
        _entry.addPermission(new PermissionImpl("admin"));
        try { addEntry(p, _entry);
        }
        catch (Exception e) {}
    }

    static Class classForName(String className) {
        // A missing class is rethrown as an Error, so callers need no checked handler.
        try { return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
