package nlk.resourceViewers.externalViewer;

import java.net.URL;

import nlk.base.MIMEType;
import nlk.exception.resourceViewer.ExternalViewerFailedXcp;

/** The true external viewer */
public interface ExternalViewerInterface
{
    /**
     * @throws ExternalViewerFailedXcp
     */
    public void showURL(URL url, MIMEType mimeType) throws ExternalViewerFailedXcp;

    /**
     * @throws ExternalViewerFailedXcp
     */
    public void showURL(String url) throws ExternalViewerFailedXcp;
}
