package us.quadenia.slp;

/**
 * A service type (RFC 2609): service:abstract-type:concrete-type, service:type[.naming-authority],
 * or a plain URL scheme such as http.
 */
public class ServiceType
{
  private final String _type;

  /**
   * @throws IllegalArgumentException if the type is malformed.
   */
  public ServiceType(String type)
  {
    if (type == null)
    {
      throw new IllegalArgumentException("no service type");
    }
    boolean service = type.regionMatches(true, 0, "service:", 0, 8);
    String name = "[A-Za-z][A-Za-z0-9+-]*";
    // an abstract type may carry a naming authority; a concrete type follows after a colon
    String pattern = service ? name + "(\\." + name + ")?(:" + name + ")?" : name;
    if (!(service ? type.substring(8) : type).matches(pattern))
    {
      throw new IllegalArgumentException("malformed service type: " + type);
    }
    _type = type;
  }

  public String toString()
  {
    return _type;
  }
}
