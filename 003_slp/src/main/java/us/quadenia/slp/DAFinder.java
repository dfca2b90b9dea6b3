package us.quadenia.slp;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Random;
import java.util.Vector;

import us.quadenia.slp.misc.DAAddress;
import us.quadenia.slp.misc.IntVector;
import us.quadenia.slp.misc.SLPLogger;

/**
 * Finds Directory Agents. It starts an ActiveDiscoverer thread for periodic multicast requests and
 * a DATester thread that keeps the verified DA cache. Adverts from either path arrive at
 * DAAdvertReceived.
 */
public class DAFinder
{
  private SLPAgent _slpAgent;

  /** configuration properties */
  private SLPConfig _slpConfig;

  /** address for sending active discovery messages */
  private InetAddress _slpAddress;
  private int _slpPort;

  /**
   * Leaves every field null. The query methods then return null or an empty enumeration, or do
   * nothing, and DAAdvertReceived only recycles the message.
   */
  public DAFinder()
  {
  }


  public DAFinder(SLPAgent slpAgent, ScopeList scopeList, InetAddress slpAddress, int slpPort) throws ServiceLocationException
  {
    _slpAgent = slpAgent;
    _slpAddress = slpAddress;
    _slpPort = slpPort;

    _slpConfig = SLPConfig.getSLPConfig();

    // Use the scope list given by the SLPAgent if there is one,
    // otherwise the scope list from the configuration is used.
    if (scopeList != null)
    {
      _slpAgentScopes = scopeList;
    }
    else
    {
      _slpAgentScopes = _slpConfig.getScopes();
    }

    // Limit minimum active discovery interval to 15 minutes
    int prevInterval = _slpConfig.getDAActiveDiscoveryInterval();

    // Configured values below 900000 ms (15 * 60 * 1000) are raised to it. For example, 60000
    // becomes 900000 and 1800000 stays as it is.
    int activeDiscoveryInterval = Math.max(prevInterval, 15 * 60 * 1000);

    // The scope list and config must be set before this thread starts, because its run method
    // reads them through finder.
    _activeDiscoverer = new ActiveDiscoverer(this, activeDiscoveryInterval);

    // Discover Directory Agents using multicast convergence SLP's.
    _activeDiscoverer.start();

    // Run DA tester. It periodically checks availability of known DA's.
    _daTester = new DATester(_slpConfig, _slpAgent, _slpAgentScopes);
    // The tester is created after the discoverer is already running. Any call before this point
    // finds _daTester null and does nothing.
    _daTester.start();
  }

  /**
   * Returns the DAInfo associated with the DAAddress or null if not found.
   */
  public DAInfo getDAInfo(DAAddress daAddress)
  {
    DAInfo daInfo = null;

    if (_daTester != null)
    {
      daInfo = _daTester.getDAInfo(daAddress);
    }
    
    return daInfo;
  }

  /**
   * Returns an enumeration of DAInfo objects.
   */
  public ServiceLocationEnumeration getDAInfoList()
  {
    ServiceLocationEnumeration enumeration;

    if (_daTester != null)
    {
      enumeration = _daTester.getDAList();
    }
    else
    {
      enumeration = ServiceLocationEnumeration.getEmptyEnumeration();
    }
    return enumeration;
  }

  /**
   *  Removes a DAInfo that is found to not respond from the cached DAInfo list.
   */
  public void DADoNotRespond(DAInfo daInfo)
  {
    if (_daTester != null)
    {
      _daTester.removeFromDAInfoVector(daInfo);
    }
  }


  /**
   * A directory agent was found using either passive or active discovery methods.
   *
   * Passive adverts are only handled if passive DA detection is enabled.
   * If the DA is already known, a stateless boot timestamp of 0 reports it as
   * down and a newer timestamp reports a reboot. An unknown DA is handed to
   * the DATester and reported as found.
   */
  public void DAAdvertReceived(SLPMessage slpMessage)
  {
    // An XID above 0 is treated as a reply to a request. Any other advert is processed only when
    // passive detection is enabled.
    int xid = slpMessage.getXID();
    // The cast assumes every advert passed here is a FixedSLPMessage. Any other type throws
    // ClassCastException before anything is recycled.
    FixedSLPMessage fixedMessage = (FixedSLPMessage)slpMessage;

    if (_daTester != null)
    {
      // See rules above....
      if (xid > 0 || _slpConfig.isUsingPassiveDADetection())
      {
        try
        {
          fixedMessage.parseSLPMessageBody();

          DAAddress daAddress = new DAAddress(
                fixedMessage.getURL(),
                fixedMessage.getInetAddress(),
                fixedMessage.getPortNumber());

          String url = fixedMessage.getURL();
          long stateless = fixedMessage.getDAStatelessBootTimestamp(); 
          String scopes = fixedMessage.getScopeList();
          String attrList = fixedMessage.getAttributeList();
          String spi = fixedMessage.getSPI();
          Vector authBlocks = fixedMessage.getAuthenticationBlockVector();

          if (authBlocks != null)
          {
            // We clone the vector because we are going to reuse
            // the SLPMessage object from which the authblocks
            // vector was returned!
            authBlocks = new Vector(authBlocks);
          }


          DAInfo daInfo = _daTester.getDAInfo(daAddress);
          
          if (daInfo != null) // DA info already exists
          {
            // A timestamp of 0 only tells the agent the DA is down; the cached entry is not
            // removed here. A reboot needs a strictly newer timestamp, so equal or older ones from
            // repeated adverts change nothing.
            if (stateless == 0L)
            {
               // DA is going down
               _slpAgent.daDown(daAddress);
            }
            else if (stateless > daInfo.getBootStatelessTimestamp())
            {
              // DA rebooted
              daInfo.setBootStatelessTimestamp(stateless);
               _slpAgent.daReboot(daAddress);
            }
            if (xid > 0)
            {
              _activeDiscoverer.DAAdvertReceived(xid, daAddress);
            }
          }
          else
          {
            // The DA has not been discovered yet.
            daInfo = new DAInfo(daAddress, url, stateless, scopes, attrList, spi, authBlocks);
            daInfo.setResponseTime(1L); // Set low response time so it is at the top of the List

            // Add DA that has to be tested to the list
            _daTester.addDAToTest(daAddress, daInfo);
            
            // Record the responder for the current active discovery
            if (xid > 0)
            {
              // The PRList records only replies whose XID matches the current round. Late replies
              // from earlier rounds are ignored there.
              _activeDiscoverer.DAAdvertReceived(xid, daAddress);
            }
            // Inform the agent that a new DA was found
            _slpAgent.daFound(daAddress);
          }
        }
        catch (ServiceLocationException e)
        {
          // parsing exception
          System.err.println("Error parsing DA info");
        }
      }
    }
    // Runs on every path, including parse failures and a null tester.
    fixedMessage.recicleMsg();
  }


  /**
   * Shared with ActiveDiscoverer to pick its random start delay.
   */
  private Random _randomWait = new Random();
  private ActiveDiscoverer _activeDiscoverer;
  private DATester _daTester;
  private ScopeList _slpAgentScopes;

  /**
   * Thread that periodically sends Directory Agent discovery requests
   * to the configured SLP address and port, using the multicast
   * convergence algorithm. Replies are received by an ADListener.
   */
  private static class ActiveDiscoverer extends Thread
  {
    /**
     * _prList and _activeDiscoveryXID are rewritten each round, and DAAdvertReceived reads them
     * from the listener thread.
     */
    private PRList _prList;
    private int _activeDiscoveryXID;
    private int _interval;
    private final DAFinder finder;


    /**
     * Constructor.
     *
     * @param interval Time interval between active discovery attempts
     */
    public ActiveDiscoverer(DAFinder finder, int interval)
    {
      super("DAFinder-ActiveDiscoverer");
      this.finder = finder;
      setPriority(Thread.MIN_PRIORITY);
      _interval = interval;
    }

    /**
     * Records a DA that answered the current active discovery request.
     */
    public void DAAdvertReceived(int xid, DAAddress daAddress)
    {
      // _activeDiscoveryXID is -1 between rounds, so no XID from getNextXID can match then.
      if (xid == _activeDiscoveryXID && _prList != null)
      {
        // Responders are keyed by host address string. The PRList goes out with every later
        // request of the round, so listed DAs need not answer again.
        _prList.addResponder(daAddress.getAddress().getHostAddress());
      }
    }


    /**
     * Run method.
     */
    public void run()
    {
      // We sleep for a random amount of miliseconds before starting. This spreads
      // the activity of DA's in time.
      try
      {
        // A bound of 0 or below makes nextInt throw. The catch then starts discovery with no
        // delay.
        Thread.sleep(finder._randomWait.nextInt(finder._slpConfig.getRandomWaitBound()));
      }
      catch (Exception e)
      {
        // SKIP
      }
      
      // The locale is read once for the lifetime of this thread.
      String language = finder._slpConfig.getLocale().getLanguage();
      
      while (true)
      {
        DatagramSocket datagramSocket = null;
        try
        {
          // When offline, the round is skipped but the interval sleep still runs.
          if (finder._slpAgent.isOnline())
          {
            // ----------------------------------------------------------------
            // Create a DatagramSocket for outgoing messages and give it
            // the max wait time as its timeout.
            // ----------------------------------------------------------------
            datagramSocket = new DatagramSocket();

            // Receives on this socket give up after this wait. The first one that does ends that
            // round's ADListener.
            datagramSocket.setSoTimeout(finder._slpConfig.getMulticastMaximumWait());
            // ----------------------------------------------------------------
            // Create the DAAdvert listener thread for this socket.
            // ----------------------------------------------------------------
            ADListener adListener = new ADListener(finder, datagramSocket);
            // ----------------------------------------------------------------
            // Send DA discovery requests, waiting after each one for the
            // configured discovery timeout.
            // ----------------------------------------------------------------
            IntVector timeouts = finder._slpConfig.getDADiscoveryTimeouts();

            // ----------------------------------------------------------------
            // Prepare a previous responder list for use in this request.
            // ----------------------------------------------------------------
            _prList = new PRList();

            // ----------------------------------------------------------------
            // Mark this transaction with its own distinct XID.
            // ----------------------------------------------------------------
            _activeDiscoveryXID = finder._slpAgent.getNextXID();

            // ----------------------------------------------------------------
            // Send a DAAdvert service request
            // ----------------------------------------------------------------
            for (int i = 0; i < timeouts.getNumberOfElements(); i++)
            {
              // The request is rebuilt for each send so it carries the PRList as grown by the
              // replies so far. The XID stays the same for the whole round.
              FixedSLPMessage srvRqst = (FixedSLPMessage) FixedSLPMessage.SrvRqst(
                                            _activeDiscoveryXID, true,
                                            language, // language tag
                                            _prList.toString(), // PRList
                                            "service:directory-agent",
                                            finder._slpAgentScopes.toString(),
                                            "", // predicate
                                            "");// SPI

              srvRqst.sendSLPMessage(datagramSocket, finder._slpAddress, finder._slpPort);
              
              // ----------------------------------------------------------------
              // Start the listener for responses once the first request
              // has been sent.
              // ----------------------------------------------------------------
              if (i == 0)
              {
                adListener.start();
              }

              try
              {
                // The number and length of the waits come from the timeouts list. An empty list
                // sends nothing and never starts the listener.
                Thread.sleep(timeouts.getElementAt(i)); // milliseconds
              }
              catch (Exception ignore)
              {
              }
            }
          }
        }
        catch (Exception e)
        {
          // A failure ends only this round; the loop keeps running.
          SLPLogger.severe("an error occurred when running active discovery > " + e.getMessage());
        }
        finally
        {
          // Wait for the next active discovery round.
          _activeDiscoveryXID = -1;
          if (datagramSocket != null)
          {
            datagramSocket.close();
          }
          try
          {
            // Also runs after failures and offline checks, so rounds never repeat faster than
            // _interval.
            Thread.sleep(_interval);
          }
          catch (Exception ignore)
          {
          }
        }
      }
    } // run
  } // ActiveDiscoverer


  /**
   * Thread that listens for incoming SLP messages on the discovery socket.
   */
  private static class ADListener extends Thread
  {
    DatagramSocket _socket;
    private final DAFinder finder;

    /**
     * Constructor.
     *
     * @param datagramSocket the socket for receiving and sending datagram packets.
     */
    public ADListener(DAFinder finder, DatagramSocket datagramSocket)
    {
      super("DAFinder-ADListener");
      this.finder = finder;
      setPriority(Thread.MIN_PRIORITY + 1);
      _socket = datagramSocket;
    }

    /**
     * Run method.
     */
    public void run()
    {
      try
      {
        while (true)
        {
          SLPMessage datagramSLPMessage = FixedSLPMessage.getEmptyMessage();

          // wait for input.
          datagramSLPMessage.receiveSLPMessage(_socket);

          // Process the message
          Runnable messageHandler = finder._slpAgent.getSLPMessageHandler(datagramSLPMessage);
          
          // The handler runs on this thread, so the next receive starts only after it returns.
          messageHandler.run();
        }
      }
      catch (Exception e)
      {
        // A timeout or error ends the listener.
      }
    }

  }

}
