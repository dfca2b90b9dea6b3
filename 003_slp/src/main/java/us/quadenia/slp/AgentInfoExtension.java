package us.quadenia.slp;

import java.nio.charset.StandardCharsets;

/**
 * The agent-info extension that the user agent adds to its service requests: a text naming the
 * requesting agent, taken from net.slp.agentInfo. Its id lies in the private, optional range of RFC
 * 2608 section 9.1, so agents that do not know it ignore it. Data: a 2-byte length and the UTF-8
 * text.
 */
public class AgentInfoExtension
{
  static final int EXTENSION_ID = 0x8010;

  private final byte[] _data;

  private AgentInfoExtension(byte[] data)
  {
    _data = data;
  }

  /**
   * @throws ServiceLocationException if there is no agent info or it is too long.
   */
  public static AgentInfoExtension createExtension(String agentInfo) throws ServiceLocationException
  {
    if (agentInfo == null || agentInfo.length() == 0)
    {
      throw new ServiceLocationException(ServiceLocationException.PARSE_ERROR,
                                         new IllegalArgumentException("no agent info configured"));
    }
    byte[] text = agentInfo.getBytes(StandardCharsets.UTF_8);
    if (text.length > 0xFFFF)
    {
      throw new ServiceLocationException(ServiceLocationException.BUFFER_OVERFLOW,
                                         new IllegalArgumentException("agent info too long"));
    }
    byte[] data = new byte[text.length + 2];
    data[0] = (byte) (text.length >> 8);
    data[1] = (byte) text.length;
    System.arraycopy(text, 0, data, 2, text.length);
    return new AgentInfoExtension(data);
  }

  byte[] getData()
  {
    return _data;
  }
}
