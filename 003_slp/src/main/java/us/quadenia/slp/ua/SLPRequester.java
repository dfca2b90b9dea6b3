package us.quadenia.slp.ua;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import us.quadenia.slp.AgentInfoExtension;
import us.quadenia.slp.DAInfo;
import us.quadenia.slp.DASelector;
import us.quadenia.slp.FixedSLPMessage;
import us.quadenia.slp.PRList;
import us.quadenia.slp.SLPAttributeParser;
import us.quadenia.slp.SLPConfig;
import us.quadenia.slp.SLPMessage;
import us.quadenia.slp.ScopeList;
import us.quadenia.slp.ServiceLocationEnumeration;
import us.quadenia.slp.ServiceLocationException;
import us.quadenia.slp.ServiceType;
import us.quadenia.slp.ServiceURL;
import us.quadenia.slp.URLEntry;
import us.quadenia.slp.VariableSizeSLPMessage;
import us.quadenia.slp.misc.DAAddress;
import us.quadenia.slp.misc.DAConnection;
import us.quadenia.slp.misc.IntVector;
import us.quadenia.slp.misc.SLPLogger;

/**
 * Implementation of SLP requests.
 *
 * <p>
 * A request is sent by unicast to the known DAs and, unless multicast is
 * disabled, by multicast at the same time. Multicast requests carry the list
 * of previous responders to avoid duplicate replies. Requests can be one of:
 *
 * <ul>
 * <li>Service Request (SrvRqst) </li>
 * <li>Service Type Request (SrvTypeRqst) </li>
 * <li>Attribute Request (AttrRqst) </li>
 * </ul>
 *
 * <p>
 * Requests are performed in an independent thread and the results are
 * collected in the enumeration returned by the getResult method.
 */
public final class SLPRequester extends Thread {
  
  /** Compute the resquest to perform base on the message arguments. */
  private SLPRequester(int xid, String languageTag, ScopeList scopeList,
                       int requestType, UserAgent ua) {
    // The three request types, the reply type each one expects, and the DA selector are all fixed
    // here, so a requester cannot be reused for another kind of request.
    _XID = xid;
    _scopeList = scopeList;
    _requestType = requestType;
    _ua = ua;
    
    // SrvRqst (1), SrvTypeRqst (9), AttrRqst (6)
    if (requestType != 1 &&
        requestType != 9 &&
        requestType != 6) {
      
      throw new IllegalArgumentException("Bad request type");
    }
    
    // In each case the reply type is the request type plus one: 1 becomes 2, 6 becomes 7 and 9
    // becomes 10. replyReceived and unicastRequest accept only replies with this function id.
    switch (_requestType) {
      case 1: // SrvRqst -> SrvRply
        _replyType = 2;
        break;
        
      case 6: // AttrRqst -> AttrRply
        _replyType = 7;
        break;
        
      case 9: // SrvTypeRqst -> SrvTypeRply
        _replyType = 10;
        break;
    }
    _result = new ServiceLocationEnumeration();
    _languageTag = languageTag;
    // Daemon threads, so pending requests do not keep the JVM alive.
    this.setDaemon(true);
    // The DA list is read once, when the requester is built. DAs found later are not asked by this
    // request. With no DA finder the list is empty and only multicast can find results.
    Enumeration daList = _ua.getListOfDAs();
    _daSelector = new DASelector(daList, _scopeList);
  }
  
  /**
   * Creates a Requester for Service Request.
   *
   * @param xid the XID of the request
   * @param languageTag the language tag
   * @param scopeList the scope list
   * @param ua the distributing UserAgent instance
   * @param serviceType the service type to search
   * @param searchFilter the search filter
   *
   * @return the requester created
   */
  public static SLPRequester getSrvRequester(int xid, String languageTag,
                                             ScopeList scopeList,
                                             UserAgent ua,
                                             String serviceType,
                                             String searchFilter) {
    SLPRequester rq = new SLPRequester(xid, languageTag, scopeList,
                                       1, ua);
    rq._serviceType = serviceType;
    rq._searchFilter = searchFilter;
    return rq;
  }
  
  /**
   * Creates a Requester for Service Request restricted to a DA.
   *
   * @param xid the XID of the request
   * @param languageTag the language tag
   * @param scopeList the scope list
   * @param ua the distributing UserAgent instance
   * @param serviceType the service type to search
   * @param searchFilter the search filter
   * @param matchingDA restrict the request to the given DA
   *
   * @return the requester created
   */
  public static SLPRequester getSrvRequester(int xid, String languageTag,
                                             ScopeList scopeList,
                                             UserAgent ua,
                                             String serviceType,
                                             String searchFilter,
                                             DAAddress matchingDA) {
    SLPRequester rq = new SLPRequester(xid, languageTag, scopeList,
                                       1, ua);
    rq._serviceType = serviceType;
    rq._searchFilter = searchFilter;
    // The request is restricted to one DA, so multicast is turned off as well. Otherwise the
    // multicast round would also collect answers from other agents.
    rq.setMatchingDA(matchingDA);
    rq.setMulticastEnabled(false);
    return rq;
  }
  
  /**
   * Creates a Requester for Service Type Request.
   *
   * @param xid the XID of the request
   * @param languageTag the language tag
   * @param scopeList the scope list
   * @param ua the distributing UserAgent instance
   * @param namingAuthority the naming authority
   *
   * @return the requester created
   */
  public static SLPRequester getSrvTypeRequester(int xid, String languageTag,
                                                 ScopeList scopeList,
                                                 UserAgent ua,
                                                 String namingAuthority) {
    SLPRequester rq = new SLPRequester(xid, languageTag, scopeList,
                                       9, ua);
    rq._namingAuthority = namingAuthority;
    return rq;
  }
  
  /**
   * Creates a Requester for Attribute Request.
   *
   * @param xid the XID of the request
   * @param languageTag the language tag
   * @param scopeList the scope list
   * @param ua the distributing UserAgent instance
   * @param url the url of the service or service type
   * @param tagList the tag list to match
   *
   * @return the requester created
   */
  public static SLPRequester getAttrRequester(int xid, String languageTag,
                                              ScopeList scopeList,
                                              UserAgent ua,
                                              String url,
                                              String tagList) {
    SLPRequester rq = null;
    rq = new SLPRequester(xid, languageTag, scopeList, 6, ua);
    rq._url = url;
    rq._tagList = tagList;
    return rq;
  }
  
  /** Starts a UA requester. */
  public void run() {
    Thread t = null;
    
    if (_useMulticast) {
      // Multicast runs on its own thread, at the same time as the unicast DA requests in this
      // thread.
      Runnable rm = new Runnable() {
        public void run() {
          multicastResquestAllScopes();
        }
      };
      
      t = new Thread(rm);
      UserAgent.log("starting broadcast request for service type: " +
                    _serviceType);
      t.start();
    }
    
    UserAgent.log("starting request to DAs for service type: " + _serviceType);
    requestToDAs();
    
    UserAgent.log("request to DAs finished for service type: " + _serviceType);
    
    // The join comes before finishEnumeration so the multicast thread cannot add results after the
    // enumeration is closed. If the join is interrupted, that order is no longer guaranteed.
    if (_useMulticast && (t != null)) {
      try {
        t.join();
      }
      catch (Exception e) {
      }
      UserAgent.log("broadcast request finished for service type: " +
                    _serviceType);
    }
    
    _result.finishEnumeration();
    // Removing the XID makes the UserAgent recycle any later reply with this XID instead of
    // routing it here.
    _ua.requestFinished(_XID);
  }
  
  //
  // multicast request
  //
  private void multicastResquestAllScopes() {
    if (_useMulticast) {
      multicastRequest(_scopeList);
    }
  }
  
  private FixedSLPMessage getRequestMessage(boolean multicastFlag,
                                            String prList,
                                            ScopeList subList) {
    FixedSLPMessage slpMsg = null;
    
    switch (_requestType) {
      case 1:
        // Only SrvRqst carries the agent-info extension. If the extension cannot be built, the
        // error is logged and the request is sent without it.
        slpMsg = (FixedSLPMessage)FixedSLPMessage.SrvRqst(_XID, multicastFlag,
                                                  _languageTag,
                                                  prList, _serviceType,
                                                  subList.toString(),
                                                  _searchFilter, "");
        {
          try {
            slpMsg.addExtension(AgentInfoExtension.createExtension(
              _ua.getSLPConfig().getAgentInfo()));
            
          }
          catch (ServiceLocationException ex) {
            SLPLogger.log(ex);
          }
        }
        
        break;
        
      case 6:
        // Here the language tag comes before the multicast flag, the opposite of the SrvRqst and
        // SrvTypeRqst factories.
        slpMsg = (FixedSLPMessage)FixedSLPMessage.AttrRqst(_XID,
                                                    _languageTag, multicastFlag,
                                                    prList, _url,
                                                    subList.toString(),
                                                    _tagList, "");
        
        break;
        
      case 9:
        slpMsg = (FixedSLPMessage)FixedSLPMessage.SrvTypeRqst(_XID,
            _languageTag, multicastFlag, prList, _namingAuthority,
            subList.toString());
            
        break;
    }
    
    return slpMsg;
  }
  
  public ServiceLocationEnumeration getResult() {
    return _result;
  }
  
  /**
   * Walks the DAs in the order the selector gives them, and stops early once _stopThreads is set.
   * The return value is the set of scopes no mesh-enhanced DA has covered.
   */
  private ScopeList requestToDAs() {
    DAInfo daInfo;
    
    _prList = new PRList();
    
    daInfo = _daSelector.getNextDA();
    
    while ((daInfo != null) && !UserAgent._stopThreads) {
    
      // A null _matchingDA means every selected DA is asked. Otherwise only the DA with an equal
      // address is asked.
      if ( (_matchingDA == null) ||
            (_matchingDA.equals(daInfo.getDAAddress())) ) {
        requestToDA(daInfo);
      }
      
      daInfo = _daSelector.getNextDA();
    }
    return _daSelector.uncoveredScopes();
  }
  
  private void requestToDA(DAInfo daInfo) {
    ScopeList newScopes = null;
    
    try {
      // Only the scopes both this request and the DA share are sent to the DA.
      newScopes = _scopeList.intersect(daInfo.getScopeList());
      
      if (unicastRequest(daInfo.getDAAddress(), newScopes)) {
        // Only a mesh-enhanced DA that actually replied marks its scopes as covered in the
        // selector.
        if (daInfo.isMeshEnhanced()) {
          _daSelector.updateUncoveredScopes(newScopes);
        }
      }
      
    }
    catch (ServiceLocationException ex) {
      SLPLogger.severe("could not send request to DA " +
                                  daInfo.getDAAddress().getAddress()
                                  .getHostName(), ex);
      
      // While threads are being stopped, a failure is not taken as proof that the DA is down.
      if (!UserAgent._stopThreads) {
        _ua.daDown(daInfo.getDAAddress());
      }
    }
  }
  
  /**
   * Returns true only when a reply with the expected function id and XID was received and passed
   * to replyReceived. A mismatched or null reply gives false.
   */
  private boolean unicastRequest(DAAddress addr, ScopeList scopes) throws
      ServiceLocationException {
    SLPConfig config = SLPConfig.getSLPConfig();
    int timeout;
    SLPMessage reply = null;
    boolean msgReceived = false;
    
    try {
      timeout = config.getUnicastRequestTimeout();
      
      Socket sock = DAConnection.getInstance().openConnection(addr);
      // The read for the reply blocks at most the configured unicast timeout.
      sock.setSoTimeout(timeout);
      
      // Unicast requests never carry a previous-responder list.
      FixedSLPMessage request = getRequestMessage(false, "", scopes);
      
      try {
        request.sendSLPMessage(sock);
        reply = VariableSizeSLPMessage.receiveVariableSizeSLPMessage(sock);
        
        if (reply != null) {
          reply.parseSLPHeader();
          if ( (reply.getFunctionId() == _replyType) &&
              (reply.getXID() == _XID)) {
            msgReceived = true;
            replyReceived(reply);
          }
        }
        
      }
      catch (ServiceLocationException ex) {
        // Error code 23 is handled as a possible 'service' protocol mismatch. When the address was
        // not newly recorded as such, the error is swallowed and the method returns false.
        if (ex.getErrorCode() == 23) {
          if (DAConnection.getInstance().putServiceConnectionAddress(addr)) {
            SLPLogger.severe("protocol error: " + addr + " may be using the 'service' protocol " +
                              "and a direct connection was used.");
            throw ex;
          }
        }
        else {
          SLPLogger.severe("cannot received reply back from: " +
                                      addr, ex);
          throw ex;
        }
      }
      finally {
        // The request is recycled and the socket closed on every path, including the rethrows
        // above.
        request.recicleMsg();
        try {
          sock.close();
        }
        catch (Exception ex) {
        }
      }
      
    }
    catch (ServiceLocationException ex) {
      throw ex;
    }
    catch (Exception ex) {
      // Non-SLP failures, such as socket errors, are wrapped with code 19.
      throw new ServiceLocationException((short) 19, ex);
    }
    return msgReceived;
  }
  
  protected void setMatchingDA(DAAddress matchingDA) {
    _matchingDA = matchingDA;
  }
  
  protected void setMulticastEnabled(boolean value) {
    _useMulticast = value;
  }
  
  /**
   * Sends the request once per configured timeout and sleeps that long after each send. For
   * example, timeouts of 1000 and 2000 ms mean two sends and about 3 s in total.
   */
  private void multicastRequest(ScopeList scopes) {
    IntVector timeouts;
    boolean resendMsg = false;
    
    // The first send carries an empty previous-responder list.
    _prList = new PRList();
    
    FixedSLPMessage slpMsg = getRequestMessage(true,
                                               _prList.toString(), scopes);
    
    timeouts = _ua.getSLPConfig().getMulticastTimeouts();
    
    int nTimeouts = timeouts.getNumberOfElements();
    
    try {
      InetAddress addr = _ua.getRequestAddress();
      InetAddress localhost = InetAddress.getByName("127.0.0.1");
      int port = SLPConfig.getSLPConfig().getPort();
      
      for (int i = 0;
           (i < nTimeouts) && !UserAgent._stopThreads; i++) {
      
        // The message is rebuilt only when new responders arrived since the last send. Each repeat
        // then lists every responder seen so far, so those agents stay silent.
        if (resendMsg) {
          slpMsg.recicleMsg();
          slpMsg = getRequestMessage(true, _prList.toString(),
                                     scopes);
          resendMsg = false;
        }
        
        // Each round takes the UA's current socket, which may have been replaced in the previous
        // round.
        DatagramSocket ds = _ua.getDatagramSocket(false);
        
        try {
          slpMsg.sendSLPMessage(ds, addr, port);
        }
        catch (ServiceLocationException ex) {
        
          SLPLogger.log("could not send multicast request: " +
                                 ex.getCause().getMessage());
          
          try {
            SLPLogger.log("send unicast message to localhost");
            // sent unicast to loopback
            slpMsg.sendSLPMessage(ds, localhost, port);
          }
          catch (ServiceLocationException ex2) {
          
            SLPLogger.severe("could not send unicast request to localhost",
                             ex2);
            // try to reset datagram socket
            ds = _ua.getDatagramSocket(true);
          }
        }
        
        long timeout = timeouts.getElementAt(i);
        try {
          Thread.sleep(timeout);
        }
        catch (Exception ex) {
        }
        
        if (_prList.isThereNewPR()) {
          resendMsg = true;
        }
      }
      
    }
    catch (Exception ex) {
      SLPLogger.severe("could not send multicast request", ex);
    }
    slpMsg.recicleMsg();
  }
  
  /**
   * Replies arrive both from unicast DA requests and from the UDP message handler, possibly on
   * different threads. This method takes ownership of msg and recycles it at the end whether or
   * not it was used.
   */
  public void replyReceived(SLPMessage msg) {
    ServiceURL srvUrl;
    ServiceType srvType;
    
    if ((msg.getXID() == _XID) && (msg.getFunctionId() == _replyType)) {
      try {
        msg.parseSLPMessageBody();
        
        // Replies with a non-zero error code are dropped without adding results.
        if (msg.getErrorCode() == 0) {
          String prAddr = msg.getInetAddress().getHostAddress();
          
          // addResponder is expected to report whether the address is new. A second reply from the
          // same address, such as a DA answering both unicast and multicast, is then ignored.
          if (_prList.addResponder(prAddr)) {
          
            switch (_requestType) {
              case 1:
                Vector v = msg.getURLEntryVector();
                if (v != null) {
                  for (int i = 0; i < v.size(); i++) {
                    URLEntry urlEntry = (URLEntry)v.elementAt(i);
                    try {
                      srvUrl = new ServiceURL(urlEntry.getURL(),
                                              urlEntry.getLifeTime());
                      _result.addElement(srvUrl);
                    }
                    catch (Exception ex) {
                      SLPLogger.severe(
                          "error parsing URL: " + urlEntry.getURL(), ex);
                    }
                  }
                }
                break;
                
              case 6:
                SLPAttributeParser attrParser;
                attrParser = new SLPAttributeParser(msg.getAttributeList());
                Vector ret = attrParser.getServiceLocationAttributes();
                if (ret != null) {
                  for (int i = 0; i < ret.size(); i++) {
                    _result.addElement(ret.elementAt(i));
                  }
                }
                break;
                
              case 9:
                String str = msg.getServiceTypeList();
                if (str != null) {
                  // The type list is comma separated. For example, "service:a,service:b" adds two
                  // ServiceType results, and a token that ServiceType rejects is silently dropped.
                  StringTokenizer tkn = new StringTokenizer(str, ",");
                  while (tkn.hasMoreTokens()) {
                    try {
                      srvType = new ServiceType(tkn.nextToken());
                      _result.addElement(srvType);
                    }
                    catch (IllegalArgumentException ex) {
                    }
                  }
                }
                break;
            }
          }
        }
      }
      catch (ServiceLocationException ex) {
        SLPLogger.severe("could not process received reply", ex);
      }
    }
    
    if (msg instanceof FixedSLPMessage) {
      ((FixedSLPMessage)msg).recicleMsg();
    }
  }
  
  private int _XID;
  private ScopeList _scopeList;
  private int _requestType;
  private String _languageTag;
  private int _replyType;
  
  /** Attribute request -> url, tag list. */
  private String _url;
  private String _tagList;
  /** Service type request -> naming authority. */
  private String _namingAuthority;
  
  /** Service request -> service type, search filter. */
  private String _serviceType;
  private String _searchFilter;
  private PRList _prList;
  private DASelector _daSelector;
  private ServiceLocationEnumeration _result;
  private UserAgent _ua;
  /**
   * Multicast is on unless a factory restricts the request to one DA.
   */
  private boolean _useMulticast = true;
  private DAAddress _matchingDA = null;
}
