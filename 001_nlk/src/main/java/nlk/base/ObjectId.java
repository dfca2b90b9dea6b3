package nlk.base;

import java.io.Serializable;
import java.util.UUID;

/**
 * A unique id. Two ids are equal when their texts are, and toString gives the text that the
 * String constructor reads back.
 */
public class ObjectId implements Serializable
{
    private static final long serialVersionUID = -3512839514562398187L;

    private final String _id;

    /** Makes a new id that no other object has. */
    public ObjectId()
    {
        _id = UUID.randomUUID().toString();
    }

    public ObjectId(String id)
    {
        if (null == id)
            throw new NullPointerException("id");
        _id = id;
    }

    public boolean equals(Object o)
    {
        return (o instanceof ObjectId) && _id.equals(((ObjectId) o)._id);
    }

    public int hashCode()
    {
        return _id.hashCode();
    }

    public String toString()
    {
        return _id;
    }
}
