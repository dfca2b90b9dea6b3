package nlk.util;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.util.Hashtable;

import javax.swing.Icon;
import javax.swing.UIManager;

import nlk.base.ExtImageIcon;
import nlk.base.MIMEType;

/**
 * The kinds of resources by MIME type: the key of the resource group a resource joins on a
 * concept, and the icon shown for it (the look and feel's folder or file icon).
 */
public class IconMapper {

  /** Each row: the start of a MIME type, then its group key; the first match wins. */
  private static final String[][] GROUPS = {
    {"x-nlk-project/", "folder"},
    {"x-cmap/", "cmap"},
    {"text/x-url", "url"},
    {"text/html", "webpage"},
    {"image/", "image"},
    {"video/", "video"},
    {"audio/", "sound"},
    {"text/", "text"},
  };

  public static String getAssociatedResourceGroupKey(String mimeType) {
    for (int i = 0; i < GROUPS.length; i++)
      if (mimeType.startsWith(GROUPS[i][0]))
        return GROUPS[i][1];
    return "document";
  }

  public static ExtImageIcon getAssociatedIcon(MIMEType mimeType) {
    return getAssociatedIcon(mimeType.toString());
  }

  public static synchronized ExtImageIcon getAssociatedIcon(String mimeType) {
    String key = getAssociatedResourceGroupKey(mimeType);
    ExtImageIcon icon = (ExtImageIcon) _icons.get(key);
    if (icon == null) {
      Icon laf = UIManager.getIcon(key.equals("folder") ? "FileView.directoryIcon" : "FileView.fileIcon");
      BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
      if (laf != null) {
        Graphics g = image.getGraphics();
        laf.paintIcon(null, g, (16 - laf.getIconWidth()) / 2, (16 - laf.getIconHeight()) / 2);
        g.dispose();
      }
      _icons.put(key, icon = new ExtImageIcon(image));
    }
    return icon;
  }

  private static final Hashtable _icons = new Hashtable();
}
