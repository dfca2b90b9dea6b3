package nlk.acl;

import java.io.Serializable;
import java.security.Principal;
import java.security.acl.AclEntry;
import java.security.acl.Permission;
import java.util.Enumeration;
import java.util.Vector;

import nlk.acl.interfaces.BSTransformable;

/**
 * One entry of an ACL: a principal and the permissions it is granted, or denied when the entry
 * is negative. An entry is its own storable form (see transform).
 */
public class AclEntryImpl
    implements AclEntry, BSTransformable, Serializable
{
    private Principal _principal;
    private boolean _negative;
    private Vector _permissions = new Vector();
    static final long serialVersionUID = -2137064418323839263L;

    public AclEntryImpl()
    {
    }

    /** Copies the principal, the sign and the permissions of another entry. */
    public AclEntryImpl(AclEntry entry)
    {
        this._principal = entry.getPrincipal();
        this._negative = entry.isNegative();
        for (Enumeration e = entry.permissions(); e.hasMoreElements();) {
            addPermission((Permission)e.nextElement());
        }
    }

    /**
     * Returns the storable form of the entry, as an instance of the given class: the entry
     * itself when it already is one, else a copy.
     */
    public static Object transform(Class cls, AclEntry entry)
    {
        return cls.isInstance(entry) ? entry : new AclEntryImpl(entry);
    }

    public Object getWrappedObject()
    {
        return this;
    }

    /** The principal can be set once; false if it was set already. */
    public boolean setPrincipal(Principal principal)
    {
        if (this._principal != null) return false;
        this._principal = principal;
        return true;
    }

    public Principal getPrincipal()
    {
        return this._principal;
    }

    public void setNegativePermissions()
    {
        this._negative = true;
    }

    public boolean isNegative()
    {
        return this._negative;
    }

    /** False if the permission is already in the entry. */
    public boolean addPermission(Permission permission)
    {
        if (this._permissions.contains(permission)) return false;
        this._permissions.addElement(permission);
        return true;
    }

    public boolean removePermission(Permission permission)
    {
        return this._permissions.removeElement(permission);
    }

    public boolean checkPermission(Permission permission)
    {
        return this._permissions.contains(permission);
    }

    public Enumeration permissions()
    {
        return this._permissions.elements();
    }

    public String toString()
    {
        return (this._negative ? "-" : "+") + this._principal + "=" + this._permissions;
    }

    public Object clone()
    {
        return new AclEntryImpl(this);
    }
}
