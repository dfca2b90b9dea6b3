package nlk.xml;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * In-memory form of a concept map read from CXL. Concepts and linking phrases are EntityIdentifier
 * objects and connections are Pair objects, kept alongside style sheets, resources, properties and
 * metadata. Entries are appended in call order, and lookups by id return the first match.
 */
public class CXLCMap
{
  Vector _concepts;
  Vector _phrases;
  Vector _connections;
  Vector _extraXML;
  ResourceIdentifier _ri;
  String _title;

  /**
   * These map-level ids start null. addConcept, addPhrase and the appearance methods copy them
   * when an entity is created, so they must be set before those calls to reach the entity.
   */
  String _sid = null;
  String _pid = null;
  String _rid = null;
  String _mapSS = "";

  Vector _keywords = new Vector();

  String _description = null;;
  String _creator = null;
  String _date = null;
  String _header = null;
  String _footer = null;

  Hashtable _idToEntity = new Hashtable();
  Hashtable _idToStyleSheet = new Hashtable();
  Vector _styleSheets = new Vector();
  Vector _conceptResources = new Vector();
  Vector _phraseResources = new Vector();
  Hashtable _parentToChildren = new Hashtable();
  Vector _properties = new Vector();
  Hashtable _idToProperty = new Hashtable();

  /**
   * Constructor for the CXLCMap object
   */
  public CXLCMap()
  {
    _concepts = new Vector();
    _phrases = new Vector();
    _connections = new Vector();
    _extraXML = new Vector();
    _ri = null;
    _title = "";
  }

  /**
   * The copy shares every Vector and Hashtable with the source map. A concept, keyword or style
   * sheet added through either object shows up in both.
   */
  public CXLCMap(CXLCMap m)
  {
    _concepts = m._concepts;
    _phrases = m._phrases;
    _connections = m._connections;
    _extraXML = m._extraXML;
    _ri = m._ri;
    _title = m._title;
    _sid = m._sid;
    _pid = m._pid;
    _rid = m._rid;
    _mapSS = m._mapSS;
    _keywords = m._keywords;

    _description = m._description;
    _creator = m._creator;
    _date = m._date;
    _header = m._header;
    _footer = m._footer;

    _idToEntity = m._idToEntity;
    _idToStyleSheet = m._idToStyleSheet;
    _styleSheets = m._styleSheets;
    _conceptResources = m._conceptResources;
    _phraseResources = m._phraseResources;
    _parentToChildren = m._parentToChildren;
    _properties = m._properties;
    _idToProperty = m._idToProperty;

  }

  public Vector getKeywords()
  {
    return _keywords;
  }

  public void addMapKeyword(String key)
  {
    _keywords.add(key);
  }

  public void setKeywords(Vector v)
  {
    _keywords = v;
  }

  /**
   * Gets the MapDescription attribute of the CXLCMap object
   *
   * @return   The MapDescription value
   */
  public String getMapDescription()
  {
    return _description;
  }

  /**
   * Sets the MapDescription attribute of the CXLCMap object
   *
   * @param desc  The new MapDescription value
   */
  public void setMapDescription(String desc)
  { _description = desc;
  }

  /**
   * Gets the MapCreator attribute of the CXLCMap object
   *
   * @return   The MapCreator value
   */
  public String getMapCreator()
  {
    return _creator;
  }

  /**
   * Sets the MapCreator attribute of the CXLCMap object
   *
   * @param desc  The new MapCreator value
   */
  public void setMapCreator(String desc)
  { _creator = desc;
  }

  /**
   * Gets the MapDate attribute of the CXLCMap object
   *
   * @return   The MapDate value
   */
  public String getMapDate()
  {
    return _date;
  }

  /**
   * Sets the MapDate attribute of the CXLCMap object
   *
   * @param desc  The new MapDate value
   */
  public void setMapDate(String desc)
  { _date = desc;
  }

  /**
   * Gets the MapHeader attribute of the CXLCMap object
   *
   * @return   The MapHeader value
   */
  public String getMapHeader()
  {
    return _header;
  }

  /**
   * Sets the MapHeader attribute of the CXLCMap object
   *
   * @param desc  The new MapHeader value
   */
  public void setMapHeader(String desc)
  { _header = desc;
  }

  /**
   * Gets the MapFooter attribute of the CXLCMap object
   *
   * @return   The MapFooter value
   */
  public String getMapFooter()
  {
    return _footer;
  }

  /**
   * Sets the MapFooter attribute of the CXLCMap object
   *
   * @param desc  The new MapFooter value
   */
  public void setMapFooter(String desc)
  { _footer = desc;
  }

  /**
   * Constructor for the CXLCMap object
   */
  public CXLCMap(String a, String b)
  {
    // Only prints the arguments; the map starts empty, as with the no-argument constructor.
    this();
    System.out.println("Passed in " + a + ", " + b);
  }

  /**
   * Constructor for the CXLCMap object
   */
  public CXLCMap(String title)
  {
    // The title is only printed; _title stays "" until setMapTitle is called.
    this();
    System.out.println("Passed in " + title);
  }

  /**
   * Adds a property given as XML.
   *
   * @param xml  The property XML
   */
  public void addProperty(String xml)
  {
    _properties.add(xml);
  }

  /**
   * Prints the concepts, linking phrases and connections.
   */
  void print()
  {
    for (int i = 0; i < _concepts.size(); i++)
    {
      EntityIdentifier ei = (EntityIdentifier) _concepts.elementAt(i);
      System.out.println("Concept:" + ei.getLabel());
    }

    for (int i = 0; i < _phrases.size(); i++)
    {
      EntityIdentifier ei = (EntityIdentifier) _phrases.elementAt(i);
      System.out.println("Phase:" + ei);
    }

    for (int i = 0; i < _connections.size(); i++)
    {
      Pair p = (Pair) _connections.elementAt(i);
      System.out.println("Connection:" + p);
    }
  }

  /**
   * Adds a piece of extra XML content.
   *
   * @param xml  The XML content
   */
  public void addExtraXML(String xml)
  {
    _extraXML.add(xml);
  }

  /**
   * Adds a local style to the concept with the given id.
   */
  public void addConceptLocalStyle(String id, String specs)
  {
    // The concept must already be in the list. For an unknown id, findConcept returns null and
    // this call throws NullPointerException.
    findConcept(id).addLocalStyle(specs);
  }

  /**
   * Adds a local style to the linking phrase with the given id.
   */
  public void addLinkingPhraseLocalStyle(String id, String specs)
  {
    // The linking phrase must already be in the list. For an unknown id, findLinkingPhrase returns
    // null and this call throws NullPointerException.
    findLinkingPhrase(id).addLocalStyle(specs);
  }

  /**
   * Finds the concept with the given id.
   *
   * @return    The concept, or null if none matches
   */
  public EntityIdentifier findConcept(String id)
  {
    return findEntity(id, _concepts);
  }

  /**
   * Finds the linking phrase with the given id.
   *
   * @return    The linking phrase, or null if none matches
   */
  public EntityIdentifier findLinkingPhrase(String id)
  {
    return findEntity(id, _phrases);
  }

  /**
   * Finds the connection with the given id.
   *
   * @return    The connection, or null if none matches
   */
  public EntityIdentifier findConnection(String id)
  {
    return findEntity(id, _connections);
  }

  /**
   * Finds the entity with the given id in the given list.
   *
   * @return          The entity, or null if none matches
   */
  public EntityIdentifier findEntity(String id, Vector entities)
  {
    // Linear scan in insertion order, so with duplicate ids the earliest entity wins. An entity
    // whose id is null makes the equals call throw NullPointerException.
    Enumeration en = entities.elements();

    while (en.hasMoreElements())
    {
      Object o = en.nextElement();
      if (!(o instanceof EntityIdentifier))
        continue;
      EntityIdentifier ei = (EntityIdentifier) o;

      if (ei.getEntId().equals(id))
        return ei;
    }
    return null;
  }

  /**
   * Finds the concept, linking phrase or connection with the given id.
   *
   * @return The entity, or null if none matches
   */
  public EntityIdentifier findId(String id)
  {
    // The search order is concept, then linking phrase, then connection, so an id present in more
    // than one list resolves to the concept.
    EntityIdentifier ne = findConcept(id);

    if (ne == null)
    {
      ne = findLinkingPhrase(id);
      if (ne == null)
      {
        ne = findConnection(id);
      }
    }
    return ne;
  }

  /**
   * Sets the mapSS attribute of the CXLCMap object
   *
   * @param ss  The new mapSS value
   */
  public void setMapSS(String ss)
  {
    _mapSS = ss;
  }

  /**
   * Gets the mapSS attribute of the CXLCMap object
   *
   * @return   The mapSS value
   */
  public String getMapSS()
  {
    return _mapSS;
  }

  /**
   * Sets the mapTitle attribute of the CXLCMap object
   *
   * @param title  The new mapTitle value
   */
  public void setMapTitle(String title)
  {
    _title = title;
  }

  /**
   * Sets the mapSID attribute of the CXLCMap object
   *
   * @param sid The new mapSID value
   */
  public void setMapSID(String sid)
  {
    _sid = sid;
  }

  /**
   * Sets the mapPID attribute of the CXLCMap object
   *
   * @param pid The new mapPID value
   */
  public void setMapPID(String pid)
  {
    _pid = pid;
  }

  /**
   * Sets the mapRID attribute of the CXLCMap object
   *
   * @param rid The new mapRID value
   */
  public void setMapRID(String rid)
  {
    _rid = rid;
  }

  /**
   * Gets the mapSID attribute of the CXLCMap object
   *
   * @return The mapSID value
   */
  public String getMapSID()
  {
  return _sid;
  }

  /**
   * Gets the mapPID attribute of the CXLCMap object
   *
   * @return The mapPID value
   */
  public String getMapPID()
  {
    return _pid;
  }

  /**
   * Gets the mapRID attribute of the CXLCMap object
   *
   * @return The mapRID value
   */
  public String getMapRID()
  {
    return _rid;
  }

  /**
   * Adds a concept; the label is used as id when no id is given.
   */
  public void addConcept(String label, String id, String bigOrNot, String expanded, String parent)
  {
    boolean isNestedNode = false;
    // Without an id the label becomes the id, so two unnamed concepts with the same label share an
    // id and findConcept returns only the first. The id keeps any "*n*"-style escapes that the
    // label loses in convertLabel.
    if (id == null)
      id = label;

    // Only the exact string "true" marks a nested node.
    if(bigOrNot != null && bigOrNot.equals("true"))
      isNestedNode = true;

    // The map-level ids are read now; a later setMapSID, setMapPID or setMapRID does not change
    // this entity.
    EntityIdentifier ei = new EntityIdentifier(getMapSID(), getMapPID(), getMapRID(), convertLabel(label), id);

    // The expanded attribute is read only for nested nodes; other concepts keep isExpanded false.
    if(isNestedNode)
    {
      ei.setIsBigNode(isNestedNode);
      ei.setIsExpanded(expanded != null && expanded.equals("true"));
    }

    if(parent != null)
    {
      ei.setParent(parent);
    }

    _concepts.add(ei);
  }

  /**
   * Adds a linking phrase; the label is used as id when no id is given.
   */
  public void addPhrase(String label, String id, String parent)
  {
    // As in addConcept, a missing id falls back to the unconverted label.
    if (id == null)
      id = label;
    EntityIdentifier ei = new EntityIdentifier(getMapSID(), getMapPID(), getMapRID(), convertLabel(label), id);

    if(parent != null)
    {
      ei.setParent(parent);
    }

    _phrases.add(ei);
  }

  /**
   * Adds a connection between two nodes.
   */
  public void addConnection(String from, String to, String id)
  {

    Pair p = new Pair(from, to);
    // A connection without an id keeps a null style sheet id until addConnectionAppearance sets
    // one.
    if (id != null)
    {
      p.setSsid(id);
    }

    else
    {
      p.setSsid(null);
    }

    _connections.add(p);
  }



  /**
   * Replaces the *r*, *t* and *n* escapes with carriage return, tab and newline.
   */
  public String convertLabel(String label)
  {
    // A null label throws NullPointerException here.
    String nnal = label;

    // Each loop rescans from the start after every replacement. Each pass shortens the string by
    // two characters, so the loop ends. Example: "a*n*b*t*c" becomes "a\nb\tc".
    int index = nnal.indexOf("*r*");
    while(index >= 0)
    {
      nnal = nnal.substring(0, index) + "\r" + nnal.substring(index + 3);
      index = nnal.indexOf("*r*");
    }

    index = nnal.indexOf("*t*");
    while(index >= 0)
    {
      nnal = nnal.substring(0, index) + "\t" + nnal.substring(index + 3);
      index = nnal.indexOf("*t*");
    }

    index = nnal.indexOf("*n*");
    while(index >= 0)
    {
      nnal = nnal.substring(0, index) + "\n" + nnal.substring(index + 3);
      index = nnal.indexOf("*n*");
    }

    return nnal;
  }

  /**
   * Adds a resource attached to a concept.
   */
  public void addConceptResource(String id,
                                 String label,
                                 String resourceName,
                                 String description,
                                 String mime_type,
                                 String sid,
                                 String pid,
                                 String rid)
  {
    // Resource entries take sid, pid and rid from their own arguments, not from the map. They go
    // to a separate list that findConcept does not search.
    EntityIdentifier ei = new EntityIdentifier(sid, pid, rid, label, id);

    // Hashtable rejects null values, so a missing resource-name, resource-desc or
    // resource-mimetype attribute makes put throw NullPointerException.
    ei.setLocalProp("resName", resourceName);
    ei.setLocalProp("resDesc", description);
    ei.setLocalProp("mimetype", mime_type);

    _conceptResources.add(ei);
  }

  /**
   * Adds a resource attached to a linking phrase.
   */
  public void addlinkingPhraseResource(String id,
                                       String label,
                                       String resourceName,
                                       String description,
                                       String mime_type,
                                       String sid,
                                       String pid,
                                       String rid)
  {
    EntityIdentifier ei = new EntityIdentifier(sid, pid, rid, label, id);

    ei.setLocalProp("resName", resourceName);
    ei.setLocalProp("resDesc", description);
    ei.setLocalProp("mimetype", mime_type);

    _phraseResources.add(ei);
  }

  /**
   * Sets position, size and style sheet of a concept, adding the concept
   * if it is not known yet.
   */
  public void addConceptAppearance(String id,
          String x,
          String y,
          String xs,
          String ys,
          String stylesheet)
  {
    EntityIdentifier ei = (findConcept(id));

    // An appearance read before its concept creates a placeholder with an empty label. A later
    // addConcept with the same id appends a second entry, and lookups keep returning the
    // placeholder.
    if(ei == null)
    {
      ei = new EntityIdentifier(getMapSID(), getMapPID(), getMapRID(), "",id);
      _concepts.add(ei);
    }

    // All four values must be integer strings. A missing or non-numeric one throws
    // NumberFormatException, and any coordinates already set stay set.
    ei.setX(Integer.parseInt(x));
    ei.setY(Integer.parseInt(y));
    ei.setXs(Integer.parseInt(xs));
    ei.setYs(Integer.parseInt(ys));
    ei.setSSid(stylesheet);
  System.out.println("Concept " + ei.getLabel() + " has ss " + stylesheet);
  }

  /**
   * Sets position, size and style sheet of a linking phrase, adding the
   * phrase if it is not known yet.
   */
  public void addlinkingPhraseAppearance(String id,
                                         String x,
                                         String y,
                                         String xs,
                                         String ys,
                                         String stylesheet)
  {
    EntityIdentifier ei = findLinkingPhrase(id);

    if(ei == null)
    {
      ei = new EntityIdentifier(getMapSID(), getMapPID(), getMapRID(), "",id);
      _phrases.add(ei);
    }

    // All four values must be integer strings. A missing or non-numeric one throws
    // NumberFormatException, and any coordinates already set stay set.
    ei.setX(Integer.parseInt(x));
    ei.setY(Integer.parseInt(y));
    ei.setXs(Integer.parseInt(xs));
    ei.setYs(Integer.parseInt(ys));
    ei.setSSid(stylesheet);
  }

  /**
   * Sets the style sheet of every connection between the two given nodes.
   */
  public void addConnectionAppearance(String id,
                                      String firstConcept,
                                      String secondConcept,
                                      String stylesheet)
  {
    // Connections are matched by their from and to ids; the id argument is only printed. Every
    // connection between the same two nodes, in that direction, gets the style sheet.
    for (int i = 0; i < _connections.size(); i++)
    {
      Pair p = (Pair) _connections.elementAt(i);

      if (p._head.equals(firstConcept) &&
          p._tail.equals(secondConcept))
      {
        ((Pair) _connections.elementAt(i)).setSsid(stylesheet);
      }
    }
  System.out.println("Connection " + id + " from  " + firstConcept + "->" + secondConcept + " has ss " + stylesheet);
  }

  /**
   * Adds a style sheet parsed from name=value pairs.
   *
   * @param specs  The style sheet specification
   */
  public void addStyleSheet(String specs)
  {
    Hashtable newSS = new Hashtable();

    // Specs are split on '=' and spaces and read as name, value pairs, so "fill=red width=2" gives
    // {fill=red, width=2}. An odd number of tokens makes the second nextToken throw
    // NoSuchElementException. A repeated name keeps its last value.
    StringTokenizer tok = new StringTokenizer(specs, "= ");
    while (tok.hasMoreTokens())
    {
      newSS.put(tok.nextToken("= "), tok.nextToken("= "));
    }

    _styleSheets.add(newSS);
  }

  /**
   * Two locations are equal when their sid and pid are equal, with null matching only null.
   */
  public static class Location implements Serializable
  {
    private String _sid;
    private  String _pid;

    public String getSid()
    {
      return _sid;
    }
    public void setSid(String sid)
    {
      _sid = sid;
    }
    public String getPid()
    {

      return _pid;
    }

    public void setPid(String pid)
    {
      _pid = pid;
    }

    public Location(String sid_, String pid_)
    {
      _sid = sid_;
      _pid = pid_;
    }

    public boolean equals(Object o)
    {
      if(this == o) return true;
      if(!(o instanceof Location)) return false;

      final Location location = (Location)o;

      if(_pid != null ? !_pid.equals(location._pid) : location._pid != null) return false;
      if(_sid != null ? !_sid.equals(location._sid) : location._sid != null) return false;

      return true;
    }

  }

  /**
   * Two resource identifiers are equal when their locations and rids are equal, with null matching
   * only null.
   */
  public static class ResourceIdentifier implements Serializable
  {
    private Location _loc;
    private String _rid;

    public Location getLoc()
    {

      return _loc;
    }
    public void setLoc(Location loc)
    {
      _loc = loc;
    }
    public String getRid()
    {

      return _rid;
    }
    public void setRid(String rid)
    {

      _rid = rid;
    }

    public ResourceIdentifier(Location location, String rid_)
    {

      _loc = location;
      _rid = rid_;
    }
    public ResourceIdentifier(String sid, String pid, String rid_)
    {
      _loc = new Location(sid, pid);
      _rid = rid_;
    }

    public boolean equals(Object o)
    {
      if(this == o) return true;
      if(!(o instanceof ResourceIdentifier)) return false;

      final ResourceIdentifier resourceIdentifier = (ResourceIdentifier)o;

      if(_loc != null ? !_loc.equals(resourceIdentifier._loc) : resourceIdentifier._loc != null) return false;
      if(_rid != null ? !_rid.equals(resourceIdentifier._rid) : resourceIdentifier._rid != null) return false;

      return true;
    }
  }

  /**
   * Position and size stay -1 until an appearance sets them. Local styles, the contains list and
   * properties stay null until first set, so callers must check for null.
   */
  public static class EntityIdentifier implements Serializable
  {
    ResourceIdentifier _ri;
    String _entId;
    String _label;
    String _ssid;
    Vector _localStyles = null;
    boolean isBigNode = false;
    boolean isExpanded = false;
    Vector contains = null;
    String parent = null;
    int x = -1;
    int y = -1;
    int xs = -1;
    int ys = -1;
    Hashtable _properties = null;
    Hashtable _localProps = new Hashtable();

    public void setLocalProp(String name, String value)
    {
      _localProps.put(name, value);
    }
    public String getLocalProp(String name)
    {
      return (String)_localProps.get(name);
    }
    public void setProperties(Hashtable h)
    {
      _properties = h;
    }

    public Hashtable getProperties()
    {
      return _properties;
    }

    public void setIsBigNode(boolean bigOrNot)
    {
      isBigNode = bigOrNot;
    }

    public boolean isBigNode()
    {
      return isBigNode;
    }

    public void setIsExpanded(boolean expandedOrNot)
    {
      isExpanded = expandedOrNot;
    }

    public boolean isExpanded()
    {
      return isExpanded;
    }

    public void setContains(String ids)
    {
      // The argument is a comma-separated list of ids. StringTokenizer skips empty tokens, so
      // "a,,b" gives [a, b]. Each call replaces the previous list.
      StringTokenizer tok = new StringTokenizer(ids, ",");
      contains = new Vector();
      while(tok.hasMoreTokens())
      {
       String id = tok.nextToken();
       contains.add(id);
      }
    }

    public Vector getContains()
    {
      return contains;
    }

    public void setParent(String id)
    {
      parent = id;
    }

    public String getParent()
    {
      return parent;
    }

    public boolean hasParent()
    {
      return (parent != null);
    }

    public void addLocalStyle(String specs)
    {
      if(_localStyles == null)
      {
        _localStyles = new Vector();
      }
      _localStyles.add(specs);
    }

    public Vector getLocalStyles()
    {
      return _localStyles;
    }

    public void setSSid(String id)
    {
      _ssid = id;
    }
    public String getSSid()
    {
      return _ssid;
    }

    public int getX()
    {
      return x;
    }

    public void setX(int x_)
    {
      x= x_;
    }

    public int getY()
    {
      return y;
    }

    public void setY(int y_)
    {
      y = y_;
    }

    public int getXs()
    {
      return xs;
    }

    public void setXs(int xs_)
    {
      xs = xs_;
    }

    public int getYs()
    {
      return ys;
    }

    public void setYs(int ys_)
    {
      ys = ys_;
    }

    public String getLabel()
    {
      return _label;
    }
    public void setLabel(String label)
    {
      _label = label;
    }
    public ResourceIdentifier getRi()
    {
      return _ri;
    }

    public void setRi(ResourceIdentifier ri)
    {
      _ri = ri;
    }

    public String getEntId()
    {
      return _entId;
    }

    public void setEntId(String id)
    {
      _entId = id;
    }

    public EntityIdentifier(ResourceIdentifier ri, String label, String entId)
    {
      _ri = ri;
      _entId = entId;
      _label = label;
    }

    public EntityIdentifier(String sid, String pid, String rid, String label, String entId)
    {
      _ri = new ResourceIdentifier(sid, pid, rid);
      _entId = entId;
      _label = label;
    }
    /**
     * This constructor leaves the resource identifier and the label null.
     */
    public EntityIdentifier(String entId)
    {
      _entId = entId;
      _ri = null;
      _label = null;
    }
  }

  public class Triple
  {
    String _head;
    String _link;
    String _tail;
    public Triple(String head, String link, String tail)
    {
      _head = head; _link = link; _tail = tail;
    }
    public String toString()
    {
      return _head + "->" + _link + " -> " + _tail;
    }
  }

  /**
   * Head and tail are the from and to ids of a connection; _ssid is its style sheet id.
   */
  public class Pair
  {
    String _head;
    String _tail;
    String _ssid;

    public Pair(String head, String tail)
    {
      _head = head; _tail = tail;
    }

    public String getSsid()
    {
      return _ssid;
    }

    public void setSsid(String ssid_)
    {
      _ssid = ssid_;
    }

    public String toString()
    {
      return _head + "->" + _tail;
    }
  }
}
