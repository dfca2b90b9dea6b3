package us.quadenia.slp;

import java.net.DatagramSocket;
import java.util.Random;

import us.quadenia.slp.misc.DAAddress;

/**
 * Common class between all Agents
 */
public abstract class SLPAgent implements DAListener, SLPMessageListener
{
  public SLPConfig getSLPConfig()
  {
    return _slpConfig;
  }
  
  // ----------------------------------------------------------------------------
  // Classes overriding SLPAgent are supposed tp implement this method.
  // ----------------------------------------------------------------------------
  public abstract void daFound(DAAddress da);
  public abstract void daDown(DAAddress da);
  public abstract void daReboot(DAAddress da);
  public abstract DatagramSocket getDatagramSocket(boolean broadcast) throws ServiceLocationException;
  /**
   * The returned Runnable is run directly on the caller's thread, as ADListener does.
   */
  public abstract Runnable getSLPMessageHandler(SLPMessage slpMessage);
  
  // Sets the SLPAgent's mode to online/offline
  public void setOnlineMode(boolean onlineMode)
  {
    _onlineMode = onlineMode;
  }
  
  // Returns the SLPAgent's mode: online(true)/offline(false)
  public boolean isOnline()
  {
    return _onlineMode;
  }
  
  // ----------------------------------------------------------------------------
  // Returns the next XID a new request or registration should use.
  // Do not change this method unless you know what you are doing.
  // ----------------------------------------------------------------------------
  protected synchronized int getNextXID()
  {
    // Returns the current value, then advances within 16 bits, skipping 0 on wrap: 0xFFFF is
    // returned and the next value is 1. The random starting value may itself be 0.
    int currentXID = _XID;

    _XID = (_XID + 1) & 0xFFFF;
    if (_XID == 0) _XID = 1;

    return currentXID;
  }

  // === Instance vars ===
  private int _XID = (new Random()).nextInt() & 0xFFFF;
  protected SLPConfig _slpConfig;
  /**
   * Starts online. The discovery and tester loops check this flag each round.
   */
  private boolean _onlineMode = true;
}
