/*
 * Keeps the name in a transient field that updateHashtable writes under "_name" and
 * updateTransients reads back after loading. Equality and hash depend on the name alone.
 */
package nlk.acl;

import java.security.Principal;

import nlk.base.BaseStorableObject;
import nlk.base.ObjectId;
import nlk.exception.EssentialFieldMissingXcp;
import nlk.exception.IncompatibleVersionXcp;
import nlk.exception.VersionMismatchXcp;

/**
 * A storable principal known by its name. Principals with the same name are equal.
 */
public class PrincipalImpl
    extends BaseStorableObject
    implements Principal
{
    private transient String _name;
    private static final String NAME_KEY = "_name";
    private static final int TRANSIENT_VARIABLE_COUNT = 1;
    static final long serialVersionUID = -4389137214725386427L;

    public PrincipalImpl(String name)
    {
        super(TRANSIENT_VARIABLE_COUNT);
        if (name == null) throw new NullPointerException("name");
        this._name = name;
    }

    /**
     * Leaves the name null until updateTransients fills it; until then this principal equals
     * nothing, not even itself, and hashes to 0.
     */
    public PrincipalImpl(int transientCount)
    {
        super(TRANSIENT_VARIABLE_COUNT + transientCount);
    }

    public PrincipalImpl(ObjectId refToThis, int transientCount)
    {
        super(refToThis, TRANSIENT_VARIABLE_COUNT + transientCount);
    }

    public String getName()
    {
        return this._name;
    }

    public boolean equals(Object obj)
    {
        // Any PrincipalImpl subclass, such as LDAPPrincipal, with the same name is equal; a null
        // name on the other side gives false through String.equals.
        return (obj instanceof PrincipalImpl) && this._name != null && this._name.equals(((PrincipalImpl)obj).getName());
    }

    public int hashCode()
    {
        return this._name == null ? 0 : this._name.hashCode();
    }

    public String toString()
    {
        return this._name;
    }

    public void updateTransients()
        throws IncompatibleVersionXcp, EssentialFieldMissingXcp, VersionMismatchXcp
    {
        super.updateTransients();
        try {
            this._name = (String)get(NAME_KEY);
        } catch (ClassCastException x) {
            throw new IncompatibleVersionXcp();
        }
        // The check follows the cast, so an absent key and a stored null both raise
        // EssentialFieldMissingXcp.
        if (this._name == null) throw new EssentialFieldMissingXcp(NAME_KEY);
    }

    public void updateHashtable()
    {
        super.updateHashtable();
        put(NAME_KEY, this._name);
    }
}
