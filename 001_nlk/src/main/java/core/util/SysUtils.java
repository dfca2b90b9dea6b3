package core.util;

import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URL;

/** Helpers that depend on the operating system and the screens. */
public class SysUtils {

  public static URL toURL(File file) throws MalformedURLException {
    return file.toURI().toURL();
  }

  /**
   * The URL of an Internet-shortcut file ("[InternetShortcut]" then "URL=..."), or null when the
   * text holds none or cannot be read.
   */
  public static String getURLInURLFile(Reader reader) {
    try (BufferedReader in = new BufferedReader(reader)) {
      for (String line = in.readLine(); line != null; line = in.readLine())
        if (line.trim().toUpperCase().startsWith("URL="))
          return line.trim().substring(4);
    }
    catch (IOException e) {
      e.printStackTrace();
    }
    return null;
  }

  /** Writes url as an Internet-shortcut file named after title in the temporary folder. */
  public static File createTempURLFile(String title, String url) throws IOException {
    String prefix = title.replaceAll("[^A-Za-z0-9_-]", "_");
    File file = File.createTempFile((prefix.length() < 3) ? prefix + "___" : prefix, ".url");
    file.deleteOnExit();
    try (Writer out = new FileWriter(file)) {
      out.write("[InternetShortcut]\r\nURL=" + url + "\r\n");
    }
    return file;
  }

  /** 0 Mac OS X, 1 Windows, 2 Linux, 3 Solaris, 4 Mac OS before X, 5 Windows 95/98/Me. */
  public static int currentOS() {
    String os = System.getProperty("os.name");
    if (os.startsWith("Windows"))
      return (os.endsWith("95") || os.endsWith("98") || os.endsWith("Me")) ? 5 : 1;
    if (os.startsWith("Mac"))
      return os.endsWith("X") ? 0 : 4;
    if (os.startsWith("SunOS") || os.startsWith("Solaris"))
      return 3;
    return 2;
  }

  /** The screen whose bounds contain p, else the default screen. */
  public static ScreenInfo getScreenContaining(Point p) {
    GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
    GraphicsDevice[] devices = env.getScreenDevices();
    GraphicsConfiguration gc = env.getDefaultScreenDevice().getDefaultConfiguration();
    for (int i = 0; i < devices.length; i++)
      if (devices[i].getDefaultConfiguration().getBounds().contains(p))
        gc = devices[i].getDefaultConfiguration();
    Rectangle r = gc.getBounds();
    Insets in = Toolkit.getDefaultToolkit().getScreenInsets(gc);
    ScreenInfo si = new ScreenInfo();
    si.rUsableBnds = new Rectangle(r.x + in.left, r.y + in.top, r.width - in.left - in.right,
                                   r.height - in.top - in.bottom);
    si.iDSType = (devices.length > 1) ? 1 : 0;
    return si;
  }
}
