/*
 * Declares the queries of a user agent. Each returns a ServiceLocationEnumeration, whose
 * hasMoreElements() can block until a result arrives, the request finishes or its timeout passes,
 * so callers may read results while the request still runs.
 */
package us.quadenia.slp.ua;

import java.util.Locale;
import java.util.Vector;

import us.quadenia.slp.ServiceLocationEnumeration;
import us.quadenia.slp.ServiceLocationException;
import us.quadenia.slp.ServiceType;
import us.quadenia.slp.ServiceURL;

/**
 * The requests of an SLP user agent (RFC 2614): service types, services and attributes in scopes.
 */
public interface Locator
{
  public Locale getLocale();

  public ServiceLocationEnumeration findServiceTypes(String namingAuthority, Vector scopes)
      throws ServiceLocationException;

  public ServiceLocationEnumeration findServices(ServiceType type, Vector scopes, String searchFilter)
      throws ServiceLocationException;

  /**
   * Overloaded with the next method: the attributes of one service URL, or those of a whole
   * service type.
   */
  public ServiceLocationEnumeration findAttributes(ServiceURL url, Vector scopes, Vector attributeIds)
      throws ServiceLocationException;

  public ServiceLocationEnumeration findAttributes(ServiceType type, Vector scopes, Vector attributeIds)
      throws ServiceLocationException;
}
