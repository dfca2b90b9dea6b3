/*
 * Shows a URL by trying mozilla first and then netscape. For each browser, launchBrowser first
 * asks a running instance to open the URL in a new window via -remote openURL, and otherwise
 * starts the browser directly with the URL. A nonzero exit code or any exception counts as failure
 * for that browser. When both fail, the user sees an error dialog and ExternalViewerFailedXcp is
 * thrown. The MIME type is ignored.
 */
package nlk.resourceViewers.externalViewer;

import core.util.CoreOptionPane;

import java.io.InputStream;
import java.net.URL;

import nlk.base.MIMEType;
import nlk.exception.resourceViewer.ExternalViewerFailedXcp;

/** The Unix external viewer */
public class UnixExternalViewer implements ExternalViewerInterface
{
    /**
     * @throws ExternalViewerFailedXcp
     */
    public void showURL( URL url,
                         MIMEType mimeType ) throws ExternalViewerFailedXcp
    {
        showURL( url.toString() );
    }

    /**
     * @throws ExternalViewerFailedXcp
     */
    public void showURL(String url) throws ExternalViewerFailedXcp
    {
        try
        {
            // A nonzero code is thrown here so launch errors and bad exit codes land in the same
            // handler, which moves on to netscape.
            int iReturnCode = launchBrowser("mozilla", url);
            if (iReturnCode!=0)
                throw new ExternalViewerFailedXcp(	"mozilla error code = "+iReturnCode);
        } catch (Exception e1)
        {
            try
            {
                // If we have failed to run mozilla then try netscape
                int iReturnCode = launchBrowser( "netscape",url);
                if (iReturnCode!=0)
                {
                    throw new ExternalViewerFailedXcp( "netscape error code = "+iReturnCode);
                }

            } catch (Exception e2)
            {
                // Reached only after both browsers have failed; the dialog comes before the
                // exception goes to the caller.
                CoreOptionPane.showMessage( "Failed to open file.",
                                            "CmapTools could not open the requested resource: "
                                            + url
                                            + ". Check that the URL is valid and either Netscape or Mozilla is "
                                            + "installed.",
                                            0);
                throw new ExternalViewerFailedXcp(e2);
            }
        }
    }

    /**
     * Returns the exit code of the remote request if it worked, otherwise the exit code of the
     * direct launch; any exec or wait error is thrown instead of returned.
     */
    private int launchBrowser(String strBrowser,
                              String url) throws ExternalViewerFailedXcp
    {
        int iReturnCode = -1;
        Runtime runtime = Runtime.getRuntime();

        try
        {
            // Need to add in the "file:///" if it is a local file to be
            // opened.
            if (url.startsWith("file://")&&!url.startsWith("file:///"))
            {
                url = url.replaceFirst("file://", "file:///");
            }
            String
            strLaunch = new String(strBrowser + " -remote openURL(" + url + ",new-window)");
            System.out.println("Executing: " + strLaunch);
            Process process = runtime.exec(new String[] { strBrowser, "-remote", "openURL(" + url + ",new-window)" });
            iReturnCode = process.waitFor();
            System.out.println("Returncode = " + iReturnCode);

            int i = 0;
            String error = "";
            InputStream inputstream = process.getErrorStream();
            // Reads the whole error stream after exit so its text can be searched for "not
            // running".
            while (i != -1)
            {
                i = inputstream.read();
                if (i != -1)
                {
                    error = error + (char) i;
                }
            }
            System.out.println("Error:" + error);

            // A nonzero exit, or error text containing "not running" past its first character,
            // means no instance took the request; the browser is then started directly, and that
            // exit code replaces the first.
            if (iReturnCode != 0 || error.indexOf("not running") > 0)
            { // Unable to open via '-remote'. Try just bringing up the new window
                strLaunch = new String(strBrowser + " " + url);
                System.out.println("  Did not work so trying: " + strLaunch);
                process = runtime.exec(new String[] { strBrowser, url });
                iReturnCode = process.waitFor();
            }
        } catch (Exception exception)
        {
            // Wrapping lets showURL treat exec or wait failures like a bad exit code and try the
            // next browser.
            throw new ExternalViewerFailedXcp(exception);
        }
        return iReturnCode;
    }
}
