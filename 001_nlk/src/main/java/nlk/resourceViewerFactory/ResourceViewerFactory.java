package nlk.resourceViewerFactory;

import core.base.CoreWnd;
import core.event.WndClosedEvt;
import core.event.WndTitleChangedEvt;
import core.util.CoreProgressDialog;
import core.util.EventSynchronizer;
import core.util.ProgressReporter;
import core.util.ScreenInfo;
import core.util.SysUtils;

import edu.uwf.exception.GenericXcp;

import java.awt.Point;
import java.awt.Rectangle;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.Resource;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReader;
import nlk.event.resourceManager.GetResourceReaderEvt;
import nlk.event.resourceManager.GetResourceReaderRepEvt;
import nlk.exception.resourceViewer.NoResourceViewerXcp;
import nlk.resourceViewers.GenericResWnd;
import nlk.resourceViewers.ResourceNavPanel;
import nlk.resourceViewers.ResourceViewer;
import nlk.resourceViewers.ResourceWnd;
import nlk.resourceViewers.imageViewer.ImageViewer;
import nlk.resourceViewers.movieViewer.MovieViewer;

/**
 * Maps MIME types to ResourceViewers and tracks open resource windows, keyed by resource and
 * server id, so a repeated request reuses the open window.
 */
public class ResourceViewerFactory 
{
  // ============================================================
  // CONSTRUCTORS
  // ============================================================
  public ResourceViewerFactory(ResourceViewerFactoryMod rvfMod)
  {
    _rvfMod=rvfMod;
  }

  // ============================================================
  // PUBLIC INTERFACE METHODS (Overloaded public methods)
  // ============================================================

  public javax.swing.JComponent showResourceInComponent(ObjectId riID, ObjectId scID, ResourceInfo ri, String WndTitle, ProgressReporter progressReporter, Hashtable htResourceControls) throws GenericXcp
  {
    GetResourceReaderEvt evtGetResourceReader = new GetResourceReaderEvt( _rvfMod, riID, scID, ri.getResourceId(), "guest", "guest", null );

    // Request the ResourceReader from the ResourceManager and wait for the reply
    try
    {
      // Posts the request and blocks until one GetResourceReaderRepEvt arrives. Any exception on
      // the way is printed and yields null.
      EventSynchronizer evtSync = new EventSynchronizer( _rvfMod._core, _rvfMod);
      evtSync.reset();
      evtSync.addEventToPost( evtGetResourceReader );
      evtSync.addExpectedReplyEvent( new GetResourceReaderRepEvt() );
      evtSync.setNrExpectedReplies(1);
      evtSync.setTimeout(-1);
      evtSync.go(0L, 17 );
      GetResourceReaderRepEvt evtGetResourceReaderRep = (GetResourceReaderRepEvt)evtSync.getReplyEvent();

      return showResourceInComponent(evtGetResourceReaderRep._resourceReader, WndTitle, progressReporter, htResourceControls);
    }
    catch( Exception ex )
    {
      ex.printStackTrace();
      return null;
    }
  }
   
  /**
   * Movie and image viewers get the fallback viewer as their external viewer, which may be null if
   * none is registered.
   */
  private void addExternalViewer(ResourceViewer rv)
  {
    // Movie and image viewers get the fallback (x-unknown) viewer as their external viewer
    if ( rv instanceof MovieViewer )
    {
      System.out.println( "Adding an ExternalViewer to the MovieViewer.");
      ((MovieViewer)rv).setExternalViewer( getRegisteredViewer( new MIMEType("x-unknown","x-unknown") ) );
    }
    else if ( rv instanceof ImageViewer )
    {
      System.out.println( "Adding an ExternalViewer to the MovieViewer.");
      ((ImageViewer)rv).setExternalViewer( getRegisteredViewer( new MIMEType("x-unknown","x-unknown") ) );
    }
  }

  public javax.swing.JComponent showResourceInComponent(Resource res, ResourceInfo ri, String WndTitle, ProgressReporter progressReporter, Hashtable htResourceControls) throws GenericXcp
  {
    ResourceViewer rv = null;
    javax.swing.JComponent rvc = null;

    // Component variants return null when no viewer is found. The window variants throw
    // NoResourceViewerXcp instead.
    if ( null != (rv = getRegisteredViewer( ri.getResourceMIMETypeRef() ) ) )
    {
      addExternalViewer(rv);
      rvc = rv.getComponentWithDisplayedResource( res, ri, progressReporter, WndTitle, htResourceControls);
    }

    return rvc;
  }

  public javax.swing.JComponent showResourceInComponent(ResourceReader resourceReader, String WndTitle, ProgressReporter progressReporter, Hashtable htResourceControls) throws GenericXcp
  {
    ResourceInfo ri = resourceReader.getResourceInfo();
    ResourceViewer rv = null;
    javax.swing.JComponent rvc = null;

    if ( null != (rv = getRegisteredViewer( ri.getResourceMIMETypeRef() ) ) )
    {
      addExternalViewer(rv);
      rvc = rv.getComponentWithDisplayedResource( resourceReader, progressReporter, WndTitle, htResourceControls );
    }

    return rvc;

  }


  public javax.swing.JComponent showResourceInComponent(URL url, ResourceInfo ri, String WndTitle, ProgressReporter progressReporter, Hashtable htResourceControls) throws GenericXcp
  {
    throw new NoResourceViewerXcp(ri.getResourceMIMETypeRef().toString() );
  }

  public javax.swing.JComponent showResourceInComponent(URL url, MIMEType mimetype, String WndTitle, ProgressReporter progressReporter, Hashtable htResourceControls) throws GenericXcp
  {
    ResourceViewer rv = null;
    javax.swing.JComponent rvc = null;

    if ( null != (rv = getRegisteredViewer( mimetype ) ) )
    {
      addExternalViewer(rv);
      rvc = rv.getComponentWithDisplayedResource( url, mimetype, progressReporter, WndTitle, htResourceControls);
    }

    return rvc;

  }

  public ResourceWnd showResourceInWindow(String resourceID, String resourceManagerID,  ResourceInfo ri, String WndTitle, boolean bShow, ProgressReporter progressReporter, Hashtable htResourceControls) throws GenericXcp
  {
    throw new NoResourceViewerXcp(ri.getResourceMIMETypeRef().toString() );
  }


  public ResourceWnd showResourceInWindow(Resource res, ResourceInfo ri, String WndTitle, boolean bShow, ProgressReporter progressReporter, Hashtable htResourceControls) throws GenericXcp
  {
    ResourceWnd rvWnd=null;

    // getOpenedWnd checks the ID of the ResourceInfo to know if one of the ResourceViewer Wnds is targeting this resource.
    // If so, that window is to be brought to front (unless its already in front
    if ( null == (rvWnd=getOpenedWnd( ri.getResourceId(), ri.getCachedServerId(), ri.getResourceMIMETypeRef(), WndTitle ) ) ) 
    {
      // Need to open the Resource window and hand if over (rvWnd) to hndlWndOpen, which is going to register it. (Under the specific register key)
      javax.swing.JComponent rrc = null;
      ResourceViewer rv = null;

      if ( null == (rv = getRegisteredViewer( ri.getResourceMIMETypeRef() ) ) )
      {
        System.out.println (	"No Resource Viewer can display Resources of type " +
            ri.getResourceMIMETypeRef().toString() );
        // throw an exception here. (No Resource Viewer).
        throw new NoResourceViewerXcp(ri.getResourceMIMETypeRef().toString() );
      }

      addExternalViewer(rv);
      rvWnd = rv.getWindowWithDisplayedResource( res, ri, progressReporter, WndTitle, htResourceControls );
      openResourceWindow(rvWnd, ri, bShow, WndTitle, htResourceControls );
    }
    else
    {
      addResourceNavPanel( rvWnd, ri, htResourceControls );
      if ( bShow ) 
      {
        rvWnd.setVisible(true);
        rvWnd.toFront();
      }
    }

    return rvWnd;
  }

  public void openResourceWindow(ResourceWnd wnd, ResourceInfo ri, boolean bShow, String WndTitle, Hashtable htResourceControls)
  {
    // A null window is ignored and not registered.
    if ( null != wnd )
    {
      wnd.setResourceInfo( ri );
      addResourceNavPanel( wnd, ri, htResourceControls );

      // Positioning and opening happen only for a window that is requested shown and not yet
      // showing.
      if ( bShow && !wnd.isShowing() )
      {
        positionWindow(wnd);
        wnd.openWindow();
      }

      // Registration must come after positionWindow, because positionWindow computes a new anchor
      // only while the registry is empty. Registering first would make the first window cascade
      // from a stale anchor. A window is registered even when bShow is false.
      hndlWndOpened( ri.getResourceId(), ri.getCachedServerId(), ri.getResourceMIMETypeRef(), WndTitle, wnd );
    }
  }

  /**
   * showResourceInWindow will add a ResourceNavPanel to the GenericResWnd it opens
   */
  private void addResourceNavPanel( ResourceWnd wnd, ResourceInfo ri, Hashtable htResourceControls)
  {
    // Only GenericResWnd windows get a navigation panel; other window types are left unchanged.
    if ( wnd instanceof GenericResWnd )
    {
      GenericResWnd rvw = (GenericResWnd)wnd;
      ResourceNavPanel rnp = new ResourceNavPanel( _rvfMod._core, htResourceControls, ri.getResourceDescription() );

      // Replace any existing ResourceNavPanel in the toolbar
      rvw.removeToolBarItems( "RESOURCE_NAV" );
      // The "RESOURCE_NAV" tag must match the removal above, so repeated calls replace the panel
      // instead of stacking new ones.
      rvw.addToolBarItem( rnp, 1000, -1, 1, "RESOURCE_NAV" );

    }

  }
  
  /**
   * Displays the resource read by the given ResourceReader in a window.
   */
  public ResourceWnd showResourceInWindow(ResourceReader resourceReader, String WndTitle, boolean bShow, ProgressReporter progressReporter, Hashtable htResourceControls) throws GenericXcp
  {
    ResourceInfo ri = resourceReader.getResourceInfo();
    ResourceWnd rvWnd=null;

    // getOpenedWnd checks the ID of the ResourceInfo to know if one of the ResourceViewer Wnds is targeting this resource.
    // If so, that window is to be brought to front (unless its already in front
    if ( null == (rvWnd = getOpenedWnd( ri.getResourceId(), ri.getCachedServerId(), ri.getResourceMIMETypeRef(), WndTitle ) ) )
    {
      // Need to open the Resource window and hand if over (rvWnd) to hndlWndOpen, which is going to register it. (Under the specific register key)
      javax.swing.JComponent rrc = null;
      ResourceViewer rv = null;

      if ( null == (rv = getRegisteredViewer( ri.getResourceMIMETypeRef() ) ) )
      {
        System.out.println( "No Resource Viewer can display Resources of type " +
            ri.getResourceMIMETypeRef().toString() );
        // throw an exception here. (No Resource Viewer).
        throw new NoResourceViewerXcp( ri.getResourceMIMETypeRef().toString() );
      }

      addExternalViewer(rv);
      rvWnd = rv.getWindowWithDisplayedResource( resourceReader, progressReporter, WndTitle, htResourceControls );
      
      // The progress dialog is disposed once the viewer has built its window, before the window is
      // opened.
      if( progressReporter instanceof CoreProgressDialog )
      	((CoreProgressDialog)progressReporter).dispose();
      
      openResourceWindow( rvWnd, ri, bShow, WndTitle, htResourceControls );
    }
    else 
    {
      addResourceNavPanel( rvWnd, ri, htResourceControls );
      if ( bShow ) 
      {
        rvWnd.setVisible(true);
        rvWnd.toFront();
      }
    }


    return rvWnd;

  }

  public ResourceWnd showResourceInWindow(URL url, ResourceInfo ri, String WndTitle, boolean bShow, ProgressReporter progressReporter, Hashtable htResourceControls) throws GenericXcp
  {
    ResourceWnd rvWnd=null;

    // getOpenedWnd checks the ID of the ResourceInfo to know if one of the ResourceViewer Wnds is targeting this resource.
    // If so, that window is to be brought to front (unless its already in front
    if ( null == (rvWnd=getOpenedWnd( ri.getResourceId(), ri.getCachedServerId(), ri.getResourceMIMETypeRef(), WndTitle ) ) ) 
    {
      // Need to open the Resource window and hand if over (rvWnd) to hndlWndOpen, which is going to register it. (Under the specific register key)
      javax.swing.JComponent rrc = null;
      ResourceViewer rv = null;

      if ( null == (rv = getRegisteredViewer( ri.getResourceMIMETypeRef() ) ) )
      {
        System.out.println ( 	"No Resource Viewer can display Resources of type " +
            ri.getResourceMIMETypeRef().toString() );
        // throw an exception here. (No Resource Viewer).
        throw new NoResourceViewerXcp( ri.getResourceMIMETypeRef().toString() ); 
      }

      addExternalViewer(rv);
      rvWnd = rv.getWindowWithDisplayedResource( url, ri, progressReporter, WndTitle, htResourceControls );
      openResourceWindow( rvWnd, ri, bShow, WndTitle, htResourceControls );
    }
    else 
    {
      addResourceNavPanel( rvWnd, ri, htResourceControls );
      if ( bShow ) 
      {
        rvWnd.setVisible(true);
        rvWnd.toFront();
      }
    }

    return rvWnd;    
  }

  public ResourceWnd showResourceInWindow(URL url, MIMEType mimetype, String WndTitle,  boolean bShow, ProgressReporter progressReporter, Hashtable htResourceControls) throws GenericXcp
  {
    throw new NoResourceViewerXcp(mimetype.toString());
  }


  // Looks on the registry for an opened window that is targeting this object. (If Found, the window's handle is returned)
  // If none currently exists, null is returned.
  public ResourceWnd getOpenedWnd(ObjectId riId, ObjectId serverId, MIMEType mt, String WndTitle )
  {
    if ( null != riId && null != serverId )
    {
      // The key format "resourceId | serverId" must match hndlWndOpened and hndlWndTitleChanged,
      // or lookups miss. If either id is null, no window is found, so a new one opens on every
      // request.
      String key = riId.toString() + " | " + serverId.toString();
      return (ResourceWnd)_openResources.get(key);
    }
    else // Just return Null
    {
      return null;
    }
  }

  public void hndlWndOpened(ObjectId riId, ObjectId serverId, MIMEType mt, String WndTitle, ResourceWnd rrWnd )
  {
    // Register the component targeting this object. 
    // KEY is ObjectID | ServerID
    if ( null != riId && null != serverId )
    {
      // If either id is null, the window is not registered and is never reused.
      String key = riId.toString() + " | " + serverId.toString();
      _openResources.put( key, rrWnd );

      // Register for WndClosedEvt and WndTitleChangedEvt of the window's container type.
      String strContainerType = rrWnd.getContainerType();
      if ( null != strContainerType ) 
      {
        // vTypes holds each container type so its window events are registered only once. A type
        // is added before registering, so a failed registration is not attempted again.
        if ( !vTypes.contains( strContainerType ) ) // Check for already registered
        {
          vTypes.add(strContainerType);

          try
          {
            _rvfMod._core.registerForWndEvt(_rvfMod, strContainerType, new WndClosedEvt(), this, "hndlWndClosed", 17 );	
            _rvfMod._core.registerForWndEvt(_rvfMod, strContainerType, new WndTitleChangedEvt(), this, "hndlWndTitleChanged", 17 );	
          }
          catch(Exception e) {e.printStackTrace();}
        }
      }
    }

  }

  /**
   * Removes every entry that maps to the closed window, comparing by object identity.
   */
  public void hndlWndClosed(WndClosedEvt evt)
  {
    Enumeration e = _openResources.keys();
    Object key, wndRes;

    while( e.hasMoreElements() )
    {
      key = e.nextElement();
      wndRes = _openResources.get(key);

      if ( null != wndRes && wndRes == evt._coreWnd )
      {
        _openResources.remove( key );
      }
    }
  }

  /**
   * Keeps the registry in step when a window's title change may mean it now shows another
   * resource. The old key is found by identity. If none is found, the window is registered under
   * the key from its current ResourceInfo, when it has one. If found and the current key differs
   * (case is ignored), the window is stored under the new key and the old entry is dropped. If
   * they match, the entry stays. A window whose ResourceInfo is null loses its old entry.
   */
  public void hndlWndTitleChanged(WndTitleChangedEvt evt)
  {
    Enumeration e = _openResources.keys();
    Object wndRes;
    String strChangedKey=null;

    while( e.hasMoreElements() )
    {
      strChangedKey = (String)e.nextElement();
      wndRes = _openResources.get(strChangedKey);

      if ( null != wndRes && wndRes == evt._coreWnd )
      {
        break;
      }

      strChangedKey = null;
    }

    // Get the ResourceInfo of the wnd that triggered the evt to determine
    // if the wndResource key have changed
    ResourceWnd rWnd = (ResourceWnd)evt._coreWnd;
    ResourceInfo ri = rWnd.getResourceInfo();

    if ( strChangedKey == null ) // For safety, I must check if it exists
    { 
      if ( ri != null && null != ri.getResourceId() && null != ri.getCachedServerId() )
      {
        String currentKey = ri.getResourceId().toString() + " | " + ri.getCachedServerId().toString();

        _openResources.put( currentKey, rWnd );
      }

      return;
    }

    boolean bToRemove = true;

    if ( ri != null )
    {
      String currentKey = ri.getResourceId().toString() + " | " + ri.getCachedServerId().toString();

      if ( !strChangedKey.equalsIgnoreCase( currentKey ) )
      {
        _openResources.put( currentKey, rWnd );
      }
      else
      {
        bToRemove = false;
      }
    }

    if ( bToRemove )
    {
      _openResources.remove( strChangedKey );
    }
  }

  // =======================================================================
  // HASHTABLE METHODS: MIMETYPE_ID --> ResourceViewer Object
  // =======================================================================

  public void registerViewer( MIMEType mimetype, ResourceViewer rv )
  {
    if ( null == mimetype || null == rv )
    {
      System.out.println("A viewer tried to register but failed");
      System.out.println("null was passes to the registerViewer method");

      return;
    }

    // Viewers are keyed by the MIME type's string form, and a later registration for the same type
    // replaces the earlier one.
    _registeredViewers.put( mimetype.toString(), rv );
    System.out.println("A viewer for mimetype " + mimetype+ " was registered");
  }

  public ResourceViewer getRegisteredViewer( MIMEType mimetype )
  {
    // Falls back to the viewer registered for x-unknown/x-unknown. Returns null only if neither is
    // registered. A null mimetype throws NullPointerException.
    ResourceViewer rv = (ResourceViewer)_registeredViewers.get( mimetype.toString() );

    if (rv == null)
    {
      rv = (ResourceViewer)_registeredViewers.get( "x-unknown/x-unknown");
    }

    return rv;
  }

  /**
   * Places a newly opened resource window. A new anchor is computed from the last active window
   * only when no resource window is registered. Later windows cascade from that anchor by 0, 20,
   * 40, then 0 again.
   */
  public void positionWindow( CoreWnd wnd )
  {
    if (_openResources.isEmpty() )
    {
      if ( _lastActiveWnd != null && _lastActiveWnd.isShowing() )
      {
        _lastActiveWndBounds = _lastActiveWnd.getBounds();
      }

      _ptScreenLoc.x = _lastActiveWndBounds.x;
      _ptScreenLoc.y = _lastActiveWndBounds.y;

      ScreenInfo si = SysUtils.getScreenContaining(_ptScreenLoc);

      // Pick the screen holding the largest part of the last active window
      ScreenInfo si2 = SysUtils.getScreenContaining( new Point( _lastActiveWndBounds.x, _lastActiveWndBounds.y + _lastActiveWndBounds.height) );
      ScreenInfo si3 = SysUtils.getScreenContaining( new Point( _lastActiveWndBounds.x + _lastActiveWndBounds.width, _lastActiveWndBounds.y ) );
      ScreenInfo si4 = SysUtils.getScreenContaining( new Point( _lastActiveWndBounds.x + _lastActiveWndBounds.width, _lastActiveWndBounds.y + _lastActiveWndBounds.height) );

      // The screen kept is the one, among those holding the four corners of the last window, whose
      // usable area overlaps that window most. On a tie the earlier corner wins.
      Rectangle r = si.rUsableBnds.intersection( _lastActiveWndBounds );
      Rectangle r2 = si2.rUsableBnds.intersection( _lastActiveWndBounds );
      Rectangle r3 = si3.rUsableBnds.intersection( _lastActiveWndBounds );
      Rectangle r4 = si4.rUsableBnds.intersection( _lastActiveWndBounds );

      int i1 = r.width * r.height;
      int i2 = r2.width * r2.height;
      int i3 = r3.width * r3.height;
      int i4 = r4.width * r4.height;

      if ( i2 > i1 )
      {
        i1 = i2;
        si = si2;
      }

      if ( i3 > i1 )
      {
        i1 = i3;
        si = si3;
      }

      if (i4 > i1 )
      {
        i1 = i4;
        si = si4;
      }

      // Last active window is left of the screen center: place the new window to its right
      if ( _ptScreenLoc.x < si.rUsableBnds.x + (si.rUsableBnds.width / 2))
      {
        // Example: with last bounds (100,100,800,600) on usable area (0,0,1920,1080), 100 is below
        // the midpoint 960. x becomes 130 when iDSType is 0, else 900. The restricted area becomes
        // (130,100,1790,980).
        if (si.iDSType == 0 )
        {
          _ptScreenLoc.x += 30;
        }
        else
        {
          _ptScreenLoc.x += _lastActiveWndBounds.width;
        }

        // Only the left and top edges of the usable area are clamped here.
        if (_ptScreenLoc.x < si.rUsableBnds.x )
        {
          _ptScreenLoc.x = si.rUsableBnds.x;
        }
        if (_ptScreenLoc.y < si.rUsableBnds.y )
        {
          _ptScreenLoc.y = si.rUsableBnds.y;
        }

        _rRestrictedArea.x = _lastActiveWndBounds.x + 30;
        _rRestrictedArea.y = _lastActiveWndBounds.y;
        _rRestrictedArea.width = si.rUsableBnds.x + si.rUsableBnds.width - _rRestrictedArea.x;
        _rRestrictedArea.height = si.rUsableBnds.y + si.rUsableBnds.height - _rRestrictedArea.y;
      }
      else
      {
        // Otherwise the window starts at the usable area's top-left corner and may use the whole
        // usable area.
        _ptScreenLoc.x = si.rUsableBnds.x; 
        _ptScreenLoc.y = si.rUsableBnds.y;

        _rRestrictedArea.setBounds( si.rUsableBnds );
      }

      offset = 0;
    }

    wnd.setLocation( _ptScreenLoc.x + offset, _ptScreenLoc.y + offset );
    offset += 20;
    if ( offset > 40)
    {
      offset = 0;
    }
    // The restricted area is the maximum region the window may occupy when it opens.
    wnd.restrictSizeToVisibleAreaOnOpen( true, _rRestrictedArea );
  } 
  
  // =======================================================================
  // PRIVATE FIELDS
  // =======================================================================
  private Hashtable
  _registeredViewers = new Hashtable(10),
  _openResources = new Hashtable(25);
  protected Vector vTypes = new Vector(10);

  private ResourceViewerFactoryMod _rvfMod=null;

  public static final String WAITING_FOR_WND = "Waiting for window";
    
  /**
   * Static, so the cascade step is shared by every factory instance.
   */
  protected static int offset = 0;

  protected Point _ptScreenLoc = new Point(0,0);  

  protected Rectangle _lastActiveWndBounds = new Rectangle();
  protected CoreWnd _lastActiveWnd = null;

  /**
   * Recomputed together with the anchor and reused for each cascaded window until the registry
   * empties.
   */
  protected Rectangle _rRestrictedArea = new Rectangle(); // For min/max

}
