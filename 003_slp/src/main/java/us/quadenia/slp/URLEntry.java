package us.quadenia.slp;

/**
 * One URL entry of a service reply: the service URL and its lifetime in seconds.
 */
public class URLEntry
{
  private final String _url;
  private final int _lifeTime;

  URLEntry(String url, int lifeTime)
  {
    _url = url;
    _lifeTime = lifeTime;
  }

  public String getURL()
  {
    return _url;
  }

  public int getLifeTime()
  {
    return _lifeTime;
  }
}
