package nlk.resourceViewers;

import core.util.ProgressReporter;

import edu.uwf.exception.GenericXcp;

import java.net.URL;
import java.util.Hashtable;

import javax.swing.JComponent;

import nlk.base.MIMEType;
import nlk.base.Resource;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReader;

/**
 * Shows resources of the MIME types it is registered for (see ResourceViewerFactory), in a
 * component or in a window. wndTitle names the window; a null result means nothing is shown here
 * (for example when another program shows the resource).
 */
public interface ResourceViewer {

  JComponent getComponentWithDisplayedResource(URL url, MIMEType mimeType, ProgressReporter reporter, String wndTitle,
                                               Hashtable resourceControls) throws GenericXcp;

  JComponent getComponentWithDisplayedResource(Resource resource, ResourceInfo ri, ProgressReporter reporter,
                                               String wndTitle, Hashtable resourceControls) throws GenericXcp;

  JComponent getComponentWithDisplayedResource(ResourceReader reader, ProgressReporter reporter, String wndTitle,
                                               Hashtable resourceControls) throws GenericXcp;

  ResourceWnd getWindowWithDisplayedResource(URL url, ResourceInfo ri, ProgressReporter reporter, String wndTitle,
                                             Hashtable resourceControls) throws GenericXcp;

  ResourceWnd getWindowWithDisplayedResource(Resource resource, ResourceInfo ri, ProgressReporter reporter,
                                             String wndTitle, Hashtable resourceControls) throws GenericXcp;

  ResourceWnd getWindowWithDisplayedResource(ResourceReader reader, ProgressReporter reporter, String wndTitle,
                                             Hashtable resourceControls) throws GenericXcp;
}
