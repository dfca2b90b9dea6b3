package us.quadenia.slp;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

/**
 * An SLPv2 message (RFC 2608) in a byte buffer: the header and the bodies of the replies a user
 * agent receives (SrvRply, AttrRply, DAAdvert, SrvTypeRply).
 *
 * <pre>
 * header: version (1) = 2, function id (1), length (3), flags (2), next extension offset (3),
 *         XID (2), language tag length (2), language tag
 * strings: 2-byte length and UTF-8 bytes
 * </pre>
 */
public abstract class SLPMessage
{
  protected static final int VERSION = 2;
  /** Flags of the header: overflow, fresh, request multicast. */
  protected static final int FLAG_REQUEST_MULTICAST = 0x2000;

  protected byte[] _buffer;
  /** Bytes of the message held in the buffer. */
  protected int _length;
  protected InetAddress _inetAddress;
  protected int _port;

  protected boolean _headerParsed;
  protected int _functionId;
  protected int _xid;
  /** Read position while parsing, and where the body starts. */
  private int _pos;
  private int _bodyOffset;

  private int _errorCode;
  private Vector _urlEntries;
  private String _attributeList;
  private String _serviceTypeList;
  private String _url;
  private long _statelessBootTimestamp;
  private String _scopeList;
  private String _spi;
  private Vector _authenticationBlocks = new Vector();

  protected SLPMessage(byte[] buffer)
  {
    _buffer = buffer;
  }

  /**
   * Clears everything read or parsed before.
   */
  protected void reset()
  {
    _length = 0;
    _inetAddress = null;
    _port = 0;
    _headerParsed = false;
    _functionId = 0;
    _xid = 0;
    _errorCode = 0;
    _urlEntries = null;
    _attributeList = null;
    _serviceTypeList = null;
    _url = null;
    _statelessBootTimestamp = 0;
    _scopeList = null;
    _spi = null;
    _authenticationBlocks.removeAllElements();
  }

  public int getXID()
  {
    return _xid;
  }

  public int getFunctionId()
  {
    return _functionId;
  }

  /**
   * The address the message came from.
   */
  public InetAddress getInetAddress()
  {
    return _inetAddress;
  }

  /**
   * The port the message came from.
   */
  public int getPortNumber()
  {
    return _port;
  }

  public int getErrorCode()
  {
    return _errorCode;
  }

  /** The URLEntry objects of a SrvRply. */
  public Vector getURLEntryVector()
  {
    return _urlEntries;
  }

  /** The attribute list of an AttrRply or DAAdvert. */
  public String getAttributeList()
  {
    return _attributeList;
  }

  /** The comma-separated service types of a SrvTypeRply. */
  public String getServiceTypeList()
  {
    return _serviceTypeList;
  }

  /** The URL of a DAAdvert. */
  public String getURL()
  {
    return _url;
  }

  /** The boot timestamp of a DAAdvert in seconds; 0 when the DA is going down. */
  public long getDAStatelessBootTimestamp()
  {
    return _statelessBootTimestamp;
  }

  /** The scope list of a DAAdvert. */
  public String getScopeList()
  {
    return _scopeList;
  }

  /** The SLP SPI list of a DAAdvert. */
  public String getSPI()
  {
    return _spi;
  }

  /** The authentication blocks of a DAAdvert, each a byte[]; the vector is reused with the message. */
  public Vector getAuthenticationBlockVector()
  {
    return _authenticationBlocks;
  }

  /**
   * Parses the header. Safe to call again.
   *
   * @throws ServiceLocationException UNSUPPORTED_VERSION_ERROR if the version is not 2,
   *         BUFFER_OVERFLOW if the message is longer than the buffer, PARSE_ERROR if it is cut short.
   */
  public void parseSLPHeader() throws ServiceLocationException
  {
    if (_headerParsed)
    {
      return;
    }
    if (_length > 0 && (_buffer[0] & 0xFF) != VERSION)
    {
      throw new ServiceLocationException(ServiceLocationException.UNSUPPORTED_VERSION_ERROR,
          new IOException("not an SLPv2 message, version " + (_buffer[0] & 0xFF)));
    }
    _pos = 1;
    _functionId = readInt(1);
    int length = readInt(3);
    if (length > _buffer.length)
    {
      throw new ServiceLocationException(ServiceLocationException.BUFFER_OVERFLOW,
          new IOException("message of " + length + " bytes, buffer of " + _buffer.length));
    }
    if (length > _length)
    {
      throw parseError("message cut short");
    }
    _length = length;
    readInt(2); // flags
    readInt(3); // next extension offset: no extension is read
    _xid = readInt(2);
    readString(); // language tag
    _bodyOffset = _pos;
    _headerParsed = true;
  }

  /**
   * Parses the body of a SrvRply, AttrRply, DAAdvert or SrvTypeRply. A reply whose error code is not
   * 0 may end after the error code.
   */
  public void parseSLPMessageBody() throws ServiceLocationException
  {
    parseSLPHeader();
    _pos = _bodyOffset;
    _errorCode = readInt(2);
    if (_errorCode != 0 && _pos >= _length)
    {
      return;
    }
    switch (_functionId)
    {
      case 2: // SrvRply
        int count = readInt(2);
        _urlEntries = new Vector(count);
        for (int i = 0; i < count; i++)
        {
          readInt(1); // reserved
          int lifetime = readInt(2);
          _urlEntries.addElement(new URLEntry(readString(), lifetime));
          readAuthenticationBlocks(null);
        }
        break;
      case 7: // AttrRply
        _attributeList = readString();
        readAuthenticationBlocks(null);
        break;
      case 8: // DAAdvert
        _statelessBootTimestamp = readInt(4) & 0xFFFFFFFFL;
        _url = readString();
        _scopeList = readString();
        _attributeList = readString();
        _spi = readString();
        readAuthenticationBlocks(_authenticationBlocks);
        break;
      case 10: // SrvTypeRply
        _serviceTypeList = readString();
        break;
      default:
        throw parseError("not a reply to a user agent: function id " + _functionId);
    }
  }

  /**
   * Receives one datagram into the buffer, recording its source address and port.
   */
  public void receiveSLPMessage(DatagramSocket socket) throws ServiceLocationException
  {
    reset();
    DatagramPacket packet = new DatagramPacket(_buffer, _buffer.length);
    try
    {
      socket.receive(packet);
    }
    catch (IOException e)
    {
      throw networkError(e);
    }
    _length = packet.getLength();
    _inetAddress = packet.getAddress();
    _port = packet.getPort();
  }

  /**
   * Reads the first 5 bytes of a message from a TCP stream (version, function id, length) into the
   * given array and returns the length of the message.
   *
   * @return the message length, or -1 if the stream ended before the first byte.
   */
  protected static int readPrefix(Socket socket, byte[] prefix) throws ServiceLocationException
  {
    try
    {
      DataInputStream in = new DataInputStream(socket.getInputStream());
      int first = in.read();
      if (first < 0)
      {
        return -1;
      }
      prefix[0] = (byte) first;
      if (first != VERSION)
      {
        throw new ServiceLocationException(ServiceLocationException.UNSUPPORTED_VERSION_ERROR,
            new IOException("not an SLPv2 reply, first byte " + first));
      }
      in.readFully(prefix, 1, 4);
      int length = ((prefix[2] & 0xFF) << 16) | ((prefix[3] & 0xFF) << 8) | (prefix[4] & 0xFF);
      if (length < 14)
      {
        throw parseError("bad message length " + length);
      }
      return length;
    }
    catch (IOException e)
    {
      throw networkError(e);
    }
  }

  /**
   * Reads the rest of a message whose prefix was read, and records the peer.
   */
  protected void readRest(Socket socket, byte[] prefix, int length) throws ServiceLocationException
  {
    try
    {
      System.arraycopy(prefix, 0, _buffer, 0, 5);
      new DataInputStream(socket.getInputStream()).readFully(_buffer, 5, length - 5);
    }
    catch (IOException e)
    {
      throw networkError(e);
    }
    _length = length;
    _inetAddress = socket.getInetAddress();
    _port = socket.getPort();
  }

  protected static ServiceLocationException networkError(IOException e)
  {
    return new ServiceLocationException(e instanceof SocketTimeoutException
        ? ServiceLocationException.NETWORK_TIME_OUT : ServiceLocationException.NETWORK_ERROR, e);
  }

  private static ServiceLocationException parseError(String message)
  {
    return new ServiceLocationException(ServiceLocationException.PARSE_ERROR, new EOFException(message));
  }

  private int readInt(int bytes) throws ServiceLocationException
  {
    if (_pos + bytes > _length)
    {
      throw parseError("message cut short");
    }
    int value = 0;
    for (int i = 0; i < bytes; i++)
    {
      value = (value << 8) | (_buffer[_pos++] & 0xFF);
    }
    return value;
  }

  private String readString() throws ServiceLocationException
  {
    int length = readInt(2);
    if (_pos + length > _length)
    {
      throw parseError("message cut short");
    }
    String value = new String(_buffer, _pos, length, StandardCharsets.UTF_8);
    _pos += length;
    return value;
  }

  /**
   * Reads a count of authentication blocks and the blocks (RFC 2608, section 9.2), each keeping its
   * bytes in the vector if one is given.
   */
  private void readAuthenticationBlocks(Vector blocks) throws ServiceLocationException
  {
    int count = readInt(1);
    for (int i = 0; i < count; i++)
    {
      int start = _pos;
      readInt(2); // block structure descriptor
      int length = readInt(2);
      if (length < 4 || start + length > _length)
      {
        throw parseError("bad authentication block");
      }
      _pos = start + length;
      if (blocks != null)
      {
        byte[] block = new byte[length];
        System.arraycopy(_buffer, start, block, 0, length);
        blocks.addElement(block);
      }
    }
  }
}
