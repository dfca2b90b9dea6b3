package nlk.util;

import java.net.MalformedURLException;
import java.net.URL;

/** Adjusts the URLs of resources before they are handed to programs outside this one. */
public class URLModifier {

  /**
   * Marks a URL of a place's web pages as opened outside the client. The places here serve no
   * web pages of their own (their resources are read into files), so every URL stays as it is.
   */
  public static URL addExternalQueryParam(URL url) {
    return url;
  }

  /** Escapes the spaces that file URLs made from paths may hold, so that other programs can read them. */
  public static URL fixResourceURL(URL url) throws MalformedURLException {
    String s = url.toString();
    return (s.indexOf(' ') < 0) ? url : new URL(s.replace(" ", "%20"));
  }
}
