/*
 * Tests ResourceReference through its string form, parsed back by the String constructor, and
 * through toXML/fromXML. The server, project and resource ids must come back, and the two optional
 * URLs too when present. The string form is also checked to refuse incomplete text and to keep a
 * URL that contains ';'.
 */
package nlk.base;

import static org.junit.Assert.*;

import java.net.URL;

import org.junit.Test;

/** A reference to a resource of a place written as text and as XML, and read back. */
public class ResourceReferenceTest {

  @Test
  public void stringAndXmlRoundTrips() throws Exception {
    ResourceReference ref = new ResourceReference(new ObjectId("S1"), new ObjectId("P2"), new ObjectId("R3"));
    ResourceReference back = new ResourceReference(ref.toString());
    assertEquals("S1", back.getServerId().toString());
    assertEquals("P2", back.getProjectId().toString());
    assertEquals("R3", back.getResourceId().toString());
    // Without URLs the absolute URL reads back as null.
    assertNull(back.getAbsoluteURL());

    ResourceReference withURLs = new ResourceReference(new ObjectId("S1"), new ObjectId("P2"), new ObjectId("R3"),
                                                       new URL("http://127.0.0.1:1/a"), new URL("http://127.0.0.1:1/b"));
    assertEquals("http://127.0.0.1:1/b", new ResourceReference(withURLs.toString()).getRelativeURL().toString());

    ResourceReference fromXML = ResourceReference.fromXML(ref.toXML());
    assertEquals("S1", fromXML.getServerId().toString());
    assertEquals("P2", fromXML.getProjectId().toString());
    assertEquals("R3", fromXML.getResourceId().toString());
  }

  @Test(expected = nlk.exception.InvalidParameterXcp.class)
  public void aBrokenStringIsRefused() throws Exception {
    // The resource id is missing, so parsing throws InvalidParameterXcp.
    new ResourceReference("serverId=S1;projectId=P2");
  }

  @Test
  public void aURLWithASemicolonComesBack() throws Exception {
    // ";jsessionid=7" holds the same ';' that joins the name=value fields, so parsing must not cut
    // the URL there.
    ResourceReference ref = new ResourceReference(new ObjectId("S1"), new ObjectId("P2"), new ObjectId("R3"),
                                                  new URL("http://127.0.0.1:1/a;jsessionid=7"), new URL("http://127.0.0.1:1/b"));
    ResourceReference back = new ResourceReference(ref.toString());
    assertEquals("http://127.0.0.1:1/a;jsessionid=7", back.getAbsoluteURL().toString());
    assertEquals("http://127.0.0.1:1/b", back.getRelativeURL().toString());
  }
}
