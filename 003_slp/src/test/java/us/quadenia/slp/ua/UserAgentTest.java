/*
 * Runs the user agent against two DirectoryAgent objects on loopback addresses, started once
 * before all tests and shared with one user agent. The test methods run in name order, because
 * later ones use the DAs that the first one finds and the last one switches online mode and resets
 * the locator. The user agent reads a temporary properties file with short timeouts, so each query
 * ends well inside the ten-second rule.
 */
package us.quadenia.slp.ua;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;
import org.junit.runners.MethodSorters;

import stubs.slp.DirectoryAgent;
import stubs.slp.DirectoryAgent.Registration;
import us.quadenia.slp.DAInfo;
import us.quadenia.slp.ServiceType;
import us.quadenia.slp.ServiceURL;
import us.quadenia.slp.misc.DAAddress;

/**
 * The jobs of the user agent against two stand-in DAs on loopback: A on 127.0.0.1, which also gets
 * the "multicast" requests, found by active discovery; B on 127.0.0.2, configured statically.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class UserAgentTest
{
  private static final String URL_A = "service:cmapV3://127.0.0.1:4447";
  private static final String URL_B = "service:cmapV3://127.0.0.2:4447";
  /**
   * Static because they are created once in start() and shared by every test.
   */
  private static DirectoryAgent daA, daB;
  private static UserAgent ua;

  /** Results come within the multicast timeouts, not the 60 s limit of a DA list. */
  @Rule
  public Timeout timeout = Timeout.seconds(10);

  @BeforeClass
  public static void start() throws Exception
  {
    // Port 0 lets each DA take a free port, read back with getPort(); the lifetimes 900 and 800
    // come back in findServices.
    daA = new DirectoryAgent(InetAddress.getByName("127.0.0.1"), 0, Arrays.asList(
        new Registration(URL_A, 900, "DEFAULT", "(name=test),(webserverPortNumber=8001)"),
        new Registration("service:printer.acme:lpr://127.0.0.1:515", 600, "DEFAULT", "color")));
    daB = new DirectoryAgent(InetAddress.getByName("127.0.0.2"), 0, Arrays.asList(
        new Registration(URL_B, 800, "DEFAULT", "(name=other)")));
    daA.start();
    daB.start();
    // Deleted when the JVM exits.
    File config = File.createTempFile("slp", ".properties");
    config.deleteOnExit();
    try (FileWriter out = new FileWriter(config))
    {
      out.write("net.slp.multicastAddress=127.0.0.1\nnet.slp.port=" + daA.getPort()
                + "\nnet.slp.DAAddresses=127.0.0.2:" + daB.getPort()
                + "\nnet.slp.useScopes=elsewhere\nnet.slp.randomWaitBound=100"
                + "\nnet.slp.DADiscoveryTimeouts=200,200\nnet.slp.multicastTimeouts=200,200"
                + "\nnet.slp.multicastMaximumWait=1000\nnet.slp.DAReadTimeouts=1000"
                + "\nnet.slp.unicastRequestTimeout=2000\nnet.slp.agentInfo=UserAgentTest\n");
    }
    // Must be set before getUserAgent() so the user agent reads this file.
    System.setProperty("net.slp.configFile", config.getPath());
    System.setProperty("net.slp.useScopes", "DEFAULT"); // overrides the file
    ua = UserAgent.getUserAgent();
  }

  @AfterClass
  public static void stop()
  {
    daA.close();
    daB.close();
  }

  private static Set<String> all(Enumeration e)
  {
    // Each hasMoreElements() call may block until the next result, the end of the request or its
    // timeout.
    Set<String> items = new HashSet<>();
    while (e.hasMoreElements())
    {
      items.add(e.nextElement().toString());
    }
    return items;
  }

  private static Set<String> set(String... items)
  {
    return new HashSet<>(Arrays.asList(items));
  }

  /** Waits (at most 5 s) until both DAs are listed, and returns "address scopes" of each. */
  private static Set<String> waitForDAs() throws Exception
  {
    Set<String> das = new HashSet<>();
    // Polls every 50 ms for at most 5 s and rebuilds the set each round, so it returns the latest
    // list; on timeout it returns fewer than two entries and the calling assertion fails.
    for (long end = System.currentTimeMillis() + 5000; das.size() < 2 && System.currentTimeMillis() < end;)
    {
      Thread.sleep(50);
      das.clear();
      for (Enumeration e = ua.getListOfDAs(); e.hasMoreElements();)
      {
        DAInfo da = (DAInfo) e.nextElement();
        das.add(da.getDAAddress().getAddress().getHostAddress() + ":" + da.getDAAddress().getPort()
                + " " + da.getScopeList());
      }
    }
    return das;
  }

  @Test
  public void a_findsDAsByDiscoveryAndStaticList() throws Exception
  {
    // The results are ignored; only the side effect matters.
    all(ua.findServiceTypes("*", null)); // the first request starts DA discovery
    assertEquals(set("127.0.0.1:" + daA.getPort() + " DEFAULT", "127.0.0.2:" + daB.getPort() + " DEFAULT"),
                 waitForDAs());
  }

  @Test
  public void b_findsServicesThroughTheDAs() throws Exception
  {
    // Makes the query independent of how far discovery has got.
    waitForDAs();
    Set<String> found = new HashSet<>();
    for (Enumeration e = ua.findServices(new ServiceType("service:cmapV3"), null, ""); e.hasMoreElements();)
    {
      ServiceURL url = (ServiceURL) e.nextElement();
      found.add(url + " " + url.getLifetime());
    }
    // Each DA answers with its own registration and lifetime.
    assertEquals(set(URL_A + " 900", URL_B + " 800"), found);
    // The filter matches name "test" of A's registration, not "other" of B's.
    assertEquals(set(URL_A), all(ua.findServices(new ServiceType("service:cmapV3"), null, "(name=t*)")));
  }

  @Test
  public void c_findsServicesAtOneDA() throws Exception
  {
    waitForDAs();
    DAAddress daB = new DAAddress(null, InetAddress.getByName("127.0.0.2"), UserAgentTest.daB.getPort());
    // This four-argument overload sends the request to the one given DA, so only B's registration
    // comes back.
    assertEquals(set(URL_B), all(ua.findServices(new ServiceType("service:cmapV3"), null, null, daB)));
  }

  @Test
  public void d_findsServiceTypes() throws Exception
  {
    // "*" asks for types of every naming authority; "" asks only for types without one, which
    // leaves out printer.acme.
    assertEquals(set("service:cmapV3", "service:printer.acme:lpr"), all(ua.findServiceTypes("*", null)));
    assertEquals(set("service:cmapV3"), all(ua.findServiceTypes("", null)));
  }

  @Test
  public void e_findsAttributes() throws Exception
  {
    waitForDAs();
    // The lifetime given in the ServiceURL plays no part in the attribute request.
    assertEquals(set("(name=test)", "(webserverPortNumber=8001)"),
                 all(ua.findAttributes(new ServiceURL(URL_A, 0), null, null)));
    // The id list limits the answer to the name attribute, from both DAs' registrations.
    assertEquals(set("(name=test)", "(name=other)"),
                 all(ua.findAttributes(new ServiceType("service:cmapV3"), null, new Vector(Arrays.asList("name")))));
  }

  @Test
  public void f_scopeNotServedOrUnknownTypeGiveNothing() throws Exception
  {
    // No DA serves scope "other", and no one registered the unknown type; both requests must still
    // end with no results.
    assertEquals(set(), all(ua.findServices(new ServiceType("service:cmapV3"), new Vector(Arrays.asList("other")), "")));
    assertEquals(set(), all(ua.findServices(new ServiceType("service:unknown"), null, "")));
  }

  @Test
  public void g_resetAndOfflineMode() throws Exception
  {
    // Resets first so offline mode starts without any known DAs.
    ua.resetLocator();
    ua.setOnlineMode(false);
    try
    {
      // no discovery round: only the multicast request, which DA A answers, finds anything
      assertEquals(set(URL_A), all(ua.findServices(new ServiceType("service:cmapV3"), null, "")));
      assertEquals(set("(name=test)", "(webserverPortNumber=8001)"),
                   all(ua.findAttributes(new ServiceURL(URL_A, 0), null, null)));
      // No DA is listed while offline after the reset.
      assertFalse(ua.getListOfDAs().hasMoreElements());
    }
    finally
    {
      // Restored in finally so the user agent is back online even when an assertion fails.
      ua.setOnlineMode(true);
    }
    ua.resetLocator();
    // A request after the reset starts discovery again, which must list both DAs once more.
    all(ua.findServiceTypes("*", null));
    assertEquals(2, waitForDAs().size());
  }
}
