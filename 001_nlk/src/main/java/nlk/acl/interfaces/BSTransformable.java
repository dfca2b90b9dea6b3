package nlk.acl.interfaces;

/**
 * A storable form of an object that cannot be stored by itself; it gives the object back.
 */
public interface BSTransformable
{
    public Object getWrappedObject();
}
