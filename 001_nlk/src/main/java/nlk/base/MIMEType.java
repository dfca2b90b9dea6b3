/*
 * Models a MIME type as a major and a minor part, read either as two strings or as one
 * "major/minor" string, and written back in that form by toString. Equality and hashing both work
 * on that text with case ignored, so "Text/HTML" and "text/html" are one type and also hash alike.
 */
package nlk.base;

import java.io.Serializable;

import nlk.exception.InvalidParameterXcp;

/**
 * A MIME type, major/minor. Types compare without regard to case.
 */
public class MIMEType implements Serializable
{
    private static final long serialVersionUID = 2170574862934617935L;

    private final String _majorType;

    private final String _minorType;

    public MIMEType(String majorType, String minorType)
    {
        if (null == majorType)
            throw new NullPointerException("majorType");
        if (null == minorType)
            throw new NullPointerException("minorType");
        _majorType = majorType;
        _minorType = minorType;
    }

    /**
     * Reads the "major/minor" form that toString gives.
     */
    public MIMEType(String type) throws InvalidParameterXcp
    {
        // The split is at the first slash: "text/plain" gives "text" and "plain", and "a/b/c"
        // gives "a" and "b/c". A slash at index 0 ("/plain") or at the end ("text/") leaves a part
        // empty and is rejected, as is a string with no slash.
        int slash = type.indexOf('/');
        if (slash <= 0 || slash == type.length() - 1)
            throw new InvalidParameterXcp(type);
        _majorType = type.substring(0, slash);
        _minorType = type.substring(slash + 1);
    }

    public MIMEType(MIMEType type)
    {
        this(type._majorType, type._minorType);
    }

    public String getMajorType()
    {
        return _majorType;
    }

    public String getMinorType()
    {
        return _minorType;
    }

    public boolean equals(Object o)
    {
        return (o instanceof MIMEType) && toString().equalsIgnoreCase(o.toString());
    }

    public int hashCode()
    {
        // Lower-casing keeps the hash in step with the case-blind equals.
        return toString().toLowerCase().hashCode();
    }

    public String toString()
    {
        return _majorType + "/" + _minorType;
    }
}
