package us.quadenia.slp.ua;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

import us.quadenia.slp.DAFinder;
import us.quadenia.slp.DAInfo;
import us.quadenia.slp.FixedSLPMessage;
import us.quadenia.slp.SLPAgent;
import us.quadenia.slp.SLPConfig;
import us.quadenia.slp.SLPMessage;
import us.quadenia.slp.ScopeList;
import us.quadenia.slp.ServiceLocationEnumeration;
import us.quadenia.slp.ServiceLocationException;
import us.quadenia.slp.ServiceType;
import us.quadenia.slp.ServiceURL;
import us.quadenia.slp.UDPListener;
import us.quadenia.slp.misc.DAAddress;
import us.quadenia.slp.misc.SLPLogger;

/**
 * This class is an implementation of the SLPv2 User Agent. This agent is used
 * to request the location of services, the available service types, or to
 * probe attributes for a service or service type.
 *
 * <p>
 * Each request runs in its own thread: it is sent by unicast to the known DAs
 * and, unless restricted to a single DA, by multicast or broadcast depending
 * on the configuration. Results are collected in the returned enumeration.
 *
 * <p>
 * NOTE: the UA instance is a singleton. The <code>getUserAgent()</code> method
 * must be used to get the single instance.
 *
 * @see us.quadenia.slp.SLPConfig
 */
public class UserAgent extends SLPAgent implements Locator {
  /**
   * Returns the UA instance.
   *  If a configuration error is detected a ServiceLocationException
   * is thrown.
   *
   * @return the UA instance.
   * @throws ServiceLocationException for configuration detected problems
   */
  public static synchronized UserAgent getUserAgent() throws
      ServiceLocationException {
    
    // Lazy singleton guarded by the class lock. If construction throws, the field stays null and
    // the next call tries again.
    if (_userAgent == null) {
      _userAgent = new UserAgent();
    }
    
    return _userAgent;
  }
  
  public static void log(String msg) {
    SLPLogger.log("(UA) " + msg);
  }
  
  public static void severe(String msg) {
    SLPLogger.severe("(UA) " + msg);
  }
  
  //
  // private constructor
  //
  // do not allow to build instances of this class
  private UserAgent() throws ServiceLocationException {
    log("starting USER AGENT");
    // The config must be loaded before startSocket, which reads _slpConfig.
    _slpConfig = SLPConfig.getSLPConfig();
    startSocket();
    // List of requests
    _requests = new Hashtable();
    _locale = _slpConfig.getLocale();
  }
  
  public void startSocket() throws ServiceLocationException {
  
    // set for broadcast address or multicast address
    _requestAddress = _slpConfig.isBroadcastOnly() ?
        _slpConfig.getBroadcastAddress() :
        _slpConfig.getMulticastAddress();
        
    // get fist datagram socket and set for receiving UDP request
    // (multicast/broadcast)
    try {
      // Any failure, including the code 17 error from getDatagramSocket, is rethrown wrapped with
      // code 19.
      getDatagramSocket(true);
      new UDPListener(this);
    } catch (Exception ex) { throw new ServiceLocationException(
        (short) 19, ex);
    }
  }

  /**
   * Inits DA finder. This method is synchronized to work properly against
   * reset locator.
   */
  private synchronized void initDAFinder(ScopeList scopes) throws
      ServiceLocationException {
    // The finder is created only once. Later calls keep the existing finder even if they pass
    // different scopes, until resetLocator clears it.
    if (_daFinder == null) {
      _daFinder = new DAFinder(this, scopes, _requestAddress,
                                _slpConfig.getPort());
    }
    // Clearing the flag here lets new requests run after a reset. Every find method calls
    // initDAFinder before it starts a requester.
    UserAgent._stopThreads = false;
  }
  
  
  /**
   * Stops the running requests and resets the DA finder.
   */
  public synchronized void resetLocator() {
    // Requesters check _stopThreads in their DA and multicast loops, so running requests end
    // early. The next request builds a new DA finder and clears the flag again.
    log("reset agent");
    // stop all already running request
    UserAgent._stopThreads = true;

    // resets DA finder to start probing the network
    // for available DAs and scopes
    _daFinder = null;
  }
  
  /**
   * Handles a received SLP message: replies are passed to the matching
   * requester and DA advertisements to the DA finder.
   */
  private class SLPMessageHandler implements Runnable {
    protected SLPMessage _slpMsg;
    
    public SLPMessageHandler(SLPMessage slpMsg) {
      _slpMsg = slpMsg;
    }
    
    public void run() {
      try {
        _slpMsg.parseSLPHeader();
        
        switch (_slpMsg.getFunctionId()) {
          // A successful reply passes ownership of the message to the requester, and a DAAdvert
          // passes it to the DA finder. Any other function id is recycled here.
          case 2:  // SrvRply
          case 7:  // AttrRply
          case 10: // SrvTypeRply
            manageReply(_slpMsg);
            break;
            
          case 8: // DAAdvert
            DAFinder finder = _daFinder;
            if (finder != null) {
              finder.DAAdvertReceived(_slpMsg);
            }
            else {
              ((FixedSLPMessage) _slpMsg).recicleMsg();
            }
            break;
            
          default:
            // error, drop packet
            ((FixedSLPMessage) _slpMsg).recicleMsg();
        }
      } catch (ServiceLocationException ex) {
        switch (ex.getErrorCode()) {
          // Error code 22 drops the message without logging. Every other code is logged.
          case 22:
            break;
          case 2:
            // log the error
            SLPLogger.severe("could not parse SLP message", ex);
            break;
          default:
            // log the error
            SLPLogger.severe("could not parse SLP message", ex);
        }
        
        // A message that failed parsing is recycled here, since no one else will receive it.
        if ((_slpMsg != null) && (_slpMsg instanceof FixedSLPMessage)) {
          ((FixedSLPMessage) _slpMsg).recicleMsg();
        }
      }
    }
    
    /**
     * Method to manage replies. It is send to the requestor.
     */
    private void manageReply(SLPMessage slpMsg) {
      int xid = slpMsg.getXID();
      SLPRequester thRequester = (SLPRequester)
          _requests.get(new Integer(xid));
      
      // A reply whose XID is not registered, for example because its request already finished, is
      // recycled rather than routed.
      if (thRequester != null) {
        thRequester.replyReceived(slpMsg);
      }
      else {
        // xid not found, recicle the object
        ((FixedSLPMessage) slpMsg).recicleMsg();
      }
    }
    
  }
  
  private Hashtable _requests;
  private MulticastSocket _uaSocket;
  
  private static UserAgent _userAgent;
  private InetAddress _requestAddress;
  private DAFinder _daFinder;
  
  /**
   * Starts true. Each find method clears it through initDAFinder before starting a requester, and
   * resetLocator sets it again.
   */
  protected static volatile boolean _stopThreads = true;
  
  private Locale _locale;
  
  private MulticastSocket getNewSocket() throws Exception {
    MulticastSocket sock = new MulticastSocket();
    sock.setTimeToLive(_slpConfig.getMulticastTTL());
    // Both buffers are sized to the configured MTU, and the TTL limits how far multicast requests
    // travel.
    sock.setSendBufferSize(_slpConfig.getMTU());
    sock.setReceiveBufferSize(_slpConfig.getMTU());
    return sock;
  }
  
  /**
   * Specifies if the next returned DataGramSocket instance must be new
   * @param newInstance
   *   set to false if only need the current DatagramSocket instance,
   *   set to true if need to get a new DatagramSocket instance
   *   (used only for multicasting).
   * @return current or new DatagramSocket instance if newInstance
   *  is set to false or true respectively.
   */
  public synchronized DatagramSocket getDatagramSocket(boolean newInstance)
      throws ServiceLocationException {
    // Synchronized, so a requester never receives a socket that is half-way through being
    // replaced. After a failed creation, the field stays null until a later call with true
    // succeeds.
    if (newInstance) {
      log("get new datagram socket");
      if (_uaSocket != null) {
        try {
          _uaSocket.close();
        }
        catch (Exception ex2) {
        }
      }
      
      try {
        _uaSocket = getNewSocket();
      }
      catch (Exception ex) {
        _uaSocket = null;
        throw new ServiceLocationException((short) 17, ex);
      }
    }

    return _uaSocket;
  }
  
  public Runnable getSLPMessageHandler(SLPMessage slpMsg) {
    return new SLPMessageHandler(slpMsg);
  }
  
  public ServiceLocationEnumeration findServices(String serviceType,
                                                 ScopeList scopes,
                                                 String searchFilter) throws
      ServiceLocationException {
  
    initDAFinder(scopes);
    
    int xid = getNextXID();
    SLPRequester rq = SLPRequester.getSrvRequester(xid, _locale.getLanguage(),
                                                   scopes, this, serviceType,
                                                   searchFilter);
    
    // The requester is registered before it starts, so early replies find it. requestFinished
    // removes it when the requester completes.
    _requests.put(new Integer(xid), rq);
    
    rq.start();
    return rq.getResult();
  }
  
  public ServiceLocationEnumeration findServices(String serviceType,
                                                    ScopeList scopes,
                                                    String searchFilter,
                                                    DAAddress addr) throws
      ServiceLocationException {
    
    initDAFinder(scopes);
    
    int xid = getNextXID();
    SLPRequester rq = SLPRequester.getSrvRequester(xid,
                                                   _locale.getLanguage(),
                                                   scopes, this, serviceType,
                                                   searchFilter, addr);
    
    _requests.put(new Integer(xid), rq);
    
    rq.start();
    return rq.getResult();
  }

  public Locale getLocale() {
    return _locale;
  }

  public void requestFinished(int xid) {
    _requests.remove(new Integer(xid));
  }

  public InetAddress getRequestAddress() {
    return _requestAddress;
  }

  public void daFound(DAAddress daAddr) {
  }

  public void daReboot(DAAddress daAddr) {
  }

  public void daDown(DAAddress daAddr) {
    // If the DA is unknown to the finder, the call does nothing.
    DAFinder finder = _daFinder;
    if (finder == null) {
      return;
    }
    DAInfo daInfo = finder.getDAInfo(daAddr);
    if (daInfo != null) {
      finder.DADoNotRespond(daInfo);
    }
  }

  public Enumeration getListOfDAs() {
    DAFinder finder = _daFinder;
    if (finder != null) {
      return finder.getDAInfoList();
    }
    else {
      // With no finder, requesters get an empty DA list and rely on multicast alone.
      return new Vector().elements();
    }
  }

  /*
   * SLPv2 UA implementation
   */
  public ServiceLocationEnumeration findServiceTypes(String namingAuth,
                                                     Vector scopes) throws ServiceLocationException {
    ScopeList setScopes = null;
    // The scopes are joined with commas, so ["a", "b"] becomes "a,b". A null or empty vector falls
    // back to the configured scopes.
    if ( (scopes != null) && (scopes.size() > 0)) {
      StringBuffer buf = new StringBuffer();
      buf.append( (String) scopes.elementAt(0));
      for (int i = 1; i < scopes.size(); i++) {
        buf.append(',');
        buf.append( (String) scopes.elementAt(i));
      }
      setScopes = new ScopeList(buf.toString());
    }
    else {
      setScopes = _slpConfig.getScopes();
    }

    initDAFinder(setScopes);

    int xid = getNextXID();
    SLPRequester rq = SLPRequester.getSrvTypeRequester(xid, _locale.getLanguage(),
        setScopes, this, namingAuth);

    _requests.put(new Integer(xid), rq);

    rq.start();
    return rq.getResult();
  }
  
  /*
   * SLPv2 UA implementation
   */
  public ServiceLocationEnumeration findServices(ServiceType type,
                                                 Vector scopes,
                                                 String query) throws
      ServiceLocationException {
    ScopeList setScopes = null;
    ServiceLocationEnumeration result;
    if ( (scopes != null) && (scopes.size() > 0)) {
      StringBuffer buf = new StringBuffer();
      buf.append( (String) scopes.elementAt(0));
      for (int i = 1; i < scopes.size(); i++) {
        buf.append(',');
        buf.append( (String) scopes.elementAt(i));
      }
      setScopes = new ScopeList(buf.toString());
    }
    else {
      setScopes = _slpConfig.getScopes();
    }
    
    if (type != null) {
      String serviceType = type.toString();
      // A null query becomes an empty filter. A null type is rejected only after the scope list
      // has been built.
      if (query == null) query = "";
      result = findServices(serviceType, setScopes, query);
    }
    else {
      throw new IllegalArgumentException("ServiceType cannot be null");
    }
    
    return result;
  }
  
  public ServiceLocationEnumeration findServices(ServiceType type,
                                                 Vector scopes,
                                                 String query,
                                                 DAAddress addr) throws
      ServiceLocationException {
    ScopeList setScopes = null;
    ServiceLocationEnumeration result;
    if ( (scopes != null) && (scopes.size() > 0)) {
      StringBuffer buf = new StringBuffer();
      buf.append( (String) scopes.elementAt(0));
      for (int i = 1; i < scopes.size(); i++) {
        buf.append(',');
        buf.append( (String) scopes.elementAt(i));
      }
      setScopes = new ScopeList(buf.toString());
    }
    else {
      setScopes = _slpConfig.getScopes();
    }
    
    if (type != null) {
      String serviceType = type.toString();
      if (query == null) query = "";
      result = findServices(serviceType, setScopes, query, addr);
    }
    else {
      throw new IllegalArgumentException("ServiceType cannot be null");
    }
    
    return result;
  }
  
  /*
   * SLPv2 UA implementation
   */
  public ServiceLocationEnumeration findAttributes(ServiceURL srvUrl,
                                                   Vector scopes,
                                                   Vector tagList) throws
      ServiceLocationException {
    return findAttributes(srvUrl.toString(), scopes, tagList);
  }
  
  public ServiceLocationEnumeration findAttributes(ServiceType type,
                                                   Vector scopes,
                                                   Vector tagList) throws
      ServiceLocationException {
    return findAttributes(type.toString(), scopes, tagList);
  }

  private ServiceLocationEnumeration findAttributes( String srvURL,
                                                    Vector scopes,
                                                    Vector tagList) throws
      ServiceLocationException {

    ScopeList setScopes = null;
    if ( (scopes != null) && (scopes.size() > 0)) {
      StringBuffer buf = new StringBuffer();
      buf.append( (String) scopes.elementAt(0));
      for (int i = 1; i < scopes.size(); i++) {
        buf.append(',');
        buf.append( (String) scopes.elementAt(i));
      }
      setScopes = new ScopeList(buf.toString());
    }
    else {
      setScopes = _slpConfig.getScopes();
    }

    initDAFinder(setScopes);

    String stringList = null;
    if ( (tagList != null) && (tagList.size() > 0)) {
      StringBuffer buf = new StringBuffer();
      buf.append( (String) tagList.elementAt(0));
      for (int i = 1; i < tagList.size(); i++) {
        buf.append(',');
        buf.append( (String) tagList.elementAt(i));
      }
      stringList = buf.toString();
    }
    else {
      // With no tags the request asks for all attributes.
      stringList = "*"; // empty attribute list means all attributes
    }

    int xid = getNextXID();
    SLPRequester rq = SLPRequester.getAttrRequester(xid, _locale.getLanguage(),
        setScopes, this, srvURL, stringList);

    _requests.put(new Integer(xid), rq);

    rq.start();
    return rq.getResult();
  }
}
