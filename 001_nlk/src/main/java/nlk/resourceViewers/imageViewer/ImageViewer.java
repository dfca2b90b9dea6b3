package nlk.resourceViewers.imageViewer;

import core.base.Core;

import java.awt.image.BufferedImage;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

import nlk.resourceViewers.GenericViewer;

/** Shows the images Java reads (GIF, PNG, JPEG, BMP, TIFF); others go to the external viewer. */
public class ImageViewer extends GenericViewer {

  public ImageViewer(Core core) {
    super(core);
  }

  protected JComponent createComponent(URL url) throws Exception {
    BufferedImage image = ImageIO.read(url);
    return (image == null) ? null : new JScrollPane(new JLabel(new ImageIcon(image)));
  }
}
