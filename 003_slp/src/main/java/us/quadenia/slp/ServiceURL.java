package us.quadenia.slp;

/**
 * A service URL (RFC 2609), such as service:cmapV3://host:4447, with its lifetime in seconds.
 */
public class ServiceURL
{
  private final String _url;
  private final int _lifetime;

  /**
   * @throws IllegalArgumentException if the URL has no valid service type or the lifetime is
   *         outside 0 to 65535.
   */
  public ServiceURL(String url, int lifetime)
  {
    int end = url.indexOf("://");
    if (end < 0)
    {
      throw new IllegalArgumentException("not a service URL: " + url);
    }
    new ServiceType(url.substring(0, end));
    if (lifetime < 0 || lifetime > 0xFFFF)
    {
      throw new IllegalArgumentException("lifetime out of range: " + lifetime);
    }
    _url = url;
    _lifetime = lifetime;
  }

  public int getLifetime()
  {
    return _lifetime;
  }

  public String toString()
  {
    return _url;
  }
}
