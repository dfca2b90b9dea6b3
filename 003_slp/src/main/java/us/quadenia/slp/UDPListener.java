package us.quadenia.slp;

import java.net.DatagramSocket;

import us.quadenia.slp.misc.SLPLogger;

/**
 * Daemon thread, started by its constructor, that receives the datagrams arriving at the agent's
 * socket and runs the agent's handler for each. When the agent replaces its socket, the receive on
 * the old one fails and the next receive uses the new one.
 */
public class UDPListener extends Thread
{
  private final SLPAgent _agent;

  public UDPListener(SLPAgent agent)
  {
    super("SLP UDPListener");
    _agent = agent;
    setDaemon(true);
    start();
  }

  public void run()
  {
    while (true)
    {
      SLPMessage message = null;
      try
      {
        message = FixedSLPMessage.getEmptyMessage();
        DatagramSocket socket = _agent.getDatagramSocket(false);
        if (socket == null || socket.isClosed())
        {
          ((FixedSLPMessage) message).recicleMsg();
          Thread.sleep(100);
          continue;
        }
        message.receiveSLPMessage(socket);
      }
      catch (Exception e)
      {
        if (message != null)
        {
          ((FixedSLPMessage) message).recicleMsg();
        }
        SLPLogger.log(e);
        continue;
      }
      try
      {
        _agent.getSLPMessageHandler(message).run();
      }
      catch (RuntimeException e)
      {
        SLPLogger.severe("could not handle SLP message", e);
      }
    }
  }
}
