// STAND-IN for an SLPv2 Directory Agent; no SLP daemon is part of this code base (README: Stand-ins).
package stubs.slp;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * STAND-IN, not part of the project: a small SLPv2 Directory Agent (RFC 2608) for trying and testing
 * the user agent of 003_slp on loopback, since no SLP daemon is at hand. It binds UDP and TCP on one
 * address and port and answers, from that port, DA discovery (SrvRqst for service:directory-agent)
 * with a DAAdvert, and SrvRqst, AttrRqst and SrvTypeRqst from the registrations it is given. It
 * serves the scopes of its registrations. A multicast request (R flag) that it cannot answer, that
 * is outside its scopes, or that lists it as a previous responder gets no reply; a unicast request
 * outside its scopes gets SCOPE_NOT_SUPPORTED. Predicates: empty, or one (id=value) with * wildcards.
 *
 * <pre>
 * ./run stubs.slp.DirectoryAgent 127.0.0.1 14427 registrations.txt
 * registrations.txt, one a line: URL lifetime scopes attributes, e.g.
 *   service:cmapV3://127.0.0.1:4447 900 DEFAULT (name=test),(webserverPortNumber=8001)
 * </pre>
 */
public class DirectoryAgent
{
  /** One registered service. */
  public static class Registration
  {
    final String url;
    /**
     * The lifetime is sent back as given and never counts down or expires here, whereas an RFC
     * 2608 Directory Agent ages each registration and drops it when its lifetime runs out.
     */
    final int lifetime;
    final List<String> scopes;
    final String attributes;

    public Registration(String url, int lifetime, String scopes, String attributes)
    {
      this.url = url;
      this.lifetime = lifetime;
      this.scopes = split(scopes);
      this.attributes = attributes;
    }

    String type()
    {
      return url.substring(0, url.indexOf("://"));
    }
  }

  private final InetAddress _address;
  private final ServerSocket _tcp;
  private final DatagramSocket _udp;
  private final List<Registration> _registrations;
  private final List<String> _scopes = new ArrayList<>();
  private final long _bootTime = System.currentTimeMillis() / 1000;
  private boolean _verbose;

  /**
   * Binds TCP and UDP on the address and port (0: a free port).
   */
  public DirectoryAgent(InetAddress address, int port, List<Registration> registrations) throws IOException
  {
    _address = address;
    _tcp = new ServerSocket();
    _tcp.bind(new InetSocketAddress(address, port));
    _udp = new DatagramSocket(new InetSocketAddress(address, _tcp.getLocalPort()));
    _registrations = registrations;
    for (Registration r : registrations)
    {
      for (String scope : r.scopes)
      {
        if (!containsIgnoreCase(_scopes, scope)) _scopes.add(scope);
      }
    }
    if (_scopes.isEmpty()) _scopes.add("DEFAULT");
  }

  public int getPort()
  {
    return _tcp.getLocalPort();
  }

  public String getURL()
  {
    return "service:directory-agent://" + _address.getHostAddress() + ":" + getPort();
  }

  public void start()
  {
    daemon(this::serveUdp);
    daemon(this::serveTcp);
  }

  public void close()
  {
    _udp.close();
    try { _tcp.close(); } catch (IOException e) { }
  }

  public static List<Registration> readRegistrations(String file) throws IOException
  {
    List<Registration> registrations = new ArrayList<>();
    for (String line : Files.readAllLines(Paths.get(file)))
    {
      line = line.trim();
      if (line.isEmpty() || line.startsWith("#")) continue;
      String[] f = line.split("\\s+", 4);
      registrations.add(new Registration(f[0], Integer.parseInt(f[1]), f.length > 2 ? f[2] : "DEFAULT",
                                         f.length > 3 ? f[3] : ""));
    }
    return registrations;
  }

  public static void main(String[] args) throws Exception
  {
    if (args.length != 3)
    {
      System.err.println("usage: stubs.slp.DirectoryAgent <loopback address> <port> <registrations file>");
      System.exit(2);
    }
    DirectoryAgent da = new DirectoryAgent(InetAddress.getByName(args[0]), Integer.parseInt(args[1]),
                                           readRegistrations(args[2]));
    da._verbose = true;
    System.out.println("stand-in DA " + da.getURL() + ", scopes " + String.join(",", da._scopes) + ", "
                       + da._registrations.size() + " registrations");
    da.start();
    Thread.currentThread().join();
  }

  private static void daemon(Runnable body)
  {
    Thread t = new Thread(body, "stand-in DA");
    t.setDaemon(true);
    t.start();
  }

  private void serveUdp()
  {
    byte[] buffer = new byte[65535];
    while (!_udp.isClosed())
    {
      try
      {
        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
        _udp.receive(packet);
        byte[] reply = answer(Arrays.copyOf(buffer, packet.getLength()), true);
        // The whole reply goes out in one datagram without a check on its size; an RFC 2608 agent
        // truncates a reply too large for a datagram and sets the overflow flag.
        if (reply != null) _udp.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
      }
      catch (IOException e)
      {
        // closed, or a reply that could not be sent
      }
    }
  }

  private void serveTcp()
  {
    while (!_tcp.isClosed())
    {
      try
      {
        Socket socket = _tcp.accept();
        daemon(() -> serveConnection(socket));
      }
      catch (IOException e)
      {
        // closed
      }
    }
  }

  private void serveConnection(Socket socket)
  {
    try (Socket s = socket)
    {
      s.setSoTimeout(10000);
      DataInputStream in = new DataInputStream(s.getInputStream());
      OutputStream out = s.getOutputStream();
      byte[] prefix = new byte[5];
      while (in.read(prefix, 0, 1) == 1)
      {
        in.readFully(prefix, 1, 4);
        int length = ((prefix[2] & 0xFF) << 16) | ((prefix[3] & 0xFF) << 8) | (prefix[4] & 0xFF);
        byte[] message = Arrays.copyOf(prefix, Math.max(length, 5));
        in.readFully(message, 5, message.length - 5);
        byte[] reply = answer(message, false);
        if (reply != null) out.write(reply);
        out.flush();
      }
    }
    catch (IOException e)
    {
      // connection ended
    }
  }

  /**
   * The reply to a request, or null for none. Over UDP the R flag marks a multicast request.
   */
  byte[] answer(byte[] request, boolean udp)
  {
    try
    {
      ByteBuffer in = ByteBuffer.wrap(request);
      if (in.get() != 2) return null;
      int function = in.get();
      in.position(5);
      boolean multicast = udp && (in.getShort() & 0x2000) != 0;
      // The next-extension offset is skipped and extensions are never read, so a request with a
      // mandatory extension is answered normally rather than with OPTION_NOT_UNDERSTOOD, as RFC
      // 2608 requires.
      in.position(10);
      int xid = in.getShort() & 0xFFFF;
      String lang = string(in);
      List<String> prList = split(string(in));
      if (multicast && prList.contains(_address.getHostAddress())) return null;
      ByteArrayOutputStream body = new ByteArrayOutputStream();
      int replyFunction;
      boolean found;
      String what;
      List<String> scopes;
      if (function == 1) // SrvRqst
      {
        String type = string(in);
        scopes = split(string(in));
        String predicate = string(in);
        what = "SrvRqst " + type + " " + scopes + " " + predicate;
        if (type.equalsIgnoreCase("service:directory-agent"))
        {
          if (multicast && !scopes.isEmpty() && !inScopes(scopes)) return null;
          replyFunction = 8;
          short16(body, 0);
          body.write(ByteBuffer.allocate(4).putInt((int) _bootTime).array());
          string(body, getURL());
          string(body, String.join(",", _scopes));
          string(body, "");
          string(body, "");
          body.write(0);
          found = true;
        }
        else
        {
          replyFunction = 2;
          List<Registration> matches = new ArrayList<>();
          for (Registration r : _registrations)
          {
            if (typeMatches(r, type) && shareScopes(r, scopes) && predicateMatches(r, predicate)) matches.add(r);
          }
          short16(body, inScopes(scopes) ? 0 : 4);
          short16(body, matches.size());
          for (Registration r : matches)
          {
            body.write(0);
            short16(body, r.lifetime);
            string(body, r.url);
            body.write(0);
          }
          found = !matches.isEmpty();
        }
      }
      else if (function == 6) // AttrRqst
      {
        String url = string(in);
        scopes = split(string(in));
        List<String> tags = split(string(in));
        what = "AttrRqst " + url + " " + scopes + " " + tags;
        Set<String> attributes = new LinkedHashSet<>();
        for (Registration r : _registrations)
        {
          boolean named = url.contains("://") ? r.url.equalsIgnoreCase(url) : typeMatches(r, url);
          if (named && shareScopes(r, scopes))
          {
            for (String attribute : splitAttributes(r.attributes))
            {
              if (tags.isEmpty() || tags.stream().anyMatch(t -> wildcard(t, attributeId(attribute)))) attributes.add(attribute);
            }
          }
        }
        replyFunction = 7;
        short16(body, inScopes(scopes) ? 0 : 4);
        string(body, String.join(",", attributes));
        body.write(0);
        found = !attributes.isEmpty();
      }
      else if (function == 9) // SrvTypeRqst
      {
        int naLength = in.getShort() & 0xFFFF;
        String authority = null;
        if (naLength != 0xFFFF)
        {
          byte[] na = new byte[naLength];
          in.get(na);
          authority = new String(na, StandardCharsets.UTF_8);
        }
        scopes = split(string(in));
        what = "SrvTypeRqst " + (authority == null ? "*" : "'" + authority + "'") + " " + scopes;
        Set<String> types = new LinkedHashSet<>();
        for (Registration r : _registrations)
        {
          if (shareScopes(r, scopes) && (authority == null || authority.equalsIgnoreCase(namingAuthority(r.type()))))
            types.add(r.type());
        }
        replyFunction = 10;
        short16(body, inScopes(scopes) ? 0 : 4);
        string(body, String.join(",", types));
        found = !types.isEmpty();
      }
      else
      {
        // Any other function, SrvReg and SrvDeReg included, gets no reply here, whereas an RFC
        // 2608 Directory Agent answers them with a SrvAck; registrations come only from the list
        // given to the constructor.
        return null;
      }
      if (_verbose)
      {
        System.out.println((udp ? (multicast ? "UDP multicast " : "UDP ") : "TCP ") + what
                           + (multicast && !found ? " -> no reply" : " -> " + (found ? "answered" : "nothing found")));
      }
      if (multicast && (!found || !inScopes(scopes))) return null;
      return message(replyFunction, xid, lang, body.toByteArray());
    }
    catch (RuntimeException | IOException e)
    {
      return null; // malformed request
    }
  }

  private static byte[] message(int function, int xid, String lang, byte[] body)
  {
    byte[] tag = lang.getBytes(StandardCharsets.UTF_8);
    int length = 14 + tag.length + body.length;
    ByteBuffer out = ByteBuffer.allocate(length);
    out.put((byte) 2).put((byte) function);
    out.put((byte) (length >> 16)).put((byte) (length >> 8)).put((byte) length);
    out.putShort((short) 0).put(new byte[3]).putShort((short) xid);
    out.putShort((short) tag.length).put(tag).put(body);
    return out.array();
  }

  private static String string(ByteBuffer in)
  {
    byte[] bytes = new byte[in.getShort() & 0xFFFF];
    in.get(bytes);
    return new String(bytes, StandardCharsets.UTF_8);
  }

  private static void string(ByteArrayOutputStream out, String value)
  {
    byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
    short16(out, bytes.length);
    out.write(bytes, 0, bytes.length);
  }

  private static void short16(ByteArrayOutputStream out, int value)
  {
    out.write(value >> 8);
    out.write(value);
  }

  private static List<String> split(String list)
  {
    List<String> items = new ArrayList<>();
    for (String item : list.split(","))
    {
      if (!item.trim().isEmpty()) items.add(item.trim());
    }
    return items;
  }

  private static boolean containsIgnoreCase(List<String> list, String value)
  {
    return list.stream().anyMatch(value::equalsIgnoreCase);
  }

  /** Some of the request's scopes are served here (an empty list asks for any). */
  private boolean inScopes(List<String> scopes)
  {
    return scopes.isEmpty() || scopes.stream().anyMatch(s -> containsIgnoreCase(_scopes, s));
  }

  private static boolean shareScopes(Registration r, List<String> scopes)
  {
    return scopes.isEmpty() || scopes.stream().anyMatch(s -> containsIgnoreCase(r.scopes, s));
  }

  /** The same type, or the abstract type of the registered one. */
  private static boolean typeMatches(Registration r, String type)
  {
    String registered = r.type().toLowerCase();
    return registered.equals(type.toLowerCase()) || registered.startsWith(type.toLowerCase() + ":");
  }

  /** service:printer.acme:lpr has the naming authority acme; IANA types have "". */
  private static String namingAuthority(String type)
  {
    String name = type.toLowerCase().startsWith("service:") ? type.substring(8) : type;
    name = name.split(":")[0];
    return name.contains(".") ? name.substring(name.indexOf('.') + 1) : "";
  }

  private static boolean predicateMatches(Registration r, String predicate)
  {
    predicate = predicate.trim();
    if (predicate.isEmpty()) return true;
    if (!predicate.startsWith("(") || !predicate.endsWith(")") || predicate.indexOf('=') < 0) return false;
    String id = predicate.substring(1, predicate.indexOf('=')).trim();
    String value = predicate.substring(predicate.indexOf('=') + 1, predicate.length() - 1).trim();
    for (String attribute : splitAttributes(r.attributes))
    {
      if (attributeId(attribute).equalsIgnoreCase(id) && attribute.startsWith("("))
      {
        String values = attribute.substring(attribute.indexOf('=') + 1, attribute.length() - 1);
        for (String v : values.split(","))
        {
          if (wildcard(value, v.trim())) return true;
        }
      }
    }
    return false;
  }

  private static boolean wildcard(String pattern, String value)
  {
    String[] parts = pattern.toLowerCase().split("\\*", -1);
    StringBuilder regex = new StringBuilder();
    for (int i = 0; i < parts.length; i++)
    {
      regex.append(i > 0 ? ".*" : "").append(Pattern.quote(parts[i]));
    }
    return value.toLowerCase().matches(regex.toString());
  }

  /** The items of an attribute list: (id=values) or keyword. */
  private static List<String> splitAttributes(String list)
  {
    List<String> items = new ArrayList<>();
    int depth = 0, start = 0;
    for (int i = 0; i <= list.length(); i++)
    {
      char c = i < list.length() ? list.charAt(i) : ',';
      if (c == '(') depth++;
      if (c == ')') depth--;
      if (c == ',' && depth == 0)
      {
        if (!list.substring(start, i).trim().isEmpty()) items.add(list.substring(start, i).trim());
        start = i + 1;
      }
    }
    return items;
  }

  private static String attributeId(String attribute)
  {
    return attribute.startsWith("(") ? attribute.substring(1, attribute.indexOf('=') < 0 ? attribute.length() - 1
                                                                                         : attribute.indexOf('=')).trim()
                                     : attribute;
  }
}
