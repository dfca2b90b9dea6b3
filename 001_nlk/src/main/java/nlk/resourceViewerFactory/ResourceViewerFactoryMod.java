/*
 * A module whose initialize builds the static factory, registers one viewer per MIME type, and
 * installs a toolkit-wide window listener that writes into the factory's _lastActiveWnd. Until
 * initialize runs, getResourceViewerFactory returns null. The other module callbacks do nothing.
 */
package nlk.resourceViewerFactory;

import core.base.Core;
import core.base.CoreWnd;
import core.base.Module;

import java.awt.AWTEvent;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.WindowEvent;

import nlk.base.MIMEType;
import nlk.resourceViewers.ResourceWnd;
import nlk.resourceViewers.externalViewer.ExternalViewer;
import nlk.resourceViewers.imageViewer.ImageViewer;
import nlk.resourceViewers.movieViewer.MovieViewer;

/**
 * Keeps the ResourceViewerFactory that opens resources in their viewers: images in the image
 * viewer, movies and sounds in the movie viewer, everything else in the external viewer. New
 * resource windows are placed beside the window that was active last.
 */
public class ResourceViewerFactoryMod implements Module {

  /** The factory of the running module. */
  public static ResourceViewerFactory getResourceViewerFactory() {
    return _factory;
  }

  public void initialize(Core core) throws Exception {
    _core = core;
    _factory = new ResourceViewerFactory(this);
    // A single ExternalViewer is registered under the type x-unknown/x-unknown.
    _factory.registerViewer(new MIMEType("x-unknown", "x-unknown"), new ExternalViewer(core));
    ImageViewer images = new ImageViewer(core);
    // One shared ImageViewer serves all five subtypes; for example, "png" is registered as
    // MIMEType("image", "png").
    for (int i = 0; i < IMAGE_TYPES.length; i++)
      _factory.registerViewer(new MIMEType("image", IMAGE_TYPES[i]), images);
    MovieViewer movies = new MovieViewer(core);
    for (int i = 0; i < MOVIE_TYPES.length; i++)
      _factory.registerViewer(new MIMEType(MOVIE_TYPES[i]), movies);
    Toolkit.getDefaultToolkit().addAWTEventListener(new AWTEventListener() {
      public void eventDispatched(AWTEvent e) {
        // Resource windows are skipped, so activating one never replaces the recorded window; only
        // other CoreWnd activations update it.
        if (e.getID() == WindowEvent.WINDOW_ACTIVATED && e.getSource() instanceof CoreWnd
            && !(e.getSource() instanceof ResourceWnd))
          _factory._lastActiveWnd = (CoreWnd) e.getSource();
      }
    }, AWTEvent.WINDOW_EVENT_MASK);
  }

  public String getName() {
    return "Resource Viewer Factory Module";
  }

  public String getVersion() {
    return "1.0";
  }

  public String getDescription() {
    return "Opens resources in the viewers for their types";
  }

  public void registerDSTypes() throws Exception {
  }

  public void registerPopupTypes() throws Exception {
  }

  public void addMenus() throws Exception {
  }

  public void addEvtHandlers() throws Exception {
  }

  public void addDSInstances() throws Exception {
  }

  public void getFromCore() throws Exception {
  }

  public void initCompleted() {
  }

  public boolean okToTerminate() {
    return true;
  }

  public void preliminaryCleanup() throws Exception {
  }

  public void finalCleanup() {
  }

  public String getAuthorAddress() {
    return "";
  }

  private static final String[] IMAGE_TYPES = {"gif", "jpeg", "png", "bmp", "tiff"};
  private static final String[] MOVIE_TYPES = {
    "video/quicktime", "video/x-msvideo", "video/mpeg", "audio/x-wav", "audio/basic", "audio/mpeg",
  };

  Core _core;
  private static ResourceViewerFactory _factory;
}
