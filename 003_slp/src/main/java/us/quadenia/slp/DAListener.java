package us.quadenia.slp;

import us.quadenia.slp.misc.DAAddress;

/**
 * Implemented by SLPAgent. Calls come from the discovery, listener and several tester threads, so
 * implementations must tolerate concurrent calls.
 */
public interface DAListener
{
  /**
   * Called when a new Directory Agent is found.
   *
   * @param address the address of the new Directory Agent.
   */
  public void daFound(DAAddress address);


  /**
   * Called when a Directory Agent goes down.
   * The DAListener may need to invalidate some service
   * information currently registered with the Directory Agent.
   *
   * @param address the address of the Directory Agent.
   */
  public void daDown(DAAddress address);


  /**
   * Called when the Directory Agent has rebooted since
   * the last time it was queried.
   * The DAListener may need to re-register some service
   * information currently registered with the Directory Agent.
   *
   * @param address the address of the Directory Agent.
   */
  void daReboot(DAAddress address);
}
