/*
 * Builds a concept map from the parsed map data this class inherits, and registers each created
 * node in _idToEntity so later steps can find it by id. Style sheets are built first, then
 * concepts and linking phrases, then connections, which look up those nodes by id. After that come
 * queued events: parent links whose big node was not yet known, and expanded big nodes. Resources
 * are then added on their own threads, and an autolayout request follows if any node lacked a
 * position. makeCMapComponent runs this at once and returns the component; makeConceptMap first
 * decodes property XML and runs the same steps on the Swing event thread.
 */
package nlk.xml;

import core.base.Core;
import core.base.Module;
import core.exception.EvtHandlersFailedXcp;
import core.exception.InvalidParameterXcp;
import core.util.EventSynchronizer;

import java.beans.XMLDecoder;
import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.xml.parsers.SAXParserFactory;

import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.Connection;
import nlk.base.ExtColor;
import nlk.base.ExtIcon;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalConnection;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalLinkingPhrase;
import nlk.base.GraphicalNode;
import nlk.base.GraphicalResourceGroup;
import nlk.base.GraphicalResourceLink;
import nlk.base.LinkingPhrase;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.StyleSheet;
import nlk.event.autolayout.AutolayoutReqEvt;
import nlk.event.cmap.CMapAddConceptEvt;
import nlk.event.cmap.CMapAddConnectionEvt;
import nlk.event.cmap.CMapAddLinkingPhraseEvt;
import nlk.event.cmap.CMapAddNodeToBigNodeEvt;
import nlk.event.cmap.CMapBigNodeExpandedStateChangedEvt;
import nlk.event.cmap.CMapConnectionAddedEvt;
import nlk.event.cmap.CMapEvt;
import nlk.refactor.RefactorMod;
import nlk.util.CMapComponent;

import org.apache.soap.encoding.soapenc.Base64;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class CMapExpander extends CXLCMap {

  /**
   * Set to true by addConcept or addLinkingPhrase when a node has a negative x; once set, a single
   * AutolayoutReqEvt is posted after the map is built.
   */
  boolean _runAutoLayout = false;
  /**
   * Holds events that cannot be posted while nodes are still being added: expanded-state changes
   * for big nodes and child-to-big-node events whose parent was not yet registered. Both map
   * builders post them after all connections.
   */
  Vector _events = new Vector();

  public CMapExpander (CXLCMap cxlCMap) {
    super (cxlCMap);
  }

  /**
   * Builds the map through makeCMapComponent and returns its underlying ConceptMap. Property XML
   * is not decoded on this path, because expandProperties is never called here.
   */
  public ConceptMap expand () {
    return makeCMapComponent().getGraphicalConceptMapRef().getConceptMapRef();
  }
  
  /**
   * Both accessors go through the RefactorMod singleton, so every event posted by this class goes
   * through that module's core.
   */
  public Core getCore () {
    return RefactorMod.getRefactorMod()._core;
  } 
 
  public Module getModule () {
    return RefactorMod.getRefactorMod();
  } 

  /**
   * The node is put into _idToEntity before any event is posted, so a later child or connection
   * naming this id can find it. Any exception from the steps below is printed and the concept is
   * left partly set up.
   */
  public void addConcept (EntityIdentifier concept, CMapComponent cmapComp) {
    
    Concept c = new Concept (concept.getEntId());
    c.setLabel (concept.getLabel());
    GraphicalConcept gc = new GraphicalConcept(c);
    gc.computeGraphicalData (cmapComp.getDrawingContext());
    _idToEntity.put (concept.getEntId(), gc);
    try {
      // Put nodes near the upper left if we don't have x and y info.
      if (concept.getX() < 0) {
        _runAutoLayout = true;
        gc.setX (10);
        gc.setY (10);
      } else {
        // Local styles, size, style sheet and copied properties are applied only when a position
        // exists. A concept with x < 0 keeps only its label and the default place of (10,10).
        if (concept.getLocalStyles() != null) gc.setLocalStyles(concept.getLocalStyles());
        gc.setX (concept.getX());
        gc.setY (concept.getY());
        // A negative size means none was given, so the size from computeGraphicalData is kept.
        if (concept.getXs() >= 0) gc.setWidth(concept.getXs());
        if (concept.getYs() >= 0) gc.setHeight(concept.getYs());
        StyleSheet ss = (StyleSheet) _idToStyleSheet.get (concept.getSSid());
        if (!(ss == null)) {
          gc.setStyleSheet (ss);
        }
        if (concept.getProperties() != null) copyHashTable (concept.getProperties(), gc);
      }
      // Expanding a big node is queued rather than posted, so the state change is applied only
      // after its children have been added and attached.
      if (concept.isBigNode()) {
        System.out.println ("ID of bignode " + concept.getLabel() + " is " + concept.getEntId());
        if (concept.isExpanded()) {
          CMapBigNodeExpandedStateChangedEvt evt = new CMapBigNodeExpandedStateChangedEvt ();
          evt._cmapComp = cmapComp;
          evt._ge = gc;
          _events.add (evt);
        }
      }
      addConceptToConceptMap (gc, cmapComp, concept);
    }
    catch (Exception e) { e.printStackTrace(); }
  }
  
  /**
   * Posts the add event first and attaches the concept to its big node afterwards, so the node
   * already exists in the map when it is attached.
   */
  private void addConceptToConceptMap (GraphicalConcept gc, CMapComponent cmapComp, EntityIdentifier ei) throws EvtHandlersFailedXcp, InvalidParameterXcp {
    CMapAddConceptEvt evt = new CMapAddConceptEvt ();
    evt._ge = gc;
    evt._cmapComp = cmapComp;
    getCore().postModuleEvt (evt);  
    checkForParent (ei, cmapComp, gc);
  }
  
  private void addLinkToConceptMap (GraphicalLinkingPhrase glp, CMapComponent cmapComp, EntityIdentifier ei) throws EvtHandlersFailedXcp, InvalidParameterXcp {
    CMapAddLinkingPhraseEvt evt = new CMapAddLinkingPhraseEvt ();
    evt._ge = glp;
    evt._cmapComp = cmapComp;
    getCore().postModuleEvt (evt); 
    checkForParent (ei, cmapComp, glp);
  }
  
  /**
   * Entities without a parent are left alone. For a child, the big node is looked up by id. If the
   * big node has not been built yet, for example a child listed before its parent, the parent id
   * is stored on the event under "parentid". The event is queued so it can be resolved once every
   * node is registered.
   */
  private void checkForParent (EntityIdentifier ei, CMapComponent cmapComp, GraphicalNode gn) throws EvtHandlersFailedXcp, InvalidParameterXcp {
    if (ei.hasParent()) {
      CMapAddNodeToBigNodeEvt evt = new CMapAddNodeToBigNodeEvt ();
      evt._cmapComp = cmapComp;
      evt._ge = gn;
      System.out.println (gn.getNodeLabel() + " parent is " + ei.getParent());
      evt._geBigNode = (GraphicalNode) _idToEntity.get (ei.getParent());
      if (evt._geBigNode == null) {
        evt.putTrans ("parentid", ei.getParent());
        _events.add (evt);
      } else {
        getCore().postModuleEvt (evt);
      }
    }
  }

  /**
   * Works like addConcept with one difference. The style sheet and properties are applied whether
   * or not the phrase has a position, while size is still taken only when a position exists.
   */
  public void addLinkingPhrase (EntityIdentifier lp, CMapComponent cmapComp) {
    LinkingPhrase concept = new LinkingPhrase (lp.getEntId());
    concept.setLabel (lp.getLabel());
    GraphicalLinkingPhrase gc = new GraphicalLinkingPhrase (concept);
    gc.computeGraphicalData (cmapComp.getDrawingContext());
    _idToEntity.put (lp.getEntId(), gc);
    try {
      // Put nodes near the upper left if we don't have x and y info.
      if (lp.getX() < 0) {
        _runAutoLayout = true;
        gc.setX (10);
        gc.setY (10);
      } else {
        gc.setX (lp.getX());
        gc.setY (lp.getY());
        if (lp.getXs() >= 0) gc.setWidth(lp.getXs());
        if (lp.getYs() >= 0) gc.setHeight(lp.getYs());
      }
      if (lp.getSSid() != null) {
        StyleSheet ss = (StyleSheet) _idToStyleSheet.get (lp.getSSid());
        if (!(ss == null)) {
          gc.setStyleSheet (ss);
        }
      }
      if (lp.getProperties() != null) copyHashTable (lp.getProperties(), gc);
      addLinkToConceptMap (gc, cmapComp, lp);
    }
    catch (Exception e) { e.printStackTrace(); }
  }
  
  public void addConnection (ObjectId from, ObjectId to, CMapComponent cmapComp) {
    addConnection (from, to, cmapComp, null);
  }

  /**
   * Ids are looked up by their string form in _idToEntity. If either end has no node, getNodeRef
   * throws, the catch prints the error, and that connection is skipped.
   */
  public void addConnection (ObjectId from, ObjectId to, CMapComponent cmapComp, ObjectId ssid) {
    GraphicalNode gn1 = (GraphicalNode) _idToEntity.get (from.toString());
    GraphicalNode gn2 = (GraphicalNode) _idToEntity.get (to.toString());
    try {
      Connection c = new Connection (gn1.getNodeRef(), gn2.getNodeRef());
      GraphicalConnection gc = new GraphicalConnection (c);
      gc.setFirstGraphicalNodeRef (gn1);
      gc.setSecondGraphicalNodeRef (gn2);
      // ssid both picks the style sheet and keys into _idToProperty, where expandProperties keeps
      // property tables it could not attach to an entity.
      if (ssid != null) {
        StyleSheet ss = (StyleSheet) _idToStyleSheet.get (ssid.toString());
        if (!(ss == null)) {
          gc.setStyleSheet (ss);
        }
        Hashtable h = (Hashtable) _idToProperty.get (ssid.toString());
        if (h != null) copyHashTable (h, gc);
      }
      CMapAddConnectionEvt evt = new CMapAddConnectionEvt ();
      evt._ge = gc;
      evt._cmapComp = cmapComp;
      // The add event is posted through an EventSynchronizer set to expect exactly one
      // CMapConnectionAddedEvt reply, and that reply is the one registered as expected.
      EventSynchronizer echo = new EventSynchronizer (getCore(), getModule());
      echo.addEventToPost (evt);
      echo.addExpectedReplyEvent (new CMapConnectionAddedEvt ());
      echo.setNrExpectedReplies (1);
      echo.setTimeout(-1);
      echo.go(0L, 17); 
    }
    catch (Exception e) { e.printStackTrace(); }
  }
  
  /**
   * Copies every entry onto the entity. Keys are cast to String, so a table with a non-String key
   * throws ClassCastException, which the callers' catch blocks print.
   */
  private void copyHashTable (Hashtable from, GraphicalEntity to) {
    Enumeration e = from.keys();
    while (e.hasMoreElements()) {
      Object key = e.nextElement();
      Object value = from.get (key);
      to.put ((String)key, value);
    }
  }

  /**
   * The resource's site, parent and resource ids come from the entity's resource info. Name,
   * description and MIME type come from the local properties "resName", "resDesc" and "mimetype".
   * Any failure is printed and the node is left without the resource.
   */
  public void addNodeResource (EntityIdentifier concept, CMapComponent cmapComp) {
    GraphicalNode concept1 = (GraphicalNode) _idToEntity.get (concept.getEntId());
    ObjectId sid = new ObjectId (concept.getRi().getLoc().getSid());
    ObjectId pid = new ObjectId (concept.getRi().getLoc().getPid());
    ObjectId rid = new ObjectId (concept.getRi().getRid());
    String name = concept.getLocalProp("resName");
    String v = concept.getLocalProp("resDesc");
    String mimetype = concept.getLocalProp ("mimetype");
    try {
        RefactorMod.getRefactorMod().addResourceToNode (
          cmapComp,
          concept1,
          sid, pid, rid, name, v, new MIMEType (mimetype), concept.getLabel());
      } catch (Exception e) { 
        System.out.println ("Problem adding resource to concept");
        e.printStackTrace(); 
      }
  }

  /**
   * Each new sheet starts from the defaults of every graphical type, and the map's own values then
   * override them key by key. The finished sheet is stored under its "_id" so nodes, connections
   * and the map can look it up.
   */
  public void addStyleSheet (Hashtable props) {
    boolean set = false;
    ObjectId ssid = new ObjectId ((String)props.get("_id"));
    StyleSheet newSS = new StyleSheet (ssid);
    // NLK defaults
    GraphicalConcept.addDefaultStyles (newSS);
    GraphicalConceptMap.addDefaultStyles (newSS);
    GraphicalConnection.addDefaultStyles (newSS);
    GraphicalLinkingPhrase.addDefaultStyles (newSS);
    GraphicalResourceGroup.addDefaultStyles (newSS);
    GraphicalResourceLink.addDefaultStyles (newSS);
    // Map definitions
    Enumeration e = props.keys();
    while (e.hasMoreElements()) {
      String key = (String) e.nextElement();
      String value = (String) props.get (key);
      // The key's suffix decides the value type before the value is looked at. For example,
      // "border-color" becomes an ExtColor, and a key ending in "bitmap" is Base64-decoded into an
      // ExtIcon.
      if (key.endsWith("bitmap")) {
        byte[] ba = Base64.decode (value);
        newSS.put (key, new ExtIcon (ba));
        set = true;
      } else if (key.endsWith("color")) {
        newSS.put (key, new ExtColor (value));
        set = true;
      } else if (value.equals("false") | value.equals("true")) {
        newSS.put (key, new Boolean(value));
        set = true;
      } else {
        // Try the value as a (possibly hexadecimal) integer, otherwise
        // keep it as a string.
        try {
          // Integer.decode accepts decimal, "0x"/"#" hex and leading-zero octal. For example, "12"
          // gives 12, "0x1F" gives 31, and "abc" throws, so it is stored as the string "abc".
          Integer val = Integer.decode (value);
          if (val != null) {
            newSS.put (key, val);
          } else {
            System.out.println ("Error processing key " + key);
          }
        }
        catch (NumberFormatException nfe) {
          newSS.put (key, value);
          set = true;
        }
      } 
    }  
    _idToStyleSheet.put (ssid.toString(), newSS);
  }

  /**
   * The order below is required. Style sheets must exist before nodes refer to them, nodes before
   * connections, and all nodes before queued parent events are resolved.
   */
  public CMapComponent makeCMapComponent () {
    final String sid = getMapSID();
    final String pid = getMapPID();
    CMapComponent cmapComp = RefactorMod.getRefactorMod().newMap (
      _title, new ObjectId (sid), new ObjectId (pid), 
      new MIMEType ("x-cmap", "x-storable"), false
    );
    Enumeration e = _styleSheets.elements();
    while (e.hasMoreElements()) {
      Hashtable props = (Hashtable)e.nextElement();
      addStyleSheet (props);
    }
    StyleSheet styleSheet = (StyleSheet) _idToStyleSheet.get (_mapSS);
    if (!(styleSheet == null)) {
      cmapComp.getGraphicalConceptMapRef().setStyleSheet (styleSheet);
    }
    final CMapComponent cmc = cmapComp;
    e = _concepts.elements();
    while (e.hasMoreElements()) {
      EntityIdentifier concept = (EntityIdentifier) e.nextElement();
      addConcept (concept, cmc);
    }
    e = _phrases.elements();
    while (e.hasMoreElements()) {
      EntityIdentifier concept = (EntityIdentifier)e.nextElement();
      addLinkingPhrase (concept, cmc);
    } 
    e = _connections.elements();
    while (e.hasMoreElements()) {
      Object connection = e.nextElement();
      if (connection instanceof Triple) {
        Triple triple = (Triple) connection;
        ObjectId boo1 = new ObjectId (triple._head);
        ObjectId boo2 = new ObjectId (triple._tail);
        // A triple with a link is drawn as two connections through the linking phrase. For head H,
        // link L and tail T this gives H→L and L→T. An empty link joins H→T directly.
        if (!triple._link.equals ("")) {
          ObjectId boo3 = new ObjectId (triple._link);
          addConnection (boo1, boo3, cmc);   
          addConnection (boo3, boo2, cmc);      
        } else {
          addConnection (boo1, boo2, cmc);
        }
      } else {
        // Anything that is not a Triple is cast to Pair, and the pair's optional ssid supplies
        // both the style sheet and the extra properties.
        Pair pair = (Pair)connection;
        addConnection (new ObjectId(pair._head), new ObjectId(pair._tail), cmc, (pair._ssid == null) ? null : new ObjectId(pair._ssid));
      }   
    }
    // Every node is registered by now, so each queued child event gets its big node from the
    // stored "parentid". An id that is still unknown leaves _geBigNode null when the event is
    // posted.
    e = _events.elements();
    while (e.hasMoreElements()) {
      try {
        CMapEvt evt = (CMapEvt) e.nextElement();
        if (evt instanceof CMapAddNodeToBigNodeEvt) {
          ObjectId parentid = new ObjectId ((String) evt.getTrans("parentid"));
          CMapAddNodeToBigNodeEvt ev2 = (CMapAddNodeToBigNodeEvt) evt;
          ev2._geBigNode = (GraphicalNode) _idToEntity.get (parentid.toString());
          getCore().postModuleEvt (ev2);
        } else {
          getCore().postModuleEvt (evt);
        }
      } catch (EvtHandlersFailedXcp ehfe) {
          ehfe.printStackTrace();
      } catch (InvalidParameterXcp ipe) { 
        ipe.printStackTrace(); 
      }
    }
    // Each resource thread starts and is not joined, so resources may be added after this method
    // returns and after the autolayout request.
    e = _conceptResources.elements();
    while (e.hasMoreElements()) {
      final EntityIdentifier ei = (EntityIdentifier)e.nextElement();
      // Add each resource on its own thread
      Thread r = new Thread () {
        public void run () {
          addNodeResource (ei, cmc);
        }
      };
      r.start();
    }
    e = _phraseResources.elements();
    while (e.hasMoreElements()) {
      final EntityIdentifier ei = (EntityIdentifier)e.nextElement();
      // Add each resource on its own thread
      Thread r = new Thread () {
        public void run () {
          addNodeResource (ei, cmc);
        }
      };
      r.start();
    }
    if (_runAutoLayout) {
      AutolayoutReqEvt auto = new AutolayoutReqEvt (getModule(), cmc.getGraphicalConceptMapRef());
      try { getCore().postModuleEvt (auto); } 
      catch (Exception ex) { ex.printStackTrace(); }
    }
    return cmapComp;
  }

  /**
   * Each string is decoded only if isPropertyXML accepts it. A decoded table is attached to the
   * entity named by its "_id". Otherwise it is kept in _idToProperty, where addConnection can find
   * it by style sheet id.
   */
  public void expandProperties () {
    for (int i = 0; i < _properties.size(); i++) {
      String propString = (String) _properties.elementAt (i);
      if (!isPropertyXML (propString)) continue;
      ByteArrayInputStream bais = new ByteArrayInputStream (propString.getBytes (StandardCharsets.UTF_8));
      XMLDecoder dec = new XMLDecoder (bais);
      // The decoded root object is cast to Hashtable, so XML whose root is some other object
      // throws ClassCastException.
      Hashtable propTable = (Hashtable) dec.readObject();
      String id = (String) propTable.get ("_id");
      EntityIdentifier ei = (EntityIdentifier) _idToEntity.get (id);
      if (ei == null) {
        _idToProperty.put (id, propTable);
      } else {
        ei.setProperties (propTable);
      }
    }
  }

  /**
   * True when the XML holds only what CXLExporter writes for an entity's properties: a table of
   * plain values and model objects. The decoder would otherwise make any class and call any method.
   */
  private static boolean isPropertyXML (String xml) {
    try {
      SAXParserFactory.newInstance().newSAXParser().parse (new InputSource (new StringReader (xml)), new DefaultHandler () {
        public void startElement (String uri, String localName, String qName, Attributes atts) throws SAXException {
          // String.matches must match the whole name, so "object" passes and "objects" is
          // rejected; throwing stops the parse at the first element not allowed.
          if (!qName.matches ("java|object|void|array|null|string|int|long|short|byte|char|boolean|float|double"))
            throw new SAXException ("element " + qName + " not allowed");
          // The class attribute of the root "java" element is not checked. Any other element's
          // class must be one of the listed java.lang or java.util types, or a class directly in
          // nlk.base. For example, nlk.base.ObjectId passes, while java.io.File or a class in a
          // subpackage of nlk.base is rejected.
          String className = qName.equals ("java") ? null : atts.getValue ("class");
          if (className != null && !className.matches ("java\\.lang\\.(String|Integer|Long|Short|Byte|Character|Boolean|Float|Double)"
              + "|java\\.util\\.(Hashtable|Vector|HashMap|ArrayList|Date)|nlk\\.base\\.\\w+"))
            throw new SAXException ("class " + className + " not allowed");
          // Only element-adding calls are accepted: "put" passes, and any other method name fails
          // the check.
          String method = atts.getValue ("method");
          if (method != null && !method.matches ("put|add|addElement"))
            throw new SAXException ("method " + method + " not allowed");
        }
      });
      // Reached only when the whole document parses with every element accepted. Malformed XML and
      // any rejected element both end in the catch below, which returns false.
      return true;
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }
  }

  /**
   * Returns at once with no result. A starter thread hands doMakeCmap to
   * SwingUtilities.invokeLater, so the map is built later on the Swing event thread, one step
   * after the starter thread runs.
   */
  public void makeConceptMap () {
    final Runnable doMakeCmap = new Runnable () {
      public void run () {
        
        CMapComponent cmapComp = RefactorMod.getRefactorMod().newMap (
          _title, new ObjectId (getMapSID()), new ObjectId (getMapPID()));
        
        // Properties are decoded before any node or connection is built, so the tables in
        // _idToProperty are ready when addConnection looks them up.
        expandProperties();
        
        Enumeration e = _styleSheets.elements();
        while (e.hasMoreElements()) {
          Hashtable props = (Hashtable) e.nextElement();
          addStyleSheet (props);

        }
        StyleSheet styleSheet = (StyleSheet) _idToStyleSheet.get (_mapSS);
        if (!(styleSheet == null)) {
          cmapComp.getGraphicalConceptMapRef().setStyleSheet (styleSheet);
        }
        e = _concepts.elements();
        while (e.hasMoreElements()) {
          EntityIdentifier concept = (EntityIdentifier) e.nextElement();
          addConcept (concept, cmapComp);
        }
        e = _phrases.elements();
        while (e.hasMoreElements()) {
          EntityIdentifier concept = (EntityIdentifier)e.nextElement();
          addLinkingPhrase (concept, cmapComp);
        }
        // Connections are built the same way as in makeCMapComponent. A triple with a link becomes
        // head→link and link→tail, and a pair passes its optional ssid.
        e = _connections.elements();
        while (e.hasMoreElements()) {
          Object connection = e.nextElement();
          if (connection instanceof Triple) {
            Triple trip = (Triple) connection;
            ObjectId boo1 = new ObjectId (trip._head);
            ObjectId boo3 = new ObjectId (trip._tail);
            if (!trip._link.equals ("")) {
              ObjectId boo2 = new ObjectId (trip._link);
              addConnection (boo1, boo2, cmapComp);
              addConnection (boo2, boo3, cmapComp);
            } else {
              addConnection (boo1, boo3, cmapComp);
            }
          } else {
            Pair pair = (Pair) connection;
            addConnection (new ObjectId(pair._head), new ObjectId(pair._tail), cmapComp, (pair._ssid == null) ? null : new ObjectId(pair._ssid));
          }
        }
        // Queued events are resolved and posted after the connections, as in makeCMapComponent.
        e = _events.elements();
        while (e.hasMoreElements()) {
          try {
            CMapEvt evt = (CMapEvt) e.nextElement();
            if (evt instanceof CMapAddNodeToBigNodeEvt) {
              ObjectId parentid = new ObjectId ((String) evt.getTrans("parentid"));
              CMapAddNodeToBigNodeEvt ev2 = (CMapAddNodeToBigNodeEvt) evt;
              ev2._geBigNode = (GraphicalNode) _idToEntity.get (parentid.toString());
              getCore().postModuleEvt (ev2);
            } else {
              getCore().postModuleEvt (evt);
            }
          } catch (EvtHandlersFailedXcp ehfe) {
            ehfe.printStackTrace();
          } catch (InvalidParameterXcp ipe) {
            ipe.printStackTrace();
          }
        }
        // Resource threads started here run beside the rest of the Swing task and are not waited
        // for.
        e = _conceptResources.elements();
        while (e.hasMoreElements()) {
          final EntityIdentifier ei = (EntityIdentifier)e.nextElement();
          // Add each resource on its own thread
          Thread r2 = new Thread () {
            public void run () {
              addNodeResource (ei, cmapComp);
            }
          };
          r2.start();
        }
        e = _phraseResources.elements();
        while (e.hasMoreElements()) {
          final EntityIdentifier ei = (EntityIdentifier)e.nextElement();
          // Add each resource on its own thread
          Thread r4 = new Thread () {
            public void run () {
              addNodeResource (ei, cmapComp);
            }
          };
          r4.start();
        }

        if (_runAutoLayout) {
          AutolayoutReqEvt auto = new AutolayoutReqEvt (getModule(), cmapComp.getGraphicalConceptMapRef());
          try { getCore().postModuleEvt (auto); } 
          catch (Exception ex) { ex.printStackTrace(); }
        }
      }
    };
    Runnable r3 = new Runnable () {
      public void run () {
        SwingUtilities.invokeLater (doMakeCmap);
      }
    };
    // The starter thread does nothing except queue doMakeCmap on the Swing event thread.
    Thread s = new Thread (r3, "Start Make Cmap");
    s.start();
  }
}
