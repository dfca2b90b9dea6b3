package us.quadenia.slp;

import java.net.Socket;

/**
 * A message received over TCP in a buffer of exactly its length. Not pooled.
 */
public class VariableSizeSLPMessage extends SLPMessage
{
  private VariableSizeSLPMessage(int length)
  {
    super(new byte[length]);
  }

  /**
   * Receives one message from a TCP connection.
   *
   * @return the message, or null if the connection ended before it.
   */
  public static SLPMessage receiveVariableSizeSLPMessage(Socket socket) throws ServiceLocationException
  {
    byte[] prefix = new byte[5];
    int length = readPrefix(socket, prefix);
    if (length < 0)
    {
      return null;
    }
    VariableSizeSLPMessage message = new VariableSizeSLPMessage(length);
    message.readRest(socket, prefix, length);
    return message;
  }
}
