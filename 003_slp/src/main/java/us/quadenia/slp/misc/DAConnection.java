package us.quadenia.slp.misc;

import java.io.IOException;
import java.net.Socket;
import java.util.HashSet;
import java.util.Set;

/**
 * Opens the TCP connections to Directory Agents. A DA is reached by a direct connection to its SLP
 * port. A DA that answered a direct connection with bytes that are not SLPv2 is recorded as one
 * that uses the 'service' protocol of its host; this library does not speak that protocol, so
 * connections to recorded DAs are refused and the DA counts as down.
 */
public class DAConnection
{
  private static final DAConnection INSTANCE = new DAConnection();

  private final Set _serviceAddresses = new HashSet();

  public static DAConnection getInstance()
  {
    return INSTANCE;
  }

  public Socket openConnection(DAAddress daAddress) throws IOException
  {
    synchronized (_serviceAddresses)
    {
      if (_serviceAddresses.contains(daAddress))
      {
        throw new IOException(daAddress + " uses the 'service' protocol, not a direct connection");
      }
    }
    return new Socket(daAddress.getAddress(), daAddress.getPort());
  }

  /**
   * Records the DA as one using the 'service' protocol. Returns true only if it was not recorded yet.
   */
  public boolean putServiceConnectionAddress(DAAddress daAddress)
  {
    synchronized (_serviceAddresses)
    {
      return _serviceAddresses.add(daAddress);
    }
  }
}
