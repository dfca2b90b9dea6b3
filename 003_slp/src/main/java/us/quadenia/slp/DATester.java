package us.quadenia.slp;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Vector;

import us.quadenia.slp.misc.DAAddress;
import us.quadenia.slp.misc.DAConnection;
import us.quadenia.slp.misc.IntVector;
import us.quadenia.slp.misc.SLPLogger;

/**
 * Keeps the verified DA cache. Each round starts one SingleDATester per known address. Results
 * gather in _newDaInfoVector, which replaces _daInfoVector when the last tester reports, so DAs
 * that did not answer drop out.
 */
class DATester extends Thread
{
  private static final String DA_SERVICE_TYPE = "service:directory-agent";

  public DATester(SLPConfig slpConfig, SLPAgent slpAgent, ScopeList scopeList)
  {
    super("SLP DATester");
    _config = slpConfig;
    _slpAgent = slpAgent;

    if (scopeList != null)
    {
      _agentScopes = scopeList;
    }
    else
    {
      _agentScopes = slpConfig.getScopes();
    }
 
    _testersRunning = 0;
    _requestedDALists = new Vector();
    _dasToTest = new Vector();
    _daInfoVector = new Vector();
  }

  public void removeFromDAInfoVector(DAInfo daInfo)
  {
    _daInfoVector.remove(daInfo);
  }

  public DAInfo getDAInfo(DAAddress daAddress)
  {
    // Looks in the cache first and, while a round is running, in the results gathered so far. A DA
    // confirmed this round is therefore found before the swap.
    synchronized (_daInfoVector)
    {
      Enumeration e = _daInfoVector.elements();
      
      while (e.hasMoreElements())
      {
        DAInfo daInfo = (DAInfo) e.nextElement();
        
        if (daInfo.getDAAddress().equals(daAddress))
        {
          return daInfo;
        }
      }
      
      // Value is not in the vector yet. As the testers are still
      // running check if the value is in the _newDaInfoVector
      if (_testersRunning > 0)
      {
        e = _newDaInfoVector.elements();
  
        while (e.hasMoreElements())
        {
          DAInfo daInfo = (DAInfo) e.nextElement();
          
          if (daInfo.getDAAddress().equals(daAddress))
          {
            return daInfo;
          }
        }
      }
    }
    return null;
  }

  /**
   * Thread's run method.
   */
  public void run()
  {
    Vector currentDAInfo = null;

    while (true)
    {
      if (_slpAgent.isOnline())
      {
        // Check if static entries are not in the vector yet
        checkStaticList();
  
        // The lock order is _dasToTest, then _daInfoVector; code taking both must keep that order.
        synchronized (_dasToTest)
        {
          synchronized (_daInfoVector)
          {
            // Store the current DAInfo
            currentDAInfo = (Vector) _daInfoVector.clone();
            // The counter is set to the number of testers about to start. Each one calls
            // DATestFinished once, and the last one installs the new vector.
            _newDaInfoVector = new Vector(_dasToTest.size());
            _testersRunning = _dasToTest.size();
          }
  
          Enumeration e = _dasToTest.elements();
          while (e.hasMoreElements())
          {
            DAAddress daAddress = (DAAddress) e.nextElement();
  
            SLPLogger.log("Testing DA: " + daAddress);
    
            DAInfo info = null;
            boolean found = false;
            
            // Search for DAInfo in current vector
            for (int i = 0; i < currentDAInfo.size() && !found; i++)
            {
              info = (DAInfo) currentDAInfo.elementAt(i);
    
              if (daAddress.equals(info.getDAAddress()))
              {
                // Removing the match from the copy pairs each old entry with only one address.
                currentDAInfo.remove(info);
                found = true;
              }
            }

            // Without a match the tester gets null, so it reports the DA as found rather than
            // checking for a reboot.
            if (!found)
            {
              info = null;
            }
            
            int newXID = _slpAgent.getNextXID();
  
            // start thread for quering DA
            SingleDATester singleDATester = new SingleDATester(
                                                    this, info,
                                                    daAddress, newXID);
            singleDATester.start();
          }
        }
      }

      long discoveryInterval = _config.getDAActiveDiscoveryInterval();
      
      // Limit static DA testing to 15 minutes at least
      if (discoveryInterval < 15*60*1000L)
      {
        // For example, a configured 300000 ms becomes 900000.
        discoveryInterval = 15 * 60 * 1000L;
      }
      
      try
      {
        Thread.sleep(discoveryInterval);
      }
      catch (Exception ignore)
      {
      }
      
      // Testers still outstanding after the sleep no longer count: open enumerations are closed
      // and the counter is reset before the next round.
      synchronized (_daInfoVector)
      {
        finishEnumerations();
        _testersRunning = 0;
      }
    } // end while
  }

  /**
   * Performs a "no response" test.
   */
  public void DATestFinished()
  {
    // Counts a tester as finished without adding its DA, so that DA is absent from the next cache.
    DATestFinished(null);
  }


  /**
   * Inserts a DA into the cache and DAInfo Enumerations.
   */
  public void DATestFinished(DAInfo info)
  {
    synchronized (_daInfoVector)
    {
      _testersRunning--;

      // Duplicates by address are dropped. Each open enumeration gets the DA as soon as it arrives
      // rather than at the end of the round.
      if (info != null && !_newDaInfoVector.contains(info))
      {
        _newDaInfoVector.addElement(info);

        // Add DA to the DA Enumeration Lists
        Enumeration requestedDAListEnumeration = _requestedDALists.elements();
        while (requestedDAListEnumeration.hasMoreElements())
        {
          ServiceLocationEnumeration requestedDAList =
                  (ServiceLocationEnumeration) requestedDAListEnumeration.nextElement();

          requestedDAList.addElement(info);
        }
      }

      // When all testers ran finish enumerations
      if (_testersRunning <= 0)
      {
        // The last report closes all open enumerations and makes this round's results the cache.
        finishEnumerations();
        Vector results = new Vector(_newDaInfoVector);
        _daInfoVector.clear();
        _daInfoVector.addAll(results);
        _newDaInfoVector = _daInfoVector;
      }
    }
  }

  /**
   * Finishes all enumerations
   */
  private void finishEnumerations()
  {
    // Each enumeration is finished once and removed, so later results reach only enumerations
    // created after this point.
    while (_requestedDALists.size() > 0)
    {
      ServiceLocationEnumeration requestedDAList =
              (ServiceLocationEnumeration) _requestedDALists.remove(0);
      requestedDAList.finishEnumeration();
    }
  }


  /**
   * Returns an Enumeration of DAInfo'a.
   *
   * @return an Enumeration of Service Locations
   */
  public ServiceLocationEnumeration getDAList()
  {
    // The enumeration is given 60000 ms, but it is finished earlier when the round's last tester
    // reports or the next round begins, and at once when no round is running.
    long timeout = 60000L;
    
    ServiceLocationEnumeration daList = new ServiceLocationEnumeration(timeout);

    synchronized (_daInfoVector)
    {
      // Add this enumeration to the list of enumerations to be notified
      // when tester thread(s) are done
      if (_testersRunning > 0)
      {
        _requestedDALists.addElement(daList);
      }

      // Registration and copy share a lock with DATestFinished, so no result is applied while the
      // cache is being copied.
      Enumeration daInfo = _daInfoVector.elements();

      while (daInfo.hasMoreElements())
      {
        daList.addElement(daInfo.nextElement());
      }
      if (_testersRunning <= 0)
      {
        daList.finishEnumeration();
      }
    }
    return daList;
  }


  /**
   * Adds a DAAddress to the list of addresses to be tested.
   */
  public synchronized void addDAToTest(DAAddress daAddress, DAInfo daInfo)
  {
    // Each address is queued only once. Only a newly queued address without info gets an immediate
    // test on its own thread.
    if (!_dasToTest.contains(daAddress))
    {
      SLPLogger.log("Add new DA to test: " + daAddress);

      _dasToTest.addElement(daAddress);

      if (daInfo == null)
      {
        synchronized (_daInfoVector)
        {
          _testersRunning++;
        }
        // start thread for quering DA
        int newXID = _slpAgent.getNextXID();

        SingleDATester singleDATester = new SingleDATester(
                this, null, daAddress, newXID);

        singleDATester.start();
      }
    }

    if (daInfo != null)
    {
      // The increment pairs with the decrement in DATestFinished, so the running count is
      // unchanged; this runs even for an address already queued. With no round in progress the
      // count goes from 0 to 1 and back to 0, which also closes open enumerations and installs the
      // new vector as the cache.
      synchronized (_daInfoVector)
      {
        _testersRunning++;
        DATestFinished(daInfo);
      }
    }
  }


  /**
   * Adds DA's from the static DA list to the list of DA's that need to be tested.
   */
  public synchronized void checkStaticList()
  {
    Enumeration daAddresses = _config.getDAAddressList();

    if (daAddresses.hasMoreElements())
    {
      while (daAddresses.hasMoreElements())
      {
        DAAddress daAddress = (DAAddress) daAddresses.nextElement();

        // Multicast entries are only logged and never tested. The list is rescanned every round,
        // so the log repeats.
        if (daAddress.getAddress().isMulticastAddress())
        {
          SLPLogger.log("ERROR: List of preconfigured DAs contains a multicast address.");
        }
        else if (!_dasToTest.contains(daAddress))
        {
          _dasToTest.addElement(daAddress);
        }
      }
    }
  }

  //---------------------------------------------------------------------------

  private SLPConfig _config;
  private Vector _dasToTest;

  private Vector _daInfoVector;
  private Vector _newDaInfoVector;
  private int _testersRunning = 0;
  private Vector _requestedDALists;
  private SLPAgent _slpAgent;
  private ScopeList _agentScopes;

  //--------------------------------------------------------------------------------
  // Class SingleDATester:
  //--------------------------------------------------------------------------------
  static class SingleDATester extends Thread
  {
    private final DATester tester;
    private DAAddress _address;
    private int _xid;
    private DAInfo _oldInfo;

    public SingleDATester(DATester dATester, DAInfo oldInfo,
                          DAAddress address, int xid)
    {
      super("SingleDATester");
      tester = dATester;
      setPriority(Thread.MIN_PRIORITY+1);
      _address = address;
      _xid = xid;
      _oldInfo = oldInfo;
    }
    
    public void run()
    {
      Socket socket = null;
      DAInfo daInfo = null;
      FixedSLPMessage slpMessage, replyMessage;
      boolean gotReply = false;
      DAConnection daConnection = DAConnection.getInstance();
      
      try
      {
        String language = tester._config.getLocale().getLanguage();

        slpMessage = (FixedSLPMessage) FixedSLPMessage.SrvRqst(
                                _xid, false,
                                language,
                                "", // prList
                                DA_SERVICE_TYPE,
                                tester._agentScopes.toString(),
                                "", // predicate
                                "");//spi
        replyMessage = (FixedSLPMessage) FixedSLPMessage.getEmptyMessage();

        IntVector timeouts = tester._config.getDAReadTimeouts();
        int timeoutsCount = timeouts.getNumberOfElements();

        socket = daConnection.openConnection(_address);
        
        // Timing starts before the send. A reply caught on a later timeout therefore includes the
        // earlier waits.
        long startTime = System.currentTimeMillis();

        // Send the request once; the read timeouts are tried in turn for the reply
        slpMessage.sendSLPMessage(socket);

        // The single request is read for with each timeout in turn. An IOException cause moves on
        // to the next value; any other outcome leaves the loop.
        for (int i = 0; i < timeoutsCount; i++)
        {
          int timeoutValue = timeouts.getElementAt(i);

          try
          {
            socket.setSoTimeout(timeoutValue);

            replyMessage.receiveSLPMessage(socket);

            InetAddress inetAddress = replyMessage.getInetAddress();
            replyMessage.parseSLPHeader();

            // test ip address and XID
            if ((replyMessage.getXID() != _xid) ||
                    !(_address.getAddress().equals(inetAddress)))
            {
              SLPLogger.log("Invalid 'address' or 'XID'.");
              SLPLogger.log("Address = " + inetAddress + ", XID = " + replyMessage.getXID());
              // A mismatch ends the test with no reply, so the DA is reported down.
              break;
            }
            replyMessage.parseSLPMessageBody();

            String url = replyMessage.getURL();
            DAURLParser parser = new DAURLParser(url);

            int webserverPort = parser.getWebserverPort();
            // A port already known for the address is kept. Only a positive port fills an unset
            // one.
            if (webserverPort > 0 && _address.getWebserverPort() <= 0)
            {
               _address.setWebserverPort(webserverPort);
            }

            // Create object with WebServer port
            long stateless = replyMessage.getDAStatelessBootTimestamp();
            String scopes = replyMessage.getScopeList();
            String attrList = replyMessage.getAttributeList();
            String spi = replyMessage.getSPI();

            Vector authenticationBlockVector =
                    replyMessage.getAuthenticationBlockVector();

            if (authenticationBlockVector != null)
            {
               // We clone the vector because we are going to reuse
               // the SLPMessage object from which the authblocks
               // vector was returned!
               authenticationBlockVector = new Vector(authenticationBlockVector);
            }

            daInfo = new DAInfo(_address, url, stateless, scopes, attrList, spi,
                                authenticationBlockVector);

            gotReply = true;
            daInfo.setResponseTime(System.currentTimeMillis() - startTime);

            Vector peers = parser.getPeers();
            Enumeration e = peers.elements();

            // Add all new peers to the list of DAs that needs to be checked
            while (e.hasMoreElements())
            {
              DAAddress daAddress = (DAAddress) e.nextElement();
              // Peers named in the URL are queued with null info, so each new one is tested at
              // once on its own thread.
              tester.addDAToTest(daAddress, null);
            }
            
            break;
          }
          catch (ServiceLocationException sle)
          {
             if (sle.getErrorCode() == ServiceLocationException.UNSUPPORTED_VERSION_ERROR)
             {
              // When putServiceConnectionAddress returns true, the error is rethrown and logged
              // below as a connect failure; otherwise the loop stops. Either way no reply is
              // recorded and the DA is reported down.
              if (DAConnection.getInstance().putServiceConnectionAddress(_address))
              {
                 SLPLogger.severe("protocol error: " + _address + " may be using the 'service' protocol " +
                                  "and a direct connection was used.");
                 throw sle;
              }
              
              break;
             }
             else
             if (sle.getCause() != null && sle.getCause() instanceof IOException)
             {
              SLPLogger.severe("could not get a reply back from DA: " +
                               _address.getAddress().getHostName() +
                               " (timeout is: " + timeoutValue + ")", sle);
             }
             else
             {
              SLPLogger.severe("error parsing reply from DA: " +
                               _address.getAddress().getHostName(), sle);

              // bail out
              break;
             }
          }

        } // 'for each read timeout value ..'

      }
      catch (Exception e)
      {
        SLPLogger.severe("could not connect to DA: " + _address.getAddress().getHostName(), e);
      }
      finally
      {
        if (socket != null) try { socket.close(); } catch (IOException e) {}
      }

      // Both paths report to DATestFinished exactly once, which the round counter relies on.
      if (gotReply)
      {
        // This method adds the DA to the cache if necessary and informs the
        // DA tests were finished.
        tester.DATestFinished(daInfo);

        // Only a strictly larger timestamp counts as a reboot. For example, 100 then 200 reports
        // daReboot, while 200 then 200 is only logged as OK.
        if (_oldInfo != null &&
            _oldInfo.getBootStatelessTimestamp() < daInfo.getBootStatelessTimestamp())
        {
          SLPLogger.log("DA reboot: " + _address);
          tester._slpAgent.daReboot(_address);
        }
        else
        {
          if (_oldInfo == null)
          {
            SLPLogger.log("DA found: " + _address);
            tester._slpAgent.daFound(_address);
          }
          else
          {
            SLPLogger.log("DA: " + _address + " is OK.");
          }
        }
      }
      else
      {
        SLPLogger.log("DA is unreachable: " + _address);
        tester.DATestFinished();
        tester._slpAgent.daDown(_address);
      }
    } // run
  } // end class SingleDATester
  
}
