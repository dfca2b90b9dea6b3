package edu.uwf.net.proxy;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Opens connections to URLs through the proxy that the Java settings name (http.proxyHost and
 * the like), or directly when none is set; file URLs are always read directly.
 */
public class URLProxyConn {

  public static URLConnection openConnection(URL url) throws IOException {
    return url.openConnection();
  }
}
