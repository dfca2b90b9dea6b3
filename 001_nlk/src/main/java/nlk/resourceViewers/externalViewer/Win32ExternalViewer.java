/*
 * Hands a URL to the Windows shell. When SysUtils.currentOS() returns 5 it runs "start" with the
 * URL; otherwise it runs rundll32 with url.dll's FileProtocolHandler, which opens the URL with its
 * associated handler. The process is started but never waited for, so no exit status is checked.
 * Only a failure to start it becomes ExternalViewerFailedXcp.
 */
package nlk.resourceViewers.externalViewer;

import core.util.SysUtils;

import java.net.URL;

import nlk.base.MIMEType;
import nlk.exception.resourceViewer.ExternalViewerFailedXcp;

/** The Win32 external viewer */
public class Win32ExternalViewer implements ExternalViewerInterface
{
    /** launcher program */
    private final static String WIN_PATH = "rundll32";

    /** flag to invoke default browser */
    private final static String WIN_FLAG = "url.dll,FileProtocolHandler";

	/**
	 * @throws ExternalViewerFailedXcp
	 */
    public void showURL( URL url,
                         MIMEType mimeType ) throws ExternalViewerFailedXcp
    {
        // The MIME type is not used; only the URL text is launched.
        showURL( url.toString() );
    }

    /**
     * @throws ExternalViewerFailedXcp
     */
    public void showURL(String url) throws ExternalViewerFailedXcp
    {
	    String[] launchCmd;
        if( SysUtils.currentOS() == 5 )
        {
            launchCmd = new String[] { "start", url };
        }
        else
        {
            /*launch via the shell's protocol handler to get file associations*/
            launchCmd = new String[] { WIN_PATH, WIN_FLAG, url };
        }

		Runtime runtime = Runtime.getRuntime();
        try
        {
            // The joined string exists only for logging; exec gets the array, so the URL stays a
            // single argument.
            StringBuffer strLaunch = new StringBuffer();
            for (int i = 0; i < launchCmd.length; i++)
            {
                if (i > 0)
                    strLaunch.append(' ');
                strLaunch.append(launchCmd[i]);
            }
            System.out.println("Executing: " + strLaunch);
            // The returned process is discarded: no wait, and its streams are not read.
            runtime.exec(launchCmd);  
			return;
		} catch (Exception e)
		{
			e.printStackTrace();
			throw new ExternalViewerFailedXcp(e);
		}
    }
}
