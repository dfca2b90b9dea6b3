/*
 * Two permissions are equal only when both are PermissionImpl with the same name, so the Vector
 * lookups of ACL entries match them by name.
 */
package nlk.acl;

import java.io.Serializable;
import java.security.acl.Permission;

/**
 * A permission known by its name, such as "read" or "admin".
 */
public class PermissionImpl
    implements Permission, Serializable
{
    private String _name;
    static final long serialVersionUID = 3925441740862611385L;

    public PermissionImpl(String name)
    {
        // Refusing null lets equals and hashCode use the name without checks.
        if (name == null) throw new NullPointerException("name");
        this._name = name;
    }

    public boolean equals(Object obj)
    {
        return (obj instanceof PermissionImpl) && this._name.equals(((PermissionImpl)obj)._name);
    }

    public int hashCode()
    {
        return this._name.hashCode();
    }

    public String toString()
    {
        return this._name;
    }
}
