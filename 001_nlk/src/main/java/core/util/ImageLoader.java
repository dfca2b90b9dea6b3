package core.util;

import core.exception.ImageNotFoundXcp;

import java.awt.image.BufferedImage;
import java.net.URL;

import javax.swing.ImageIcon;

/** Loads images shipped beside the classes that use them. */
public class ImageLoader {

  /**
   * The image at path, relative to the package of anchor's class. A missing image is printed and
   * a blank 16x16 placeholder is returned; no path at all throws.
   */
  public static ImageIcon getImageAsImageIcon(Object anchor, String path) throws ImageNotFoundXcp {
    if (path == null)
      throw new ImageNotFoundXcp("no image path");
    URL url = anchor.getClass().getResource(path);
    if (url == null) {
      System.err.println("ImageLoader: no image " + path + " beside " + anchor.getClass().getName());
      return new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
    }
    return new ImageIcon(url);
  }
}
