/*
 * Turns an attribute list string into a vector of ServiceLocationAttribute objects in one pass
 * inside the constructor. The loop alternates between a parenthesised (id=values) item and a bare
 * keyword, and each item must be followed by optional white space and then a comma or the end. Ids
 * go through parseId and each comma-separated value through parseValue. Both fold white space and
 * call checkCharacters before a value is typed or unescaped, so unescape and hexAt can assume
 * every backslash starts two hex digits.
 */
package us.quadenia.slp;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

/**
 * Parses an attribute list (RFC 2608, section 5), such as (name=test),(port=8001),keyword, into
 * ServiceLocationAttributes. Values are typed: integers become Integer, true and false Boolean,
 * \FF followed by \xx bytes an opaque byte[], anything else a String with its \xx escapes decoded.
 * White space around ids and values is dropped and runs of it inside are folded to one space.
 */
public class SLPAttributeParser
{
  static final String RESERVED = "(),\\!<=>~";

  private final Vector _attributes = new Vector();

  /**
   * Walks attrList with pos at the start of each item; "(a=1,x), b" yields a with values Integer 1
   * and String "x", then keyword b with null values. An empty string yields no attributes.
   */
  public SLPAttributeParser(String attrList) throws ServiceLocationException
  {
    int pos = 0;
    int length = attrList.length();
    while (pos < length)
    {
      int end;
      if (attrList.charAt(pos) == '(')
      {
        // The first ')' and '=' after pos bound the item; checkCharacters rejects unescaped
        // reserved characters, so a ')' or '=' inside an id or value must be written as an escape.
        end = attrList.indexOf(')', pos);
        int equals = attrList.indexOf('=', pos);
        if (end < 0 || equals < 0 || equals > end)
        {
          throw parseError("unbalanced or incomplete attribute in '" + attrList + "'");
        }
        Vector values = new Vector();
        // Limit -1 keeps empty trailing values, so "(a=1,)" gives two values, the second an empty
        // String.
        String[] rawValues = attrList.substring(equals + 1, end).split(",", -1);
        for (int i = 0; i < rawValues.length; i++)
        {
          values.addElement(parseValue(rawValues[i]));
        }
        _attributes.addElement(new ServiceLocationAttribute(parseId(attrList.substring(pos + 1, equals)), values));
        // Steps past ')' so that the separator check below looks at what follows the item.
        end++;
      }
      else
      {
        end = attrList.indexOf(',', pos);
        end = end < 0 ? length : end;
        String keyword = attrList.substring(pos, end);
        // A blank keyword, as between two adjacent commas, is skipped rather than rejected.
        if (keyword.trim().length() > 0)
        {
          _attributes.addElement(new ServiceLocationAttribute(parseId(keyword), null));
        }
      }
      while (end < length && Character.isWhitespace(attrList.charAt(end)))
      {
        end++;
      }
      if (end < length && attrList.charAt(end) != ',')
      {
        throw parseError("',' expected at " + end + " in '" + attrList + "'");
      }
      // Skips the comma; after the last item end equals length and the loop stops.
      pos = end + 1;
      while (pos < length && Character.isWhitespace(attrList.charAt(pos)))
      {
        pos++;
      }
    }
  }

  public Vector getServiceLocationAttributes()
  {
    return _attributes;
  }

  private static String fold(String text)
  {
    return text.trim().replaceAll("\\s+", " ");
  }

  private static String parseId(String id) throws ServiceLocationException
  {
    id = fold(id);
    if (id.length() == 0 || id.indexOf('*') >= 0)
    {
      throw parseError("bad attribute id '" + id + "'");
    }
    checkCharacters(id);
    return id;
  }

  private static Object parseValue(String value) throws ServiceLocationException
  {
    value = fold(value);
    checkCharacters(value);
    if (value.regionMatches(true, 0, "\\FF", 0, 3))
    {
      return unescape(value.substring(3), true);
    }
    // At most nine digits always fit an int, so parsing cannot overflow; "1234567890" stays a
    // String.
    if (value.matches("[-+]?[0-9]{1,9}"))
    {
      return Integer.valueOf(value.startsWith("+") ? value.substring(1) : value);
    }
    if (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false"))
    {
      return Boolean.valueOf(value);
    }
    return new String(unescape(value, false), StandardCharsets.UTF_8);
  }

  /**
   * Rejects reserved characters that are not part of a \xx escape, and control characters.
   */
  private static void checkCharacters(String text) throws ServiceLocationException
  {
    for (int i = 0; i < text.length(); i++)
    {
      char c = text.charAt(i);
      // A backslash followed by two hex digits is an escape and is skipped whole, so the backslash
      // itself passes the reserved check.
      if (c == '\\' && hex(text, i + 1) >= 0)
      {
        i += 2;
      }
      else if (c < 0x20 || RESERVED.indexOf(c) >= 0)
      {
        throw parseError("reserved character '" + c + "' in '" + text + "'");
      }
    }
  }

  /**
   * Returns the byte value of the two hex digits at at, or -1 if either is not hex or the text
   * ends first.
   */
  private static int hex(String text, int at)
  {
    if (at + 2 > text.length())
    {
      return -1;
    }
    int high = Character.digit(text.charAt(at), 16);
    int low = Character.digit(text.charAt(at + 1), 16);
    return high < 0 || low < 0 ? -1 : high * 16 + low;
  }

  /**
   * Decodes the \xx escapes into bytes; for an opaque value every byte must be escaped.
   */
  private static byte[] unescape(String text, boolean opaque) throws ServiceLocationException
  {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    byte[] utf8 = text.getBytes(StandardCharsets.UTF_8);
    for (int i = 0; i < utf8.length; i++)
    {
      if (utf8[i] == '\\')
      {
        // Relies on checkCharacters having accepted only complete escapes, so two hex digits
        // follow the backslash.
        bytes.write(hexAt(utf8, i + 1));
        i += 2;
      }
      else if (opaque)
      {
        throw parseError("opaque value with an unescaped byte: '" + text + "'");
      }
      else
      {
        bytes.write(utf8[i]);
      }
    }
    return bytes.toByteArray();
  }

  private static int hexAt(byte[] utf8, int at)
  {
    return Character.digit(utf8[at], 16) * 16 + Character.digit(utf8[at + 1], 16);
  }

  private static ServiceLocationException parseError(String message)
  {
    return new ServiceLocationException(ServiceLocationException.PARSE_ERROR,
                                        new IllegalArgumentException(message));
  }
}
