package us.quadenia.slp;

/**
 * Receives the SLP messages that arrive at an agent's sockets.
 */
public interface SLPMessageListener
{
  /**
   * Returns the handler of a received message; the caller runs it on its own thread.
   */
  public Runnable getSLPMessageHandler(SLPMessage slpMessage);
}
