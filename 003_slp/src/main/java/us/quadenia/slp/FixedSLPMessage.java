package us.quadenia.slp;

import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

/**
 * An SLP message in a buffer of the configured MTU: the requests a user agent sends (SrvRqst,
 * AttrRqst, SrvTypeRqst) and the datagrams it receives. Messages are pooled: getEmptyMessage() and
 * the request factories take one from the pool, recicleMsg() gives it back.
 */
public class FixedSLPMessage extends SLPMessage
{
  private static final Vector _pool = new Vector();
  private static final int POOL_SIZE = 32;

  private boolean _inPool;
  private int _writePos;

  private FixedSLPMessage(int size)
  {
    super(new byte[size]);
  }

  private static int bufferSize()
  {
    try
    {
      return SLPConfig.getSLPConfig().getMTU();
    }
    catch (ServiceLocationException e)
    {
      return SLPConfig.DEFAULT_MTU;
    }
  }

  /**
   * Takes a message from the pool, or makes a new one.
   */
  public static SLPMessage getEmptyMessage()
  {
    synchronized (_pool)
    {
      if (!_pool.isEmpty())
      {
        FixedSLPMessage message = (FixedSLPMessage) _pool.remove(_pool.size() - 1);
        message._inPool = false;
        return message;
      }
    }
    return new FixedSLPMessage(bufferSize());
  }

  /**
   * Clears the message and gives it back to the pool. A second call before the message is taken
   * again does nothing.
   */
  public void recicleMsg()
  {
    synchronized (_pool)
    {
      if (_inPool)
      {
        return;
      }
      reset();
      if (_pool.size() < POOL_SIZE && _buffer.length == bufferSize())
      {
        _inPool = true;
        _pool.addElement(this);
      }
    }
  }

  /**
   * A service request. multicast sets the request-multicast flag.
   */
  public static SLPMessage SrvRqst(int xid, boolean multicast, String lang, String prList,
                                   String serviceType, String scopeList, String predicate,
                                   String spi)
  {
    FixedSLPMessage message = request(1, xid, multicast, lang);
    message.putString(prList);
    message.putString(serviceType);
    message.putString(scopeList);
    message.putString(predicate);
    message.putString(spi);
    return message.finish();
  }

  /**
   * An attribute request for a service URL or a service type.
   */
  public static SLPMessage AttrRqst(int xid, String lang, boolean multicast, String prList,
                                    String url, String scopeList, String tagList, String spi)
  {
    FixedSLPMessage message = request(6, xid, multicast, lang);
    message.putString(prList);
    message.putString(url);
    message.putString(scopeList);
    message.putString(tagList);
    message.putString(spi);
    return message.finish();
  }

  /**
   * A service type request. A naming authority of "*" (or null) asks for all of them, "" for the
   * IANA types only.
   */
  public static SLPMessage SrvTypeRqst(int xid, String lang, boolean multicast, String prList,
                                       String namingAuthority, String scopeList)
  {
    FixedSLPMessage message = request(9, xid, multicast, lang);
    message.putString(prList);
    if (namingAuthority == null || namingAuthority.equals("*"))
    {
      message.put(0xFFFF, 2);
    }
    else
    {
      message.putString(namingAuthority);
    }
    message.putString(scopeList);
    return message.finish();
  }

  private static FixedSLPMessage request(int functionId, int xid, boolean multicast, String lang)
  {
    FixedSLPMessage message = (FixedSLPMessage) getEmptyMessage();
    message._functionId = functionId;
    message._xid = xid;
    message._writePos = 0;
    message.put(VERSION, 1);
    message.put(functionId, 1);
    message.put(0, 3); // length, set by finish()
    message.put(multicast ? FLAG_REQUEST_MULTICAST : 0, 2);
    message.put(0, 3); // next extension offset
    message.put(xid, 2);
    message.putString(lang);
    return message;
  }

  private SLPMessage finish()
  {
    _length = _writePos;
    set(2, _length, 3);
    return this;
  }

  /**
   * @throws IllegalArgumentException if the message outgrows the buffer.
   */
  private void put(int value, int bytes)
  {
    if (_writePos + bytes > _buffer.length)
    {
      throw new IllegalArgumentException("SLP message larger than " + _buffer.length + " bytes");
    }
    set(_writePos, value, bytes);
    _writePos += bytes;
  }

  private void putString(String value)
  {
    byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
    put(bytes.length, 2);
    for (int i = 0; i < bytes.length; i++)
    {
      put(bytes[i], 1);
    }
  }

  private void set(int at, int value, int bytes)
  {
    for (int i = bytes - 1; i >= 0; i--)
    {
      _buffer[at++] = (byte) (value >> (8 * i));
    }
  }

  private int get(int at, int bytes)
  {
    int value = 0;
    for (int i = 0; i < bytes; i++)
    {
      value = (value << 8) | (_buffer[at + i] & 0xFF);
    }
    return value;
  }

  /**
   * Appends an extension (RFC 2608, section 9.1) at the end of the message and links it from the
   * header's or the last extension's next-extension offset.
   */
  public void addExtension(AgentInfoExtension extension) throws ServiceLocationException
  {
    byte[] data = extension.getData();
    if (_length + 5 + data.length > _buffer.length)
    {
      throw new ServiceLocationException(ServiceLocationException.BUFFER_OVERFLOW,
          new IOException("no room for the extension in " + _buffer.length + " bytes"));
    }
    int link = 7;
    while (get(link, 3) != 0)
    {
      link = get(link, 3) + 2;
    }
    set(link, _length, 3);
    _writePos = _length;
    put(AgentInfoExtension.EXTENSION_ID, 2);
    put(0, 3);
    System.arraycopy(data, 0, _buffer, _writePos, data.length);
    _writePos += data.length;
    finish();
  }

  public void sendSLPMessage(DatagramSocket socket, InetAddress address, int port)
      throws ServiceLocationException
  {
    try
    {
      socket.send(new DatagramPacket(_buffer, 0, _length, address, port));
    }
    catch (IOException | RuntimeException e)
    {
      throw new ServiceLocationException(ServiceLocationException.NETWORK_ERROR, e);
    }
  }

  public void sendSLPMessage(Socket socket) throws ServiceLocationException
  {
    try
    {
      OutputStream out = socket.getOutputStream();
      out.write(_buffer, 0, _length);
      out.flush();
    }
    catch (IOException e)
    {
      throw networkError(e);
    }
  }

  /**
   * Receives one message from a TCP connection, recording the peer's address and port.
   *
   * @throws ServiceLocationException UNSUPPORTED_VERSION_ERROR if the peer does not speak SLPv2,
   *         BUFFER_OVERFLOW if the message does not fit the buffer, NETWORK_TIME_OUT or
   *         NETWORK_ERROR (with the IOException as cause) if the read fails.
   */
  public void receiveSLPMessage(Socket socket) throws ServiceLocationException
  {
    reset();
    byte[] prefix = new byte[5];
    int length = readPrefix(socket, prefix);
    if (length < 0)
    {
      throw networkError(new EOFException("connection closed by " + socket.getInetAddress()));
    }
    if (length > _buffer.length)
    {
      throw new ServiceLocationException(ServiceLocationException.BUFFER_OVERFLOW,
          new IOException("message of " + length + " bytes, buffer of " + _buffer.length));
    }
    readRest(socket, prefix, length);
  }
}
