/*
 * Keeps the owners of an ACL as a Vector of principals that only a caller who is already an owner
 * may grow or shrink, marking the object modified on each change. The Vector is transient:
 * updateHashtable stores it in the base class's table under "_owners" as an ExtVector, and
 * updateTransients reads it back after loading.
 */
package nlk.acl;

import java.security.Principal;
import java.security.acl.LastOwnerException;
import java.security.acl.NotOwnerException;
import java.security.acl.Owner;
import java.util.Vector;

import nlk.base.BaseStorableObject;
import nlk.base.ExtVector;
import nlk.base.ObjectId;
import nlk.exception.EssentialFieldMissingXcp;
import nlk.exception.IncompatibleVersionXcp;
import nlk.exception.VersionMismatchXcp;

/**
 * The storable list of owners of an ACL. It starts with one owner, and only owners may add or
 * delete owners; the last owner cannot be deleted.
 */
public class OwnerImpl
    extends BaseStorableObject
    implements Owner
{
    private transient Vector _owners;
    private static final String OWNERS_KEY = "_owners";
    /**
     * Counts the one transient field here; subclasses pass their own count through transientCount,
     * so the base class gets the total.
     */
    private static final int TRANSIENT_VARIABLE_COUNT = 1;
    static final long serialVersionUID = 5237480167823657651L;

    public OwnerImpl(PrincipalImpl owner, int transientCount)
    {
        super(TRANSIENT_VARIABLE_COUNT + transientCount);
        this._owners = new Vector();
        // With a null owner the list starts empty, so isOwner is false for every caller and
        // addOwner always throws NotOwnerException.
        if (owner != null) this._owners.addElement(owner);
    }

    public OwnerImpl(ObjectId id, PrincipalImpl owner, int transientCount)
    {
        super(id, TRANSIENT_VARIABLE_COUNT + transientCount);
        this._owners = new Vector();
        if (owner != null) this._owners.addElement(owner);
    }

    public boolean isOwner(Principal owner)
    {
        return this._owners.contains(owner);
    }

    public boolean addOwner(Principal caller, Principal owner)
        throws NotOwnerException
    {
        if (!isOwner(caller)) throw new NotOwnerException();
        // The caller is checked first, so a non-owner gets NotOwnerException even when the
        // principal is already an owner.
        if (this._owners.contains(owner)) return false;
        this._owners.addElement(owner);
        setModified();
        return true;
    }

    public boolean deleteOwner(Principal caller, Principal owner)
        throws NotOwnerException, LastOwnerException
    {
        if (!isOwner(caller)) throw new NotOwnerException();
        if (!this._owners.contains(owner)) return false;
        // This runs after the contains check, so with one owner, deleting any other principal
        // returns false while deleting that owner throws LastOwnerException.
        if (this._owners.size() == 1) throw new LastOwnerException();
        this._owners.removeElement(owner);
        setModified();
        return true;
    }

    public void updateTransients()
        throws IncompatibleVersionXcp, EssentialFieldMissingXcp, VersionMismatchXcp
    {
        super.updateTransients();
        try {
            // A stored value of another type raises ClassCastException, reported as
            // IncompatibleVersionXcp; an absent key is an EssentialFieldMissingXcp.
            ExtVector owners = (ExtVector)get(OWNERS_KEY);
            if (owners == null) throw new EssentialFieldMissingXcp(OWNERS_KEY);
            this._owners = owners.getVector();
        } catch (ClassCastException x) {
            throw new IncompatibleVersionXcp();
        }
    }

    public void updateHashtable()
    {
        super.updateHashtable();
        put(OWNERS_KEY, new ExtVector(this._owners));
    }
}
