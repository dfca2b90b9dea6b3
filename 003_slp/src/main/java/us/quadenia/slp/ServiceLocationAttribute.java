package us.quadenia.slp;

import java.util.Arrays;
import java.util.Vector;

/**
 * An attribute (RFC 2608, section 5): an id with values, which are Integer, Boolean, String or
 * byte[] (opaque). A keyword attribute has no values. Attributes are equal when their ids are equal
 * without regard to case and their values are equal; no values and an empty vector are the same.
 */
public class ServiceLocationAttribute
{
  private final String _id;
  private final Vector _values;

  public ServiceLocationAttribute(String id, Vector values)
  {
    _id = id;
    _values = values != null ? values : new Vector();
  }

  public String getId()
  {
    return _id;
  }

  public Vector getValues()
  {
    return _values;
  }

  public boolean equals(Object o)
  {
    if (!(o instanceof ServiceLocationAttribute))
    {
      return false;
    }
    ServiceLocationAttribute other = (ServiceLocationAttribute) o;
    return _id.equalsIgnoreCase(other._id) && Arrays.deepEquals(_values.toArray(), other._values.toArray());
  }

  public int hashCode()
  {
    return _id.toLowerCase().hashCode();
  }

  /**
   * The attribute in the form of an attribute list: id for a keyword, else (id=value,...).
   */
  public String toString()
  {
    if (_values.isEmpty())
    {
      return _id;
    }
    StringBuffer buf = new StringBuffer("(").append(_id).append('=');
    for (int i = 0; i < _values.size(); i++)
    {
      Object value = _values.elementAt(i);
      if (i > 0)
      {
        buf.append(',');
      }
      if (value instanceof byte[])
      {
        buf.append("\\FF");
        byte[] bytes = (byte[]) value;
        for (int j = 0; j < bytes.length; j++)
        {
          buf.append(String.format("\\%02X", bytes[j] & 0xFF));
        }
      }
      else
      {
        String text = value.toString();
        for (int j = 0; j < text.length(); j++)
        {
          char c = text.charAt(j);
          buf.append(SLPAttributeParser.RESERVED.indexOf(c) >= 0 ? String.format("\\%02X", (int) c)
                                                                 : String.valueOf(c));
        }
      }
    }
    return buf.append(')').toString();
  }
}
