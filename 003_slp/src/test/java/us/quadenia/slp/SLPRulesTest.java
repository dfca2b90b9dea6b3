/*
 * Runs JUnit tests that need no DA. Some build raw SLPv2 bytes by hand, send them over a loopback
 * datagram or TCP connection and read them back through the message classes; others call the scope
 * and attribute lists, XID counter, responder list, DA selector, DA URL parser, service types and
 * result enumerations directly. Every socket is bound to or aimed at the loopback address, and
 * each receive ends by a timeout or an end of stream, so a failure fails the test rather than
 * hanging it.
 */
package us.quadenia.slp;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.Properties;
import java.util.Vector;

import org.junit.Test;

import us.quadenia.slp.misc.DAAddress;

/**
 * The rules the user agent's jobs rest on: the wire format, scope and attribute lists, XIDs,
 * previous responders, DA choice and DA URLs.
 */
public class SLPRulesTest
{
  static
  {
    // Set in a static initializer, so the property is in place before any test method creates a
    // configuration or an agent.
    System.setProperty("net.slp.multicastAddress", "127.0.0.1"); // nothing leaves loopback
  }

  private static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();

  /** Sends the bytes as a datagram and receives them into a message. */
  private static SLPMessage receive(byte[] bytes) throws Exception
  {
    // Port 0 lets the system pick a free port for the receiving socket; try-with-resources closes
    // both sockets even when the receive throws.
    try (DatagramSocket in = new DatagramSocket(0, LOOPBACK); DatagramSocket out = new DatagramSocket())
    {
      // Bounds the wait for the datagram to 2 s, so a lost datagram ends in a socket timeout
      // instead of a blocked test.
      in.setSoTimeout(2000);
      out.send(new DatagramPacket(bytes, bytes.length, LOOPBACK, in.getLocalPort()));
      SLPMessage message = FixedSLPMessage.getEmptyMessage();
      message.receiveSLPMessage(in);
      return message;
    }
  }

  /**
   * Returns 0 when both header and body parse, else the error code of the
   * ServiceLocationException; any other exception, such as a socket timeout, propagates and fails
   * the test.
   */
  private static short errorOf(byte[] bytes) throws Exception
  {
    try
    {
      SLPMessage message = receive(bytes);
      // The header must be parsed before the body.
      message.parseSLPHeader();
      message.parseSLPMessageBody();
      return 0;
    }
    catch (ServiceLocationException e)
    {
      return e.getErrorCode();
    }
  }

  /** A DAAdvert as a DA sends it, with one authentication block. */
  private static byte[] daAdvert() throws Exception
  {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    // The fixed header: version 2, function id 8, three length bytes filled in at the end, two
    // flag bytes and a three-byte next-extension offset of 0.
    out.write(new byte[] {2, 8, 0, 0, 0, 0, 0, 0, 0, 0});
    out.writeShort(0x1234);
    // writeUTF writes a two-byte length and then the bytes, which for ASCII text is the
    // length-prefixed string format of SLP.
    out.writeUTF("en");
    out.writeShort(0);
    out.writeInt(0xF0000000); // boot timestamp above 2^31
    out.writeUTF("service:directory-agent://127.0.0.1;webserverport=8080");
    out.writeUTF("DEFAULT,cmapdp");
    out.writeUTF("mesh-enhanced");
    out.writeUTF("");
    // One authentication block follows, whose length field 10 counts its own bytes: BSD 2 + length
    // 2 + timestamp 4 + empty SPI string 2.
    out.write(1);
    out.writeShort(2); // BSD
    out.writeShort(10);
    out.writeInt(0);
    out.writeShort(0);
    byte[] message = bytes.toByteArray();
    // Only the lowest length byte is set: the message is 10 + 2 + 4 + 2 + 4 + 56 + 16 + 15 + 2 + 1
    // + 10 = 122 bytes, so the two higher bytes stay 0.
    message[4] = (byte) message.length;
    return message;
  }

  @Test
  public void parsesRepliesAndRejectsMalformedOnes() throws Exception
  {
    SLPMessage advert = receive(daAdvert());
    advert.parseSLPHeader();
    advert.parseSLPMessageBody();
    assertEquals(8, advert.getFunctionId());
    assertEquals(0x1234, advert.getXID());
    // The timestamp must come back as the unsigned value 0xF0000000L, not as the negative int its
    // bits would make.
    assertEquals(0xF0000000L, advert.getDAStatelessBootTimestamp());
    assertEquals("service:directory-agent://127.0.0.1;webserverport=8080", advert.getURL());
    assertEquals("DEFAULT,cmapdp", advert.getScopeList());
    assertEquals("mesh-enhanced", advert.getAttributeList());
    assertEquals(1, advert.getAuthenticationBlockVector().size());
    // The sender's address, which is loopback because the datagram went to a loopback address.
    assertEquals(LOOPBACK, advert.getInetAddress());

    byte[] cut = daAdvert();
    // The header still claims 122 bytes while the datagram holds 118, cutting the timestamp and
    // SPI length of the authentication block.
    cut = Arrays.copyOf(cut, cut.length - 4);
    assertEquals(ServiceLocationException.PARSE_ERROR, errorOf(cut));
    byte[] version1 = daAdvert();
    // Only the version byte changes, which is enough for UNSUPPORTED_VERSION_ERROR.
    version1[0] = 1;
    assertEquals(ServiceLocationException.UNSUPPORTED_VERSION_ERROR, errorOf(version1));
  }

  @Test
  public void encodesRequestsWithTheAgentInfoExtension() throws Exception
  {
    FixedSLPMessage request = (FixedSLPMessage) FixedSLPMessage.SrvRqst(7, true, "en", "127.0.0.9",
        "service:cmapV3", "DEFAULT", "", "");
    // The size before the extension, which is also where the extension will start.
    int length = request._length;
    request.addExtension(AgentInfoExtension.createExtension("agent"));
    byte[] bytes = Arrays.copyOf(request._buffer, request._length);
    // The extension adds 5 + 2 + 5 = 12 bytes: the two-byte ID and three-byte next offset that
    // start every SLP extension, then 7 bytes of content for the five characters of "agent".
    assertEquals(length + 5 + 2 + 5, bytes.length);
    // The three length bytes of the header must be rewritten to the new total.
    assertEquals(bytes.length, ((bytes[2] & 0xFF) << 16) | ((bytes[3] & 0xFF) << 8) | (bytes[4] & 0xFF));
    // Exactly this flag is set; the other flag bits stay clear.
    assertEquals(0x2000, ((bytes[5] & 0xFF) << 8) | (bytes[6] & 0xFF)); // request multicast
    // The next-extension offset in bytes 7 to 9 points at the old end of the message, where the
    // extension begins.
    assertEquals(length, ((bytes[7] & 0xFF) << 16) | ((bytes[8] & 0xFF) << 8) | (bytes[9] & 0xFF));
    assertEquals(0x8010, ((bytes[length] & 0xFF) << 8) | (bytes[length + 1] & 0xFF));
    // Sent and received again, the request keeps function id 1 and XID 7.
    SLPMessage received = receive(bytes);
    received.parseSLPHeader();
    assertEquals(1, received.getFunctionId());
    assertEquals(7, received.getXID());
    try
    {
      AgentInfoExtension.createExtension("");
      fail("an empty agent info makes no extension");
    }
    catch (ServiceLocationException expected)
    {
    }
  }

  @Test
  public void tcpReceiveTellsOtherProtocolsAndEndOfStream() throws Exception
  {
    // A backlog of 1 lets the client connect before accept() is called.
    try (ServerSocket server = new ServerSocket(0, 1, LOOPBACK);
         Socket client = new Socket(LOOPBACK, server.getLocalPort());
         Socket peer = server.accept())
    {
      // The first byte is 'H', not version 2, so the receive must fail with
      // UNSUPPORTED_VERSION_ERROR instead of reading an SLP header.
      peer.getOutputStream().write("HTTP/1.0 400 Bad Request\r\n\r\n".getBytes("US-ASCII"));
      // Ends the stream so the receive cannot block waiting for more bytes.
      peer.shutdownOutput();
      try
      {
        ((FixedSLPMessage) FixedSLPMessage.getEmptyMessage()).receiveSLPMessage(client);
        fail("not SLP");
      }
      catch (ServiceLocationException e)
      {
        assertEquals(ServiceLocationException.UNSUPPORTED_VERSION_ERROR, e.getErrorCode());
      }
    }
    try (ServerSocket server = new ServerSocket(0, 1, LOOPBACK);
         Socket client = new Socket(LOOPBACK, server.getLocalPort());
         Socket peer = server.accept())
    {
      // With nothing sent before the end of the stream, no length prefix can be read and null
      // comes back.
      peer.shutdownOutput();
      assertNull(VariableSizeSLPMessage.receiveVariableSizeSLPMessage(client));
    }
  }

  @Test
  public void aMessageRecycledTwiceIsHandedOutOnce()
  {
    FixedSLPMessage message = (FixedSLPMessage) FixedSLPMessage.getEmptyMessage();
    message.recicleMsg();
    message.recicleMsg();
    // Two successive requests must yield two distinct messages, so the one recycled twice is not
    // handed out twice.
    assertNotSame(FixedSLPMessage.getEmptyMessage(), FixedSLPMessage.getEmptyMessage());
  }

  @Test
  public void scopeListsCompareWithoutCase() throws Exception
  {
    ScopeList request = new ScopeList("DEFAULT, cmapdp");
    // The intersection keeps the spelling of the list it is called on: "DEFAULT" matches
    // "default", and " cmapdp" is trimmed before it is compared.
    assertEquals("DEFAULT", request.intersect(new ScopeList("default,public")).toString());
    assertTrue(request.shareScopes(new ScopeList("CMAPDP")));
    // An empty string gives a list without scopes, which shares nothing.
    assertFalse(request.shareScopes(new ScopeList("")));
    assertEquals("cmapdp", request.minus(new ScopeList("Default")).toString());
    // The escape \2c is a backslash and two hex digits, so it is accepted and kept as written.
    assertEquals("a\\2cb", new ScopeList("a\\2cb").toString());
    // An empty scope between two commas, the reserved '(' and the reserved '*'.
    for (String bad : new String[] {"a,,b", "a(b", "a*"})
    {
      try
      {
        new ScopeList(bad);
        fail(bad);
      }
      catch (ServiceLocationException e)
      {
        assertEquals(ServiceLocationException.PARSE_ERROR, e.getErrorCode());
      }
    }
  }

  @Test
  public void parsesTypedAttributeLists() throws Exception
  {
    // Six attributes of each kind: a string, two integers with spaces around them, a boolean with
    // spaces inside the parentheses, an opaque value, an escaped string with a double space, and a
    // keyword.
    Vector attributes = new SLPAttributeParser(
        "(name=test),(port=8001, -2),( On = TRUE ),(o=\\FF\\00\\41),(t=a\\2cb  c), mesh-enhanced")
        .getServiceLocationAttributes();
    assertEquals(6, attributes.size());
    assertEquals("(name=test)", attributes.get(0).toString());
    // A List equals the Vector of values because list equality compares the elements in order.
    assertEquals(Arrays.asList(8001, -2), ((ServiceLocationAttribute) attributes.get(1)).getValues());
    // ServiceLocationAttribute.equals ignores the case of the id, so "On" equals "on".
    assertEquals(new ServiceLocationAttribute("on", new Vector(Arrays.asList(Boolean.TRUE))), attributes.get(2));
    assertArrayEquals(new byte[] {0, 0x41}, (byte[]) ((ServiceLocationAttribute) attributes.get(3)).getValues().get(0));
    // The escape becomes a comma and the two spaces become one.
    assertEquals("a,b c", ((ServiceLocationAttribute) attributes.get(4)).getValues().get(0));
    // The keyword is found by equals: the ids differ only in case, and null values count as an
    // empty vector.
    assertTrue(attributes.contains(new ServiceLocationAttribute("MESH-ENHANCED", null)));
    // A missing ')', the reserved '!', text after an attribute, and an opaque value that goes on
    // with a plain character.
    for (String bad : new String[] {"(a=b", "(a=b!c)", "(a=1)x", "(a=\\FFx)"})
    {
      try
      {
        new SLPAttributeParser(bad);
        fail(bad);
      }
      catch (ServiceLocationException e)
      {
        assertEquals(ServiceLocationException.PARSE_ERROR, e.getErrorCode());
      }
    }
  }

  @Test
  public void aMalformedPortSettingIsAParseError()
  {
    Properties settings = new Properties();
    // A non-numeric port must stop the configuration with PARSE_ERROR rather than a
    // NumberFormatException.
    settings.setProperty("net.slp.port", "abc");
    try
    {
      new SLPConfig(settings);
      fail();
    }
    catch (ServiceLocationException e)
    {
      assertEquals(ServiceLocationException.PARSE_ERROR, e.getErrorCode());
    }
  }

  @Test
  public void xidWrapsWithinSixteenBitsSkippingZero()
  {
    // The abstract methods are given empty bodies, since only the XID counter is used.
    SLPAgent agent = new SLPAgent()
    {
      public void daFound(DAAddress da) { }
      public void daDown(DAAddress da) { }
      public void daReboot(DAAddress da) { }
      public java.net.DatagramSocket getDatagramSocket(boolean b) { return null; }
      public Runnable getSLPMessageHandler(SLPMessage m) { return null; }
    };
    int xid = agent.getNextXID();
    // 70000 calls exceed the 65535 values of sixteen bits, so the loop reaches 0xFFFF wherever the
    // counter starts.
    for (int i = 0; i < 70000 && xid != 0xFFFF; i++)
    {
      xid = agent.getNextXID();
    }
    assertEquals(0xFFFF, xid);
    // After 0xFFFF the counter wraps to 1, not to 0.
    assertEquals(1, agent.getNextXID());
  }

  @Test
  public void previousRespondersAreListedOnce()
  {
    PRList prList = new PRList();
    assertFalse(prList.isThereNewPR());
    assertTrue(prList.addResponder("127.0.0.1"));
    // A duplicate address is not added and returns false.
    assertFalse(prList.addResponder("127.0.0.1"));
    assertTrue(prList.addResponder("127.0.0.2"));
    // True once after new responders were added, then false until another one is added.
    assertTrue(prList.isThereNewPR());
    assertFalse(prList.isThereNewPR());
    // Addresses are joined with commas in the order they were added.
    assertEquals("127.0.0.1,127.0.0.2", prList.toString());
  }

  private static DAInfo da(String host, String scopes, String attributes, long responseTime) throws Exception
  {
    // Port 427 is the standard SLP port; only the scopes, attributes and response time matter to
    // the selector.
    DAInfo info = new DAInfo(new DAAddress(null, InetAddress.getByName(host), 427), null, 1, scopes,
                             attributes, "", null);
    info.setResponseTime(responseTime);
    return info;
  }

  @Test
  public void selectsFastestDAsUntilMeshEnhancedOnesCoverTheScopes() throws Exception
  {
    DAInfo slow = da("127.0.0.2", "a", "", 50);
    DAInfo fast = da("127.0.0.3", "a,b", "mesh-enhanced", 5);
    DAInfo outside = da("127.0.0.4", "c", "", 1);
    // The fast DA comes last in the enumeration, so the choice rests on response time, not order,
    // and the DA outside the requested scopes is skipped.
    DASelector selector = new DASelector(new Vector(Arrays.asList(slow, outside, fast)).elements(),
                                         new ScopeList("a,b"));
    assertSame(fast, selector.getNextDA());
    assertTrue(fast.isMeshEnhanced());
    // Once a mesh-enhanced DA has answered for a and b, no scope remains uncovered and no further
    // DA is chosen.
    selector.updateUncoveredScopes(new ScopeList("a,b"));
    assertNull(selector.getNextDA());
    assertEquals("", selector.uncoveredScopes().toString());
  }

  @Test
  public void readsWebserverPortAndPeersFromDAURLs() throws Exception
  {
    DAURLParser parser = new DAURLParser(
        "service:directory-agent://127.0.0.1:427;webserverport=8080;peers=127.0.0.3:1427+127.0.0.4:2427");
    assertEquals(8080, parser.getWebserverPort());
    // Peers are joined by '+' and each carries host and port; DAAddress equality compares only
    // address and port.
    assertEquals(Arrays.asList(new DAAddress(null, InetAddress.getByName("127.0.0.3"), 1427),
                               new DAAddress(null, InetAddress.getByName("127.0.0.4"), 2427)),
                 parser.getPeers());
    DAURLParser plain = new DAURLParser("service:directory-agent://127.0.0.1");
    // Without the attributes, the port stays 0 and the peer list stays empty.
    assertEquals(0, plain.getWebserverPort());
    assertTrue(plain.getPeers().isEmpty());
  }

  @Test
  public void serviceTypesAndURLsAreChecked()
  {
    new ServiceType("service:printer.acme:lpr");
    new ServiceType("http");
    // An empty name, a space in the name, and two concrete types where one is allowed.
    for (String bad : new String[] {"service:", "two words", "service:a:b:c"})
    {
      try
      {
        new ServiceType(bad);
        fail(bad);
      }
      catch (IllegalArgumentException expected)
      {
      }
    }
    try
    {
      // Rejected because the text has no "://".
      new ServiceURL("no-url", 1);
      fail();
    }
    catch (IllegalArgumentException expected)
    {
    }
  }

  @Test
  public void resultsWaitUntilFinishedOrTimedOut()
  {
    ServiceLocationEnumeration timed = new ServiceLocationEnumeration(100);
    long start = System.currentTimeMillis();
    assertFalse(timed.hasMoreElements());
    // Ten milliseconds of slack allow for the granularity of the clock.
    assertTrue(System.currentTimeMillis() - start >= 90);
    ServiceLocationEnumeration results = new ServiceLocationEnumeration();
    results.addElement("x");
    // Without a time limit, hasMoreElements() returns only once the enumeration is finished.
    results.finishEnumeration();
    assertEquals("x", results.nextElement());
    // Finished and fully read, so this returns at once.
    assertFalse(results.hasMoreElements());
  }
}
