package nlk.base;

import java.util.Enumeration;

/**
 * A set of named style values (colors, fonts, sizes, icons, flags) that graphical entities are
 * drawn with. The values are kept in the storable table, next to "_id".
 */
public class StyleSheet extends BaseStorableObject
{
    /** Stored and sent with the sheet, beside its table. */
    private String _name;

    private transient String _type;

    private static final long serialVersionUID = 6647160264931035872L;

    public StyleSheet()
    {
        super(-1);
    }

    public StyleSheet(ObjectId id)
    {
        super(id, -1);
    }

    public String getName()
    {
        return _name;
    }

    public void setName(String name)
    {
        _name = name;
    }

    /** The kind of sheet; null for a plain sheet. */
    public String getType()
    {
        return _type;
    }

    /** All keys, "_id" among them. */
    public Enumeration getAllKeys()
    {
        updateHashtable();
        return getKeys();
    }
}
