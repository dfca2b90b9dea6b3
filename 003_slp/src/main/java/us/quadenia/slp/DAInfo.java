/*
 * Holds what one directory agent reported: its address and URL, its stateless boot timestamp, its
 * scopes and parsed attributes, SPI and authentication blocks, and a measured response time.
 * Identity rests on the DAAddress alone, so two records for the same address are equal and hash
 * alike.
 */
package us.quadenia.slp;

import java.util.Vector;

import us.quadenia.slp.misc.DAAddress;
import us.quadenia.slp.misc.SLPLogger;

public class DAInfo
{
  private String _URL;
  private DAAddress _daAddress;
  private long _bootStatelessTimestamp;
  private String _scopeListString;
  private ScopeList _scopeList;
  private Vector _attributes;
  private String _SPI;
  private Vector _authenticationBlockVector;
  private boolean _isMeshEnhanced;
  private long _responseTime;

  /**
   * Constructor
   */
  public DAInfo(DAAddress da,
                String url, long stateless,
                String scopeListString, String attrList,
                String spi,
                Vector authenticationBlockVector)
            throws ServiceLocationException
  {
    _URL = url;
    _daAddress = da;
    _bootStatelessTimestamp = stateless;   
    _scopeListString = scopeListString;
    _scopeList = new ScopeList(_scopeListString);
    _attributes = new Vector();

    // A null attribute list is only logged; the attributes stay empty, so the mesh-enhanced flag
    // below ends up false.
    if ( attrList == null )
    {
      SLPLogger.log(new NullPointerException("debug: attributeList is null"));
    }
    else
    {
      SLPAttributeParser attrParser =
              new SLPAttributeParser(attrList);

      _attributes.addAll(attrParser.getServiceLocationAttributes());
    }

    _isMeshEnhanced = _attributes.contains(new ServiceLocationAttribute("mesh-enhanced", null));

    _SPI = spi;
    _authenticationBlockVector = authenticationBlockVector;

    // Long.MAX_VALUE marks an unmeasured time until setResponseTime stores a positive value.
    _responseTime = Long.MAX_VALUE; // Response time set very high.
  }

  public long getResponseTime()
  {
    return _responseTime;
  }

  /**
   * Zero or negative input falls back to Long.MAX_VALUE: 0 gives Long.MAX_VALUE, while 42 is
   * stored as 42.
   */
  public void setResponseTime(long responseTime)
  {
    // A Response time not greater than 0 is not valid.
    if (responseTime > 0)
    {
      _responseTime = responseTime;
    }
    else
    {
      _responseTime = Long.MAX_VALUE;
    }
  }
  
  public boolean isMeshEnhanced()
  {
    return _isMeshEnhanced;
  }
  
  public DAAddress getDAAddress()
  { 
    return _daAddress; 
  }

  public boolean shareScopes(ScopeList list)
  { 
    return _scopeList.shareScopes(list); 
  }

  public ScopeList getScopeList()
  { 
    return _scopeList; 
  }

  public synchronized long getBootStatelessTimestamp()
  {
    return _bootStatelessTimestamp;
  }
    
  /**
   * Accepts 0, the going-down value, or a larger value: with 500 stored, 300 is ignored while 700
   * or 0 replace it. Both accessors are synchronized because advert handling and tester threads
   * reach the same record.
   */
  public synchronized void setBootStatelessTimestamp(long previous)
  {
    if (previous == 0 || previous > _bootStatelessTimestamp)
    {
      _bootStatelessTimestamp = previous;
    }
  }

  public String toString()
  {
    return _daAddress.toString();
  }

  /**
   * A bare DAAddress also compares equal, so a DAAddress for the same address matches this record
   * as well as another DAInfo does.
   */
  public boolean equals(Object o)
  {
    if (o == null)
    {
      return false;
    }
    if (o == this)
    {
      return true;
    }
    
    boolean result = false;

    if (o instanceof DAInfo)
    {
      if (_daAddress.equals(((DAInfo) o)._daAddress))
      {
        result = true;
      }
    }
    else if (o instanceof DAAddress)
    {
      if (_daAddress.equals(o))
      {
        result = true;
      }
    }
    return result;
  }

  public int hashCode()
  {
    return _daAddress.hashCode();
  }
}
