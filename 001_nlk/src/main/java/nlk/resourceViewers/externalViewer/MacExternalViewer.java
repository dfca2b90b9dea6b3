/*
 * Opens a URL or local file by running the open command and reports failure as
 * ExternalViewerFailedXcp. The URL overload forwards only the URL text. File URLs must point to an
 * existing file and are opened by name from the file's parent folder; other URLs are passed to
 * open whole. Before either path, accents are composed and spaces encoded. The call blocks until
 * open exits, then collects its error and output text, and a nonzero exit code becomes an
 * exception.
 */
package nlk.resourceViewers.externalViewer;

import java.io.File;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;

import nlk.base.MIMEType;
import nlk.exception.resourceViewer.ExternalViewerFailedXcp;
import nlk.util.AccentComposer;

/** The Mac external viewer */
public class MacExternalViewer implements ExternalViewerInterface
{
    /**
     * @throws ExternalViewerFailedXcp
     */
    public void showURL(URL url, MIMEType mimeType) throws ExternalViewerFailedXcp
    {
		// The MIME type is not used; only the string form of the URL reaches the launcher.
		showURL( url.toString() );
    }

    /**
     * @throws ExternalViewerFailedXcp
     */
    public void showURL(String url) throws ExternalViewerFailedXcp
    {
        Runtime runtime = Runtime.getRuntime();
        Process process = null;
		
		String encodedurl;
		encodedurl = url;
		encodedurl = AccentComposer.composeAccents( encodedurl );
		// Only spaces are encoded, so the text can be parsed as a URI below; for example "file:/a
		// b.pdf" becomes "file:/a%20b.pdf".
		encodedurl = encodedurl.replaceAll(" ", "%20");
		
		try
        {
            if (encodedurl.toLowerCase().startsWith("file:"))
            {
				if (encodedurl.startsWith("file://") && !encodedurl.startsWith("file:///")) {
					encodedurl = encodedurl.replaceFirst("file://","file:///");
				}
                // Checking existence first lets a missing file fail with its own message rather
                // than an open error.
                File f = new File(new URI(encodedurl));
                if (!f.exists())
                {
                    throw new ExternalViewerFailedXcp("Temp file missing.");
                }

                String[] execCmd0 = new String[2];
                // only the file name is passed; the command runs in the file's folder
                execCmd0[0] = "open";
                execCmd0[1] = f.getName();

                // run with an empty environment
                String[] execEnv0 = new String[0];

                System.out.println("file exec:"+execCmd0[0]+" "+execCmd0[1]+" "+f.getParentFile());
                process = runtime.exec(execCmd0, execEnv0, f.getParentFile());
            } else {
                String[] execCmd1 = new String[2];
                execCmd1[0] = "open";
                execCmd1[1] = encodedurl;
                System.out.println("url exec: "+execCmd1[0]+" "+execCmd1[1]);
                process = runtime.exec(execCmd1);
            }

			String result = "";
			String error = "";
			// The caller blocks here until open exits; both streams are read only after that.
			int intResult =  process.waitFor();
			int c = 0;
			InputStream err = process.getErrorStream();
			while ( (c = err.read()) != -1 )  {
				error = error + String.valueOf((char)c);
			}
			InputStream out = process.getInputStream();
			while ( (c = out.read()) != -1 )  {
				result = result + String.valueOf((char)c);
			}
			
			System.out.println("Result:"+intResult+" "+result);
			System.out.println("Error:"+intResult+" "+error);
			// This exception is caught by the handler below and wrapped in another
			// ExternalViewerFailedXcp.
			if (intResult != 0) {
				throw new ExternalViewerFailedXcp("open exited with code " + intResult + ": " + error);
			}
            return;
		} catch (Exception e)
		{
            e.printStackTrace();
            // open could not be run or failed
            throw new ExternalViewerFailedXcp(e);
		}

    }
}
