/*
 * Reads a CXL document into a CXLCMap by driving a Commons Digester whose object stack holds only
 * the new map. readCXL pushes the map, registers the element-path rules through addRules and then
 * parses. Each rule turns an element's body text or attributes into the arguments of one CXLCMap
 * add or set method, which is called when that element ends. Because rules fire in document order,
 * lists whose methods look up entries added earlier depend on those entries having been read
 * first. Read and parse errors are printed and then rethrown to the caller.
 */
package nlk.xml;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.digester.Digester;
import org.xml.sax.SAXException;

/**
 * Import a CXL File into a CXLCMap.
 * Uses Commons Digester to generate the CXLCMap Object
 */
public class CXLImporter
{
  /**
   * Reads a CXL document into a CXLCMap.
   *
   * @param fis  The CXL input
   *
   * @return     The map read
   * @throws IOException   when the input cannot be read
   * @throws SAXException  when the input is not a whole CXL document
   */
  public static CXLCMap readCXL(InputStream fis) throws IOException, SAXException
  {
    // A new Digester is built on every call, so rules and stack state are never shared between
    // reads.
    Digester digester = new Digester();

    // If the parser rejects a feature, the message is printed and parsing goes ahead with the
    // parser's default entity handling.
    try
    {
      // keep the parser from resolving external entities
      digester.setFeature("http://xml.org/sax/features/external-general-entities", false);
      digester.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    }
    catch (ParserConfigurationException e)
    {
      System.out.println("Error configuring parser:" + e.getMessage());
    }
    catch (SAXException e)
    {
      System.out.println("Error configuring parser:" + e.getMessage());
    }

    // The map is the only object pushed and no rule creates objects, so every call-method rule
    // below invokes its method on this map, and the same map is returned after the parse.
    CXLCMap model = new CXLCMap();
    digester.push(model);
    // Rules have to be registered before parse is called, since Digester matches each element
    // against the rules present when the element is read.
    addRules(digester);

    try
    {
      // Errors are printed and thrown on, so that a map read only in part is never returned.
      digester.parse(fis);
    }
    catch (IOException e)
    {
      System.out.println("Error reading input file:" + e.getMessage());
      throw e;
    }
    catch (SAXException ex)
    {
      System.out.println("Error parsing input file:" + ex.getMessage());
      throw ex;
    }

    return model;
  }


  /**
   * Adds the parsing rules for CXL elements to the digester.
   *
   * @param digester  The digester to configure
   */
  private static void addRules(Digester digester)
  {
    //attributes of cmap
    digester.addSetProperties("cmap");
    // A parameter count of zero passes the element's body text as the single argument; the dc: and
    // meta: prefixes are part of the patterns, so they must appear exactly as written.
    digester.addCallMethod("cmap/meta/dc:title", "setMapTitle", 0);
    digester.addCallMethod("cmap/meta/dc:description", "setMapDescription", 0);
    digester.addCallMethod("cmap/meta/dc:creator", "setMapCreator", 0);
    digester.addCallMethod("cmap/meta/dc:date", "setMapDate", 0);
    digester.addCallMethod("cmap/meta/header", "setMapHeader", 0);
    digester.addCallMethod("cmap/meta/footer", "setMapFooter", 0);
    // Each keyword element appends one entry, so keywords keep document order and duplicates are
    // kept.
    digester.addCallMethod("cmap/meta/meta:keywords/meta:keyword", "addMapKeyword", 0);
    // The SID, PID and RID set here are copied into each concept and phrase created afterwards, so
    // these elements must come before the concept and phrase lists for those entities to carry
    // them.
    digester.addCallMethod("cmap/content/map-sid", "setMapSID", 0);
    digester.addCallMethod("cmap/content/map-pid", "setMapPID", 0);
    digester.addCallMethod("cmap/content/map-rid", "setMapRID", 0);
    digester.addCallMethod("cmap/content/map-stylesheet", "setMapSS", 0);

    // A missing attribute arrives as null: without an id the label serves as the id, and
    // is-nested-node and expanded count only when exactly "true".
    digester.addCallMethod("cmap/content/concept-list/concept", "addConcept", 5);
    digester.addCallParam("cmap/content/concept-list/concept", 0, "label");
    digester.addCallParam("cmap/content/concept-list/concept", 1, "id");
    digester.addCallParam("cmap/content/concept-list/concept", 2, "is-nested-node");
    digester.addCallParam("cmap/content/concept-list/concept", 3, "expanded");
    digester.addCallParam("cmap/content/concept-list/concept", 4, "parent");

    // addConceptLocalStyle calls addLocalStyle on the lookup result with no null check, so the
    // concept with this id must already have been added by an earlier concept element.
    digester.addCallMethod("cmap/content/concept-local-styles-list/local-style", "addConceptLocalStyle", 2);
    digester.addCallParam("cmap/content/concept-local-styles-list/local-style", 0, "id");
    digester.addCallParam("cmap/content/concept-local-styles-list/local-style", 1, "specs");

    digester.addCallMethod("cmap/content/linking-phrase-local-styles-list/local-style", "addLinkingPhraseLocalStyle", 2);
    digester.addCallParam("cmap/content/linking-phrase-local-styles-list/local-style", 0, "id");
    digester.addCallParam("cmap/content/linking-phrase-local-styles-list/local-style", 1, "specs");

    digester.addCallMethod("cmap/content/linking-phrase-list/linking-phrase", "addPhrase", 3);
    digester.addCallParam("cmap/content/linking-phrase-list/linking-phrase", 0, "label");
    digester.addCallParam("cmap/content/linking-phrase-list/linking-phrase", 1, "id");
    digester.addCallParam("cmap/content/linking-phrase-list/linking-phrase", 2, "parent");

    // Each con element becomes a Pair of its from and to ids; the id attribute is held as the
    // pair's ssid until a connection appearance overwrites it.
    digester.addCallMethod("cmap/content/relation-list/con", "addConnection", 3);
    digester.addCallParam("cmap/content/relation-list/con", 0, "from");
    digester.addCallParam("cmap/content/relation-list/con", 1, "to");
    digester.addCallParam("cmap/content/relation-list/con", 2, "id");

    // Resources go into their own list rather than being attached to the concept with the same id.
    digester.addCallMethod("cmap/content/concept-resource-list/concept-resource", "addConceptResource", 8);
    digester.addCallParam("cmap/content/concept-resource-list/concept-resource", 0, "id");
    digester.addCallParam("cmap/content/concept-resource-list/concept-resource", 1, "meaningful-label");
    digester.addCallParam("cmap/content/concept-resource-list/concept-resource", 2, "resource-name");
    digester.addCallParam("cmap/content/concept-resource-list/concept-resource", 3, "resource-desc");
    digester.addCallParam("cmap/content/concept-resource-list/concept-resource", 4, "resource-mimetype");
    digester.addCallParam("cmap/content/concept-resource-list/concept-resource", 5, "resource-sid");
    digester.addCallParam("cmap/content/concept-resource-list/concept-resource", 6, "resource-pid");
    digester.addCallParam("cmap/content/concept-resource-list/concept-resource", 7, "resource-rid");
    
    digester.addCallMethod("cmap/content/linking-phrase-resource-list/linking-phrase-resource", "addlinkingPhraseResource", 8);
    digester.addCallParam("cmap/content/linking-phrase-resource-list/linking-phrase-resource", 0, "id");
    digester.addCallParam("cmap/content/linking-phrase-resource-list/linking-phrase-resource", 1, "meaningful-label");
    digester.addCallParam("cmap/content/linking-phrase-resource-list/linking-phrase-resource", 2, "resource-name");
    digester.addCallParam("cmap/content/linking-phrase-resource-list/linking-phrase-resource", 3, "resource-desc");
    digester.addCallParam("cmap/content/linking-phrase-resource-list/linking-phrase-resource", 4, "resource-mimetype");
    digester.addCallParam("cmap/content/linking-phrase-resource-list/linking-phrase-resource", 5, "resource-sid");
    digester.addCallParam("cmap/content/linking-phrase-resource-list/linking-phrase-resource", 6, "resource-pid");
    digester.addCallParam("cmap/content/linking-phrase-resource-list/linking-phrase-resource", 7, "resource-rid");


    // x, y, xs and ys pass through Integer.parseInt, so each must be present and numeric; an
    // exception raised by the called method comes out of parse as a SAXException. An appearance
    // for an unknown id adds a concept with an empty label.
    digester.addCallMethod("cmap/content/concept-appearance-list/concept-appearance", "addConceptAppearance", 6);
    digester.addCallParam("cmap/content/concept-appearance-list/concept-appearance", 0, "id");
    digester.addCallParam("cmap/content/concept-appearance-list/concept-appearance", 1, "x");
    digester.addCallParam("cmap/content/concept-appearance-list/concept-appearance", 2, "y");
    digester.addCallParam("cmap/content/concept-appearance-list/concept-appearance", 3, "xs");
    digester.addCallParam("cmap/content/concept-appearance-list/concept-appearance", 4, "ys");
    digester.addCallParam("cmap/content/concept-appearance-list/concept-appearance", 5, "stylesheet");


    digester.addCallMethod("cmap/content/linking-phrase-appearance-list/linking-phrase-appearance", "addlinkingPhraseAppearance", 6);
    digester.addCallParam("cmap/content/linking-phrase-appearance-list/linking-phrase-appearance", 0, "id");
    digester.addCallParam("cmap/content/linking-phrase-appearance-list/linking-phrase-appearance", 1, "x");
    digester.addCallParam("cmap/content/linking-phrase-appearance-list/linking-phrase-appearance", 2, "y");
    digester.addCallParam("cmap/content/linking-phrase-appearance-list/linking-phrase-appearance", 3, "xs");
    digester.addCallParam("cmap/content/linking-phrase-appearance-list/linking-phrase-appearance", 4, "ys");
    digester.addCallParam("cmap/content/linking-phrase-appearance-list/linking-phrase-appearance", 5, "stylesheet");


    // Connections are matched by first-node and second-node against the from and to ids already
    // stored, so the relation list must come earlier; the id attribute is only printed.
    digester.addCallMethod("cmap/content/connection-appearance-list/connection-appearance", "addConnectionAppearance", 4);
    digester.addCallParam("cmap/content/connection-appearance-list/connection-appearance", 0, "id");
    digester.addCallParam("cmap/content/connection-appearance-list/connection-appearance", 1, "first-node");
    digester.addCallParam("cmap/content/connection-appearance-list/connection-appearance", 2, "second-node");
    digester.addCallParam("cmap/content/connection-appearance-list/connection-appearance", 3, "stylesheet");

    // The specs are split on "=" and spaces into name/value pairs, e.g. "font=Arial size=12" gives
    // a table with font mapped to Arial and size to 12; each stylesheet element adds one new
    // table.
    digester.addCallMethod("cmap/content/stylesheet-list/stylesheet", "addStyleSheet", 1);
    digester.addCallParam("cmap/content/stylesheet-list/stylesheet", 0, "specs");

    digester.addCallMethod("cmap/content/property-list/property", "addProperty", 1);
    digester.addCallParam("cmap/content/property-list/property", 0, "xml");

    // This rule fires when content closes, after the rules of all its children have run, and
    // passes the content element's own body text.
    digester.addCallMethod("cmap/content", "addExtraXML", 1);
    digester.addCallParam("cmap/content", 0);
  }
}
