/*
 * Checks the viewer lookup of ResourceViewerFactory on its own, then drives a running client
 * through GuiHelper. Resources saved into the local place are opened by double-clicking them in
 * the place tree of the Views window. An image and a video open in a GenericResWnd. A web address
 * and an unknown type are handed to an outside program whose log file, named by the MOZILLA_LOG
 * environment variable, is polled for the address or the file name.
 */
package nlk.resourceViewerFactory;

import static nlk.GuiHelper.*;
import static org.junit.Assert.*;

import core.util.SysUtils;

import java.awt.Canvas;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import nlk.GuiHelper;
import nlk.base.MIMEType;
import nlk.base.ResourceInfo;
import nlk.resourceManager.ResourceManagerMod;
import nlk.resourceViewers.GenericResWnd;
import nlk.resourceViewers.ResourceViewer;
import nlk.resourceViewers.externalViewer.ExternalViewer;
import nlk.resourceViewers.imageViewer.ImageViewer;
import nlk.util.resourceChoosers.PlaceTree;

import org.junit.Test;

/** Opening resources of the Views window in the viewer registered for their type. */
public class ResourceViewerFactoryTest {

  @Test
  public void viewersAreFoundByTypeOrTheUnknownTypesViewer() {
    // A factory built with null is enough for registering and looking up viewers.
    ResourceViewerFactory factory = new ResourceViewerFactory(null);
    MIMEType png = new MIMEType("image", "png"), url = new MIMEType("text", "x-url");
    ResourceViewer images = new ImageViewer(null), images2 = new ImageViewer(null), external = new ExternalViewer(null);
    factory.registerViewer(png, images);
    assertSame(images, factory.getRegisteredViewer(png));
    assertNull(factory.getRegisteredViewer(url));
    // Registering x-unknown/x-unknown sets the viewer returned for any type without a viewer of
    // its own, as the text/x-url lookup now shows.
    factory.registerViewer(new MIMEType("x-unknown", "x-unknown"), external);
    assertSame(external, factory.getRegisteredViewer(url));
    // A second registration for the same type replaces the first.
    factory.registerViewer(png, images2);
    assertSame(images2, factory.getRegisteredViewer(png));
  }

  @Test
  public void doubleClickOpensImagesMoviesWebAddressesAndUnknownTypes() throws Exception {
    // The environment variable must be set when the tests run. Deleting the log first means any
    // content found later was written during this test.
    File log = new File(System.getenv("MOZILLA_LOG"));
    log.delete();
    GuiHelper client = new GuiHelper();
    try {
      File png = File.createTempFile("pic", ".png");
      ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "png", png);
      File other = File.createTempFile("notes", ".xyz");
      save(new ResourceInfo("pic", "", "", "", new MIMEType("image", "png")), png);
      save(new ResourceInfo("clip", "", "", "", new MIMEType("video", "x-msvideo")),
           new File(getClass().getResource("clip.avi").toURI()));
      save(new ResourceInfo("site", "", "", "", new MIMEType("text", "x-url")),
           SysUtils.createTempURLFile("site", "http://127.0.0.1:1/x"));
      // This constructor takes an extra string, here notes.xyz. The final log check looks for that
      // name, since createTempFile puts a random part into the temporary file's own name.
      save(new ResourceInfo("notes", "notes.xyz", "", "", "", new MIMEType("x-unknown", "x-unknown")), other);
      PlaceTree tree = find(client._views, PlaceTree.class, null);
      // Row 0 is expanded on the event thread so the saved resources become visible and
      // doubleClick can find them by name.
      SwingUtilities.invokeAndWait(() -> tree.expandRow(0));

      doubleClick(tree, "pic");
      GenericResWnd wnd = window(GenericResWnd.class);
      assertEquals("pic", wnd.getTitle());
      // A 30-pixel width matches the PNG written above, showing that this image reached the label.
      assertEquals(30, find(wnd, JLabel.class, null).getIcon().getIconWidth());
      // Each viewer window is disposed before the next resource is opened.
      SwingUtilities.invokeAndWait(wnd::dispose);

      doubleClick(tree, "clip");
      wnd = window(GenericResWnd.class);
      assertEquals("clip", wnd.getTitle());
      assertNotNull(find(wnd, Canvas.class, null));             // JMF's picture
      SwingUtilities.invokeAndWait(wnd::dispose);

      doubleClick(tree, "site");
      // The address is opened outside the client, so the test polls the log until it names the
      // URL.
      until(() -> log.exists() && new String(Files.readAllBytes(log.toPath())).contains("http://127.0.0.1:1/x"));

      doubleClick(tree, "notes");
      click(window(JOptionPane.class), "Yes");                  // not a trusted file type: asked first
      until(() -> new String(Files.readAllBytes(log.toPath())).contains("notes.xyz"));
    }
    finally {
      client.stop();
    }
  }

  private static void save(ResourceInfo ri, File data) throws Exception {
    ResourceManagerMod rm = ResourceManagerMod.getResourceManager();
    // Saves into the top folder of the local place.
    rm.saveResource(rm.getLocalServerId(), rm.getLocalInfo().getResourceId(), ri, data, false);
  }
}
