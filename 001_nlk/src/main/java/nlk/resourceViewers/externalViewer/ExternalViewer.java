package nlk.resourceViewers.externalViewer;

import core.base.Core;
import core.base.CoreDialog;
import core.util.CoreOptionPane;
import core.util.CoreProgressDialog;
import core.util.I18N;
import core.util.ProgressReporter;
import core.util.SysUtils;

import edu.uwf.exception.GenericXcp;
import edu.uwf.net.proxy.URLProxyConn;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Hashtable;

import javax.swing.JComponent;

import nlk.base.MIMEType;
import nlk.base.Resource;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReader;
import nlk.resourceViewers.ResourceViewer;
import nlk.resourceViewers.ResourceWnd;
import nlk.util.CMapSettings;
import nlk.util.MIMETypeFileInfoMapper;
import nlk.util.URLModifier;

/** Views resources in an external viewer */
public class ExternalViewer implements ResourceViewer
{
    protected ExternalViewerInterface trueEv = null;
    protected Core _core = null;
	protected ResourceInfo _lastCheckedResource = null;
	protected boolean _lastResCheckResult = false;
	protected I18N _i18N = new I18N("nlk.resourceViewers.encodings.ResourceViewers");

    /**
     * A list of the file extensions that are deemed executable. The extensions are separated
     * with commas and made all uppercase.
     **/
    public final static String executableFileExtensions = ",386,3GR,ADD,API,APP,ASP,BAT,BIN,CAB,CHM,CMD,COM,CPL,DBX,DLL,"
            +"DMD,DOT,DRV,EML,EXE,FLT,FON,FOT,HLP,HT,I13,IFS,INI,JS,JSE,LNK,MOD,MPD,MPP,MPT,MSO,NWS,OCX,OV,PDR,PIF,PL,POT,PRC,SCR,SH,SHB,SHS,SRC,SWF,SYS,VB?,VXD,WBK,X16,X32,XLM,XLT,XLV,";

    /**
     * A list of extensions that are NOT used by windows, though others might
     **/
    public final static String notWinExecutables = ",APP,BIN,SH,";

    /**
     * A list of extensions that are NOT used by linux, though others might
     **/
    public final static String notLinuxExecutables = ",APP,BAT,CMD,COM,EXE,";

    /**
     * A list of extensions that are NOT used by solaris, though others might
     **/
    public final static String notSolarisExecutables = ",APP,BAT,CMD,COM,EXE,";

    /**
     * A list of extensions that are NOT used by mac, though others might
     **/
    public final static String notMacExecutables = ",BAT,CMD,COM,EXE,";

    /**
     * A list of the file extensions that are deemed as safe bets for the external viewer. The
     * extensions are separated with commas and made all uppercase.
     **/
    public final static String trustedFileExtensions = ",URL,HTM,HTML,CHTM,PDF,DOC,PPT,PPS,XLS,"+
            "PICT,BMP,GIF,JPEG,JPG,PNG,TIF,TIFF,"+
            "ASF,ASX,AVI,MOV,MPEG,MPG,WMV,WVX,"+
            "MIDI,MP3,RAM,RMI,WAV,WMA,"+
            "RTF,XML,XSL,ZIP,"+
            "ODT,ODS,ODP,ODG,ODC,ODF,ODB,ODI,ODM,OTT,OTS,OTP,OTG,";

    /** Creates a new ExternalViewer instance. */
    public ExternalViewer(
        Core core )
    {
        _core = core;
		int currentOS = SysUtils.currentOS();
        if (currentOS == 1 ||
            currentOS == 5)
        {
            trueEv = new Win32ExternalViewer();
        }
        else if (currentOS == 0 ||
                 currentOS == 4)
        {
            trueEv = new MacExternalViewer();
        }
        else if (currentOS == 3 ||
                 currentOS == 2)
        {
            trueEv = new UnixExternalViewer();
        }
    }

    // See if we have approval to use the external viewer
    protected boolean UserApprovedOpenResource( ResourceInfo akmResourceInfo, ProgressReporter reporter )
	{
        // pass this test if the resource is of a trusted type
		if( isTrustedResourceType( akmResourceInfo ) )
			return true;
		
		if( _lastCheckedResource == akmResourceInfo )
			return _lastResCheckResult;
		_lastCheckedResource = akmResourceInfo;
			
		CoreDialog			parentDialog = null;
		if( ( reporter != null ) && ( reporter instanceof CoreDialog ) )
			parentDialog = ( CoreDialog )reporter;
		
		CoreOptionPane dlg = null;
		
		String	strDlgTitle = _i18N.getString( "externalViewer" );

		String[] args = new String[1];
		args[0] = akmResourceInfo.getFilename();
		String[] yesNo = new String[2];
		yesNo[0] = _i18N.getString( "yes" );
		yesNo[1] = _i18N.getString( "no" );
		
		if( isExecutableResourceType( akmResourceInfo ) )
		{
			String strDlgMessage = _i18N.getString( "openExternalViewerStrong", args );
			if (isExecutableWrongForOS(akmResourceInfo)) {
				//formulate message for viewer
				strDlgMessage = _i18N.getString( "wrongOSforFileType", args );
			}

			if( parentDialog != null )
				dlg = new CoreOptionPane( strDlgTitle, strDlgMessage, parentDialog, yesNo, _i18N.getString( "no" ) );
			else
				dlg = new CoreOptionPane( strDlgTitle, strDlgMessage, yesNo, _i18N.getString( "no" ) );
		}
		else
		{
			String strDlgMessage = _i18N.getString( "openExternalViewerWeak", args );
			
			if( parentDialog != null )
				dlg = new CoreOptionPane( strDlgTitle, strDlgMessage, parentDialog, yesNo, _i18N.getString( "yes" ) );
			else
				dlg = new CoreOptionPane( strDlgTitle, strDlgMessage, yesNo, _i18N.getString( "yes" ) );
		}
		
		if( parentDialog != null )
			parentDialog.setVisible( false );
		
		CoreProgressDialog.setEnableDelayedDialogs( false );
		int iResult = dlg.showMessage();
		CoreProgressDialog.setEnableDelayedDialogs( true );

		if( iResult == 0 )
		{
			_lastResCheckResult = true;
			return true;
		}
		
		_lastResCheckResult = false;
		return false;
	}
	
    // See if the resource is likely executable
    protected boolean isExecutableResourceType( ResourceInfo akmResourceInfo )
	{
		return isFileExtensionInList(akmResourceInfo, ExternalViewer.executableFileExtensions);
	}

	// See if the resource is executable but not for this operating system
	protected boolean isExecutableWrongForOS(ResourceInfo akmResourceInfo)
	{
		String extensionsThatAreNotExecutables;

		switch( SysUtils.currentOS() )
        {
            case 2:
				extensionsThatAreNotExecutables = notLinuxExecutables;
                break;

            case 3:
				extensionsThatAreNotExecutables = notSolarisExecutables;
                break;

            case 0:
            case 4:
				extensionsThatAreNotExecutables = notMacExecutables;
                break;

            default:
				extensionsThatAreNotExecutables = notWinExecutables;
                break;
        }

		return isFileExtensionInList(akmResourceInfo, extensionsThatAreNotExecutables);
	}

	// See if the resource is a known safe file extension
    protected boolean isTrustedResourceType( ResourceInfo akmResourceInfo )
	{
		// The preview CMap web page resource is a special case
		if( akmResourceInfo.getResourceName().equals( "MenuActionFiredPreviewWebPage" ) &&
		    akmResourceInfo.getResourceOwner().equals( "IHMC" ) )
			return true;
		if( akmResourceInfo.getResourceName().equals( "CMapWebSite" ) &&
		    akmResourceInfo.getResourceOwner().equals( "IHMC" ) )
			return true;

		return isFileExtensionInList(akmResourceInfo, ExternalViewer.trustedFileExtensions);
	}
	
	// See if the resource's file extension is in the given comma separated list
    protected boolean isFileExtensionInList(ResourceInfo ri, String listToSearch)
	{
		String strFilename = ri.getFilename();

		int		iDotPos = strFilename.lastIndexOf( '.' );
		if( iDotPos == -1 )
			return false;

		String strExtension = strFilename.substring( iDotPos + 1 );
		if( ( listToSearch.indexOf( "," + strExtension.toUpperCase() + "," ) == -1 ) &&
		    ( strExtension.length() != 3 ||
		      listToSearch.indexOf( "," + strExtension.substring( 0, 2 ).toUpperCase() + "?," ) == -1 ) )
			return false;
			
		return true;
	}

    /** Used to display a component in the ResourceWnd */
    public JComponent getComponentWithDisplayedResource(
        URL url,
        MIMEType mimetype,
        ProgressReporter reporter,
        String userAgent,
        Hashtable headersTable )
    {
        return null;
    }

    /** Used to display a component in the ResourceWnd */
    public JComponent getComponentWithDisplayedResource(
        Resource resource,
        ResourceInfo ri,
        ProgressReporter reporter,
        String userAgent,
        Hashtable headersTable )
    {
        return null;
    }

    /** Used to display a component in the ResourceWnd */
    public JComponent getComponentWithDisplayedResource(
        ResourceReader resourceReader,
        ProgressReporter reporter,
        String userAgent,
        Hashtable headersTable )
    {
        return null;
    }

    /** Used to display a component in the ResourceWnd */
    public JComponent getComponentWithDisplayedResource(
        Resource resource,
        MIMEType mimeType,
        ProgressReporter reporter,
        String userAgent,
        Hashtable headersTable )
    {
        return null;
    }

    /** Used to display a component in the ResourceWnd */
    public JComponent getComponentWithDisplayedResource(
        URL url,
        ResourceInfo ri,
        ProgressReporter reporter,
        String userAgent,
        Hashtable headersTable )
    {
        return null;
    }

    /**
     * Used to display a component in the ResourceWnd. This version directly gets the resource and
     * looks for an HTTP URL. If one is found, it is used otherwise, the resource is fetched.
     **/
    public ResourceWnd getWindowWithDisplayedResource(
        URL url,
        ResourceInfo ri,
        ProgressReporter reporter,
		String userAgent,
        Hashtable headersTable) throws GenericXcp
    {
		if( !UserApprovedOpenResource( ri, reporter ) )
			return null;

        try {
            URL tempURL;
            try {
                tempURL = URLModifier.addExternalQueryParam(url);
                tempURL = URLModifier.fixResourceURL(tempURL);
            } catch(Exception mue) {
                System.out.println("External Viewer: Error getting url for resource." + mue);
                throw mue;
            }

			// Handle the special case for web pages
			MIMEType mimeType = ri.getResourceMIMETypeRef();
			if(mimeType.toString().equalsIgnoreCase("text/x-url")) {
                URLConnection connection = URLProxyConn.openConnection(tempURL);
                BufferedInputStream bis = new BufferedInputStream(connection.getInputStream());
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				try {
					byte[] buf = new byte[1024];
					int iBytesRead;
					while ((iBytesRead = bis.read(buf, 0, buf.length)) != -1) {
						baos.write(buf, 0, iBytesRead);
					}
				} finally {
					bis.close();
				}
				byte[] byteArr = baos.toByteArray();
				String fileData = SysUtils.getURLInURLFile(new InputStreamReader(new ByteArrayInputStream(byteArr)));
				if(fileData.startsWith("http://sparce:")) {
					String sparceUrl = fileData.substring(7,fileData.length());
					trueEv.showURL(sparceUrl);
					return null;
				} else {
					tempURL = new URL(fileData);
					tempURL = URLModifier.addExternalQueryParam(tempURL);
					tempURL = URLModifier.fixResourceURL(tempURL);
					mimeType = new MIMEType("text", "html");
				}
			}

            // If user canceled, then we are done. No window is returned.
            if ((reporter != null) && reporter.checkAbort())
                    return null;

            trueEv.showURL(tempURL, mimeType);
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			if (e instanceof GenericXcp)
				throw (GenericXcp) e;
			else
				throw new GenericXcp(e);
		}
    }

    /** Used to display a component in the ResourceWnd */
    public ResourceWnd getWindowWithDisplayedResource(
        Resource resource,
        ResourceInfo ri,
        ProgressReporter reporter,
        String userAgent,
        Hashtable headersTable )
    {
        return null;
    }

    /** Used to display a component in the ResourceWnd */
    public ResourceWnd getWindowWithDisplayedResource(
        ResourceReader resourceReader,
        ProgressReporter reporter,
        String userAgent,
        Hashtable headersTable ) throws GenericXcp
    {
		if( !UserApprovedOpenResource( resourceReader.getResourceInfo(), reporter ) )
			return null;

        try {
            ResourceInfo ri = resourceReader.getResourceInfo();
            URL tempURL = resourceReader.getURLToResource();
			MIMEType mimeType = ri.getResourceMIMETypeRef();

			// Resources that are neither web pages nor local files are first read to a temp file
			if( !mimeType.toString().equalsIgnoreCase( "text/x-url" ) &&
				!mimeType.toString().equalsIgnoreCase( "text/html" ) &&
				!tempURL.getProtocol().equalsIgnoreCase( "file" ) )
			{
                String strCurrentDir = ((CMapSettings)_core.getAppSettings()).getWorkingDirectory();
				String strToCreate = strCurrentDir + File.separator + "rvTmp";
				String strExternalResourceFile = strToCreate + File.separator +
					ri.getFilename();

				File fToCreate = new File( strToCreate );
				try {
					fToCreate.mkdirs();
				} catch (Exception e) {
					System.out.println( "Error: Unable to Create the temp folder in the working directory:" );
					System.out.println( "      " + strToCreate );
					throw e;
				}

				// find an unused file name, deleting an existing file where possible
				
				File fileToDownloadResourceTo = new File( strExternalResourceFile );
				int iExtFileNum = 1;			
				while( fileToDownloadResourceTo.exists() )
				{
                    try {
                        if (!fileToDownloadResourceTo.delete()) {
                            // first time through this loop this should be name (1).ext
                            // second time should be name (2).ext
                            strExternalResourceFile =
                                    strToCreate +
                                    File.separator +
                                    ri.getResourceName() +
                                    " (" + iExtFileNum + ")" +
                                    MIMETypeFileInfoMapper.getFileExtension(mimeType);
                            fileToDownloadResourceTo = new File(strExternalResourceFile);
                            iExtFileNum++;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                
                // Read the resource to the file
                try {
					String strPath = fileToDownloadResourceTo.getAbsolutePath().replace( File.separatorChar, '/' );
					if( !strPath.startsWith( "/" ) )
						strPath = "/" + strPath;
					tempURL = new URL("file://"+strPath);

                    // If user canceled, then we are done. No window is returned.
                    if( ( reporter != null ) && reporter.checkAbort() )
                        return null;

					resourceReader.readResource( strExternalResourceFile );

				} catch (Exception e) {
					System.out.println( "Error: Unable to download the resource to the following file:" );
					System.out.println( "      " + strExternalResourceFile );
					throw e;
				}
				fileToDownloadResourceTo.setReadOnly();

                fileToDownloadResourceTo.deleteOnExit();
			}

            // Pass the resource to the other function
			return this.getWindowWithDisplayedResource(	tempURL, ri, reporter, userAgent, headersTable); 
		} catch (Exception e) {
			e.printStackTrace();
			if (e instanceof GenericXcp)
				throw (GenericXcp) e;
			else
				throw new GenericXcp(e);
		}
    }

}
