package nlk.resourceViewers;

import core.base.Core;
import core.util.ProgressReporter;

import edu.uwf.exception.GenericXcp;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.Hashtable;

import javax.swing.JComponent;

import nlk.base.MIMEType;
import nlk.base.Resource;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReader;
import nlk.exception.resourceViewer.NoResourceViewerXcp;

/**
 * A viewer that reads a resource from its URL and shows it in a component, or in a GenericResWnd.
 * What it cannot read goes to its external viewer. Resources stored as objects (maps, aliases)
 * are not shown by these viewers.
 */
public abstract class GenericViewer implements ResourceViewer {

  protected GenericViewer(Core core) {
    _core = core;
  }

  /** The viewer for what this one cannot read, or null. */
  public void setExternalViewer(ResourceViewer externalViewer) {
    _externalViewer = externalViewer;
  }

  /** The component that shows the data at url, or null when this viewer cannot read it. */
  protected abstract JComponent createComponent(URL url) throws Exception;

  /** Called when the window showing a component of this viewer has closed. */
  protected void closed(JComponent component) {
  }

  public JComponent getComponentWithDisplayedResource(URL url, MIMEType mimeType, ProgressReporter reporter,
                                                      String wndTitle, Hashtable resourceControls) throws GenericXcp {
    return create(url);
  }

  public JComponent getComponentWithDisplayedResource(Resource resource, ResourceInfo ri, ProgressReporter reporter,
                                                      String wndTitle, Hashtable resourceControls) {
    return null;
  }

  public JComponent getComponentWithDisplayedResource(ResourceReader reader, ProgressReporter reporter,
                                                      String wndTitle, Hashtable resourceControls) throws GenericXcp {
    return create(reader.getURLToResource());
  }

  public ResourceWnd getWindowWithDisplayedResource(URL url, ResourceInfo ri, ProgressReporter reporter,
                                                    String wndTitle, Hashtable resourceControls) throws GenericXcp {
    JComponent c = create(url);
    if (c == null)
      return external(ri).getWindowWithDisplayedResource(url, ri, reporter, wndTitle, resourceControls);
    return window(c, wndTitle);
  }

  public ResourceWnd getWindowWithDisplayedResource(Resource resource, ResourceInfo ri, ProgressReporter reporter,
                                                    String wndTitle, Hashtable resourceControls) {
    return null;
  }

  public ResourceWnd getWindowWithDisplayedResource(ResourceReader reader, ProgressReporter reporter, String wndTitle,
                                                    Hashtable resourceControls) throws GenericXcp {
    JComponent c = create(reader.getURLToResource());
    if (c == null)
      return external(reader.getResourceInfo()).getWindowWithDisplayedResource(reader, reporter, wndTitle,
                                                                                resourceControls);
    return window(c, wndTitle);
  }

  private JComponent create(URL url) throws GenericXcp {
    try {
      return createComponent(url);
    }
    catch (Exception e) {
      throw new GenericXcp(e);
    }
  }

  private ResourceViewer external(ResourceInfo ri) throws NoResourceViewerXcp {
    if (_externalViewer == null)
      throw new NoResourceViewerXcp(ri.getResourceMIMETypeRef().toString());
    return _externalViewer;
  }

  private ResourceWnd window(final JComponent c, String wndTitle) {
    GenericResWnd wnd = new GenericResWnd(_core);
    wnd.setTitle(wndTitle);
    wnd.setContent(c);
    wnd.addWindowListener(new WindowAdapter() {
      public void windowClosed(WindowEvent e) {
        closed(c);
      }
    });
    return wnd;
  }

  protected final Core _core;
  private ResourceViewer _externalViewer;
}
