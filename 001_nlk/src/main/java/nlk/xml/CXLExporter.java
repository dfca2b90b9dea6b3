/*
 * Builds an XML text for one concept map by sending SAX events through an XMLSerializer into a
 * StringWriter, which getEncodedMap returns as a string. doEncode first snapshots the map's
 * concepts, linking phrases and connections into fields, then writes these sections in order: the
 * components header, meta (keywords and document data), then content. Content holds the node and
 * relation lists, the selection, resources, appearances, local styles, style sheets and per-object
 * properties. Properties are gathered as a side effect while the node and relation lists are
 * written and are emitted later, so those lists must come first. The remaining helpers clean
 * labels and build RDF annotation strings from an annotation reader.
 */
package nlk.xml;

import java.beans.XMLEncoder;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import nlk.annotate.AnnotateEntity;
import nlk.annotate.AnnotateGraphicalEntity;
import nlk.annotate.AnnotateMod;
import nlk.annotate.Annotations;
import nlk.base.BaseStorableObject;
import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.Connection;
import nlk.base.DrawingContext;
import nlk.base.ExtIcon;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalConnection;
import nlk.base.GraphicalLinkingPhrase;
import nlk.base.GraphicalNode;
import nlk.base.GraphicalResourceGroup;
import nlk.base.GraphicalResourceLink;
import nlk.base.LinkingPhrase;
import nlk.base.LocalStyleInfo;
import nlk.base.MIMEType;
import nlk.base.Node;
import nlk.base.ObjectId;
import nlk.base.ResourceGroup;
import nlk.base.ResourceInfo;
import nlk.base.ResourceLink;
import nlk.base.ResourceReader;
import nlk.base.ResourceReference;
import nlk.base.StyleSheet;
import nlk.util.CMapComponent;

import org.apache.soap.encoding.soapenc.Base64;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class CXLExporter
{

	/**
	 * Snapshots filled by doEncode through getConcepts and getConnections. Once set, those getters
	 * return them unchanged, so a second encode on the same instance reuses the first snapshot.
	 */
	private Concept _concepts[] = null;
	private Connection _connections[] = null;
	private LinkingPhrase _lphrases[] = null;
	private Vector _styleSheets = null;
	/**
	 * One XMLEncoder string per exported object, appended in this order: each concept, then each
	 * linking phrase, then each connection. It is reset at the start of every doEncode.
	 */
	private Vector _properties = null;
	private ConceptMap _cmap = null;
	/**
	 * Present only with the component constructor; it supplies the drawing context and the current
	 * selection, and without it both are skipped.
	 */
	private CMapComponent _cmc = null;

	/**
	 * Holds the default styles of every graphical type; processStyleSheet leaves out any key whose
	 * value equals the value here.
	 */
	StyleSheet _defaultStyleSheet = new StyleSheet();

	// Creates an exporter for the given concept map
	public CXLExporter(ConceptMap cmap)
	{
		this();
		if (cmap == null)
		{
			throw new NullPointerException("cmap");
		}

		_cmap = cmap;
	}

	/**
	 * The map is reached through the component's graphical map, so the export covers the map
	 * behind the view being shown.
	 */
	public CXLExporter(CMapComponent cmc)
	{
		this();
		if (cmc == null)
		{
			throw new NullPointerException("cmc");
		}
		_cmc = cmc;
		_cmap = _cmc.getGraphicalConceptMapRef().getConceptMapRef();
	}

	/**
	 * Only fills the default style sheet; both other constructors call this first, so the defaults
	 * exist before any sheet is compared.
	 */
	public CXLExporter()
	{
		_defaultStyleSheet.setName("Default");
		GraphicalConcept.addDefaultStyles(_defaultStyleSheet);
		GraphicalConceptMap.addDefaultStyles(_defaultStyleSheet);
		GraphicalConnection.addDefaultStyles(_defaultStyleSheet);
		GraphicalLinkingPhrase.addDefaultStyles(_defaultStyleSheet);
		GraphicalResourceGroup.addDefaultStyles(_defaultStyleSheet);
		GraphicalResourceLink.addDefaultStyles(_defaultStyleSheet);
	}

	/**
	 * Any exception thrown during encoding is printed and turned into null. This differs from
	 * doEncode's own results: "Error" when the content handler can't be created, and "" on SAX or
	 * IO errors.
	 */
	public String getEncodedMap()
	{
	   try {
		   return this.doEncode();
	   }
	   catch (Exception e) {
		   System.out.println("XmlMapEncoder :: A problem ocurred  while trying to encode: ");
		   e.printStackTrace();
		   return null;
	   }
	}

	/**
	 * Runs in the fixed order of the output document; the arrays and _properties set at the top
	 * are shared with the helper methods called below.
	 */
	private String doEncode()
	{
		_concepts = getConcepts();
		_connections = getConnections();
		_lphrases = this.getLinkingPhrases();
		_properties = new Vector();

		// The map id becomes map-rid; the server and project ids come from cached resource info,
		// so they reflect what that info currently holds.
		String mapLabel = _cmap.getId().toString();
		String mapDescription = _cmap.getResourceInfoRef().getResourceName();
		String mapSrvId = _cmap.getResourceInfoRef().getCachedServerId().toString();
		String mapPrjId = _cmap.getResourceInfoRef().getCachedProjectId().toString();
		String mapStyleId = "";

		// With no component there is no drawing context, so coordinates and sizes are written from
		// whatever graphical data the views already hold.
		DrawingContext dc = (_cmc != null) ? _cmc.getDrawingContext() : null;
		ResourceInfo ri = _cmap.getResourceInfoRef();
		Vector keywords = ri.getKeywords();
		String description = ri.getResourceDescription();
		String creator = ri.getResourceOwner();

		Enumeration e = _cmap.getGraphicalRepRefs();
		GraphicalConceptMap gcm = null;
		// When a component supplies a drawing context, graphical data is computed for every map
		// view here, before any coordinates or sizes are read below. The style ids are joined with
		// a trailing space: two views with sheets a and
		// b give "a b ", and no sheets give "".
		while (e.hasMoreElements()) {
			gcm = (GraphicalConceptMap) e.nextElement();
			if (dc != null)
				gcm.computeGraphicalData(dc);
			if (gcm.getStyleSheet() != null) 
				mapStyleId = mapStyleId + gcm.getStyleSheet().getId().toString() + " ";
		}		
		
		// Indented output, one space per level, UTF-8 declared in the XML prolog.
		OutputFormat outputFormat = new OutputFormat("XML", "UTF-8", true);
		outputFormat.setIndent(1);
		outputFormat.setIndenting(true);

		StringWriter sw = new StringWriter();
		XMLSerializer serializer = new XMLSerializer(sw, outputFormat);
		ContentHandler ch = null;

		try
		{
			// If the serializer can't act as a content handler, nothing can be written, so the
			// writer is closed and "Error" returned instead of XML.
			ch = serializer.asContentHandler();
		}
		catch (IOException ex)
		{
			System.out.println("Error creating content handler");
			ex.printStackTrace();
			try
			{
				sw.close();
			}
			catch (IOException ie)
			{
				ie.printStackTrace();
			}
			return "Error";
		}

		try
		{
			AttributesImpl atts = new AttributesImpl();

			ch.startDocument();
			ch.startElement("", "", "cmap", atts);
			// writeComponents leaves its component attributes in atts, so the clear that follows
			// is needed before meta opens or meta would carry them.
			writeComponents(ch, atts);
			atts.clear();
			ch.startElement("", "", "meta", atts);
			writeOneElement(ch, atts, "meta:generator", "CmapTools 4.02.1");
			// writeKeywords clears atts itself, so the following dc elements start with no
			// attributes.
			writeServices(ch, atts);
			writeKeywords(ch, atts, keywords); 
			atts.clear();

			// writeOneElement drops null values, so an owner or description that is null leaves
			// its element out, while an empty string still writes an empty element.
			writeOneElement(ch, atts, "dc:initial-creator", creator);
			writeOneElement(ch, atts, "dc:creator", creator);
			writeOneElement(ch, atts, "dc:date", new Date().toString());
			writeOneElement(ch, atts, "dc:version", "1.0");
			writeOneElement(ch, atts, "dc:title", mapDescription);
			writeOneElement(ch, atts, "dc:description", description);
			writeOneElement(ch, atts, "header", _cmap.getHeaderText());
			writeOneElement(ch, atts, "footer", _cmap.getFooterText());
			
			ch.endElement("","","meta");
			atts.clear();

			ch.startElement("", "", "content", atts);
			writeOneElement(ch, atts, "map-sid", mapSrvId);
			writeOneElement(ch, atts, "map-pid", mapPrjId);
			writeOneElement(ch, atts, "map-rid", mapLabel);
			writeOneElement(ch, atts, "map-stylesheet", mapStyleId);

			// Each concept is passed through extractProperties before its element is written, so
			// _properties grows in concept order here.
			ch.startElement("", "", "concept-list", atts);
			if (_concepts != null)
			{
				for (int i = 0; i < _concepts.length; i++)
				{
					extractProperties(_concepts[i]);
					atts.clear();
					String c = _concepts[i].getLabel();
					String id = _concepts[i].getId().toString();
					atts.addAttribute("", "", "label", "CDATA", c);
					atts.addAttribute("", "", "id", "ID", id);
					// A nested node is marked expanded when any one of its graphical nodes is
					// expanded; for three views with only the second expanded, expanded="true".
					if (_concepts[i].isBigNode())
					{
						String expansion = "";
						boolean expanded = false;
						e = _concepts[i].getGraphicalRepRefs();
						GraphicalNode gn = null;
						while (e.hasMoreElements())
						{
							gn = (GraphicalNode) e.nextElement();
							if (gn.isExpanded())
								expanded = true;
						}

						atts.addAttribute("", "", "is-nested-node", "CDATA", "true");
						
						atts.addAttribute("", "", "expanded", "CDATA", new Boolean(expanded).toString());      
					}

					// Nodes inside a nested node record that node's id as parent; top-level nodes
					// get no parent attribute.
					if (_concepts[i].getParentBigNodeRef() != null)
					{
						String parentId = _concepts[i].getParentBigNodeRef().getId().toString();
						atts.addAttribute("", "", "parent", "CDATA", parentId);
					}
					ch.startElement("", "", "concept", atts);
					ch.endElement("", "", "concept");
				}
			}
			ch.endElement("", "", "concept-list");
			atts.clear();

			ch.startElement("", "", "linking-phrase-list", atts);
			if (_lphrases != null)
			{
				for (int i = 0; i < _lphrases.length; i++)
				{
					extractProperties(_lphrases[i]);
					atts.clear();		
					String c = _lphrases[i].getLabel();
					String id = _lphrases[i].getId().toString();
					atts.addAttribute("", "", "label", "CDATA", c);
					atts.addAttribute("", "", "id", "ID", id);

					if (_lphrases[i].getParentBigNodeRef() != null)
					{
						String parentId = _lphrases[i].getParentBigNodeRef().getId().toString();
						atts.addAttribute("", "", "parent", "CDATA", parentId);
					}
					ch.startElement("", "", "linking-phrase", atts);
					ch.endElement("", "", "linking-phrase");
				}
			}
			ch.endElement("", "", "linking-phrase-list");
			atts.clear();

			ch.startElement("", "", "relation-list", atts);
			// Relations are written by endpoint ids, so from and to match the id attributes of the
			// concept and linking-phrase elements above.
			for (int i = 0; i < _connections.length; i++)
			{
				extractProperties(_connections[i]);
				atts.clear();
				atts.addAttribute("", "", "from", "CDATA", _connections[i].getFirstNodeRef().getId().toString());
				atts.addAttribute("", "", "to", "CDATA", _connections[i].getSecondNodeRef().getId().toString());
				atts.addAttribute("", "", "id", "CDATA", _connections[i].getId().toString());

				ch.startElement("", "", "con", atts);
				ch.endElement("", "", "con");
			}
			ch.endElement("", "", "relation-list");
			atts.clear();

			ch.startElement("", "", "selected-concept-list", atts);
			// Only selected graphical concepts are listed; selected linking phrases or connections
			// are passed over, and without a component the list stays empty.
			if (_cmc != null)
			{
				Object selectedObject = null;
				Enumeration selectedElements = _cmc.getSelectedGraphicalEntitys();
				Concept concept;
				while (selectedElements.hasMoreElements())
				{
					selectedObject = selectedElements.nextElement();
					if (selectedObject instanceof GraphicalConcept)
					{
						concept = ((GraphicalConcept) selectedObject).getConceptRef();
						atts.clear();
						atts.addAttribute("", "", "label", "CDATA", concept.getLabel());
						atts.addAttribute("", "", "id", "CDATA", concept.getId().toString());
						ch.startElement("", "", "concept", atts);
						ch.endElement("", "", "concept");
					}  
				}
			}
			ch.endElement("", "", "selected-concept-list");
			atts.clear();

			// Each concept may have several resource groups
			ch.startElement("", "", "concept-resource-list", atts);
			// One element per resource link is written, tagged with the owning concept's id;
			// concepts without resource groups add nothing.
			for(int i=0; i< _concepts.length; i++) {
				extractResourceGroup(ch, atts, _concepts[i], "concept-resource");
			}
			ch.endElement("", "", "concept-resource-list");
			atts.clear();

			ch.startElement("", "", "linking-phrase-resource-list", atts);
			for(int i=0; i< _lphrases.length; i++) {
				extractResourceGroup(ch, atts, _lphrases[i], "linking-phrase-resource");
			}
			ch.endElement("", "", "linking-phrase-resource-list");
			atts.clear();

			// One entry per graphical representation, all carrying the concept's id, so a concept
			// shown in two views gives two entries with the same id but each view's own position
			// and size.
			ch.startElement("", "", "concept-appearance-list", atts);
			for(int i=0; i< _concepts.length; i++) {
				Concept c = _concepts[i];
				e = c.getGraphicalRepRefs();
				GraphicalConcept gc = null;
				if (e!= null) 
					while (e.hasMoreElements()) {
						gc = (GraphicalConcept) e.nextElement();
						atts.clear();
						atts.addAttribute("", "", "id", "CDATA", c.getId().toString()); 
						atts.addAttribute("", "", "x", "CDATA", String.valueOf(gc.getX()));
						atts.addAttribute("", "", "y", "CDATA", String.valueOf(gc.getY()));
						atts.addAttribute("", "", "xs", "CDATA", String.valueOf(gc.getInputWidth()));
						atts.addAttribute("", "", "ys", "CDATA", String.valueOf(gc.getInputHeight()));
						// Each representation is expected to have a style sheet; its id links to a
						// stylesheet entry written by processStyleSheet further down.
						atts.addAttribute("", "", "stylesheet", "CDATA", gc.getStyleSheet().getId().toString());
						ch.startElement("", "", "concept-appearance", atts);
						ch.endElement("", "", "concept-appearance");
					}
			}
			ch.endElement("", "", "concept-appearance-list");
			atts.clear();

			ch.startElement("", "", "linking-phrase-appearance-list", atts);
			for(int i=0; i< _lphrases.length; i++) {
				LinkingPhrase l = _lphrases[i];
				e = l.getGraphicalRepRefs();
				GraphicalLinkingPhrase glp = null;
				if (e!= null) 
					while (e.hasMoreElements()) {
						glp = (GraphicalLinkingPhrase) e.nextElement();
						atts.clear();
						atts.addAttribute("", "", "id", "CDATA", l.getId().toString()); 
						atts.addAttribute("", "", "x", "CDATA", String.valueOf(glp.getX()));
						atts.addAttribute("", "", "y", "CDATA", String.valueOf(glp.getY()));
						atts.addAttribute("", "", "xs", "CDATA", String.valueOf(glp.getInputWidth()));
						atts.addAttribute("", "", "ys", "CDATA", String.valueOf(glp.getInputHeight()));
						atts.addAttribute("", "", "stylesheet", "CDATA", glp.getStyleSheet().getId().toString());
						ch.startElement("", "", "linking-phrase-appearance", atts);
						ch.endElement("", "", "linking-phrase-appearance");
					}
			} 
			ch.endElement("", "", "linking-phrase-appearence-list");
			atts.clear();

			// Local styles are stored as their string form under specs, one element per style per
			// representation, again keyed by the owning concept's id.
			ch.startElement("", "", "concept-local-styles-list", atts);
			for(int i=0; i< _concepts.length; i++) {
				Concept c = _concepts[i];
				e = c.getGraphicalRepRefs();
				if (e!= null) 
					while (e.hasMoreElements()) {
						GraphicalConcept gc = (GraphicalConcept) e.nextElement();
						Enumeration ee = gc.getLocalStyles(); 
						while (ee.hasMoreElements()) {
							LocalStyleInfo local_style = (LocalStyleInfo) ee.nextElement();
							atts.clear();
							atts.addAttribute("", "", "id", "CDATA", c.getId().toString());
							atts.addAttribute("", "", "specs", "CDATA", local_style.toString());
							ch.startElement("", "", "local-style", atts);
							ch.endElement("", "", "local-style");
						}
					}
			}
			ch.endElement("", "", "concept-local-styles-list");
			atts.clear();

			ch.startElement("", "", "linking-phrase-local-styles-list", atts);
			for(int i=0; i < _lphrases.length; i++) {
				LinkingPhrase l = _lphrases[i];
				e = l.getGraphicalRepRefs();
				if (e!= null) 
					while (e.hasMoreElements()) {
						GraphicalLinkingPhrase glp = (GraphicalLinkingPhrase) e.nextElement();
						Enumeration ee = glp.getLocalStyles(); 
						while (ee.hasMoreElements()) {
							LocalStyleInfo local_style = (LocalStyleInfo) ee.nextElement();
							atts.clear();
							atts.addAttribute("", "", "id", "CDATA", l.getId().toString());
							atts.addAttribute("", "", "specs", "CDATA", local_style.toString());
							ch.startElement("", "", "local-style", atts);
							ch.endElement("", "", "local-style");
						}
					}
			}
			ch.endElement("", "", "linking-phrase-local-styles-list");
			atts.clear();

		    // Unlike the concept and linking-phrase lists, each entry here takes the graphical
		    // connection's own id, with the logical endpoints given separately.
		    ch.startElement("", "", "connection-appearance-list", atts);
		    for(int i=0; i< _connections.length; i++){
				Connection ac = _connections[i];
				e = ac.getGraphicalRepRefs();
				GraphicalConnection gc = null;
				if (e!= null) 
					while (e.hasMoreElements()) {
						gc = (GraphicalConnection) e.nextElement();
						atts.clear();
						atts.addAttribute("", "", "id", "CDATA", gc.getId().toString()); 
					    atts.addAttribute("", "", "first-node", "CDATA", ac.getFirstNodeRef().getId().toString());
					    atts.addAttribute("", "", "second-node", "CDATA", ac.getSecondNodeRef().getId().toString());
					    atts.addAttribute("", "", "stylesheet", "CDATA", gc.getStyleSheet().getId().toString());
					    ch.startElement("", "", "connection-appearance", atts);
					    ch.endElement("", "", "connection-aappearance");
					}
		    }    
		    ch.endElement("", "", "connection-appearance-list");

			// Style sheets come from the map views and every graphical representation, with
			// duplicates by id removed, so each sheet appears at most once.
			Vector ss = getStyleSheets();
			if (ss != null) {
				atts.clear();
				ch.startElement("", "", "stylesheet-list", atts);
				Enumeration ee = ss.elements();
				while(ee.hasMoreElements())
					processStyleSheet(ch, atts, (StyleSheet)ee.nextElement());
				ch.endElement("", "", "stylesheet-list");
			}
			// The property list is left out when nothing was collected, which happens only when
			// the map has no concepts, linking phrases or connections.
			if (!_properties.isEmpty()) {
				atts.clear();
				ch.startElement("", "", "property-list", atts);
				for(int i=0; i<_properties.size(); i++) {
					String lph = (String) _properties.elementAt(i);
					atts.clear();
					atts.addAttribute("", "", "xml", "CDATA", lph);
					ch.startElement("", "", "property", atts);
					ch.endElement("", "", "property");
				}
				ch.endElement("", "", "property-list");
			}
			ch.endElement("", "", "content");

			ch.endElement("", "", "cmap");
			ch.endDocument();

			// The text is read only after endDocument so the serializer has flushed the whole
			// document into the writer.
			String cmapQuestForm = sw.toString();
			sw.close();

			return (cmapQuestForm);
		}
		catch (SAXException sax)
		{
			sax.printStackTrace();
		}
		catch (IOException ie)
		{
			ie.printStackTrace();
		}

		return ("");
	}

	/**
	 * Characters cleanLabel turns into spaces.
	 */
	public static final String INVALID_CHARS = "<>.,:";
	/**
	 * The index order matters: cleanLabel maps position 0 to "*r*", 1 to "*t*" and 2 to "*n*", so
	 * reordering this string would swap the substitutions.
	 */
	public static final String SPACING_CHARS = "\r\t\n";

	/**
	 * Writes one keyword element per entry inside a single keywords element; an empty vector still
	 * writes the empty wrapper.
	 */
	private void writeKeywords(ContentHandler ch, AttributesImpl atts, Vector keys)
			throws SAXException {
		int i;
		atts.clear();
		ch.startElement("", "", "meta:keywords", atts);
		for(i=0; i<keys.size(); i++)
			writeOneElement(ch, atts, "meta:keyword", (String) keys.elementAt(i));
		ch.endElement("", "", "meta:keywords");
	}

	/**
	 * Writes two fixed service entries, edit and view; atts is cleared between them so the second
	 * doesn't also carry the first's attributes.
	 */
	private void writeServices(ContentHandler ch, AttributesImpl atts)
			throws SAXException {
		atts.clear();
		ch.startElement("", "", "services", atts);

		atts.addAttribute("", "", "name", "CDATA", "edit");
		atts.addAttribute("", "", "location", "CDATA", "CMapTools v3.8.10");
		ch.startElement("", "", "service", atts);
		ch.endElement("", "", "service");	

		atts.clear();
		atts.addAttribute("", "", "name", "CDATA", "view");
		atts.addAttribute("", "", "location", "CDATA", "CMapTools v3.8.10");
		ch.startElement("", "", "service", atts);
		ch.endElement("", "", "service");	

		ch.endElement("", "", "services");
	}

	/**
	 * Leaves the component's three attributes in atts on return, so callers clear it before reuse.
	 */
	private void writeComponents(ContentHandler ch, AttributesImpl atts)
			throws SAXException {
		atts.clear();
		ch.startElement("", "", "components", atts);
		atts.addAttribute("", "dc", "title", "CDATA", "content");
		atts.addAttribute("", "", "meta", "CDATA", "xpointer");
		atts.addAttribute("", "", "content", "CDATA", "xpointer");
		ch.startElement("", "", "component", atts);
		ch.endElement("", "", "component");
		ch.endElement("", "", "components");
	}

	/**
	 * Copies every key and value of the object into a Hashtable and serializes it with
	 * java.beans.XMLEncoder, so each property entry is a complete XML document stored as a string
	 * attribute. Values the encoder can't handle are reported by it rather than thrown here.
	 */
	private void extractProperties(BaseStorableObject g) {
		Hashtable h = new Hashtable();
		Enumeration e = g.getKeys();
		while (e.hasMoreElements()) {
			String key = (String) e.nextElement();
			h.put(key, g.get(key));
		}
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		XMLEncoder encoder = new XMLEncoder(buf);
		encoder.writeObject(h);
		encoder.close();
		_properties.add(buf.toString(StandardCharsets.UTF_8));
	}
	
	/**
	 * Writes name with value as text content, reusing atts as the element's attributes, so callers
	 * must clear atts first when no attributes are wanted; null values write nothing.
	 */
	private void writeOneElement(ContentHandler ch,  AttributesImpl atts, String name, String value)
			throws SAXException {
		if (value != null){
			ch.startElement("", "", name, atts);
			ch.characters(value.toCharArray(),0, value.length());    
			ch.endElement("", "", name);
		}
	}

	private String extractAttributes(Node node, String node_type)
	{
		String properties = "";
		return properties;
	}

	/**
	 * Writes a stylesheet element only when the sheet has at least one non-default value. For
	 * example, with _id s1, font-size 12 equal to the default and color red against a default of
	 * black, specs becomes " color=red _id=s1". If every value matches the defaults, no element is
	 * written at all, not even the id.
	 */
	private void processStyleSheet(ContentHandler ch, AttributesImpl atts, StyleSheet ss)
			throws SAXException
	{
		StringBuffer cmap_props = new StringBuffer();
		boolean local = false;
		String gen_id = "";
		Enumeration en = ss.getAllKeys();
	    while (en.hasMoreElements()) {
			String key = (String) en.nextElement();
			Object value = ss.get(key); 
			Object defaultValue = _defaultStyleSheet.get(key);
			// The id is kept aside and appended last, so it always ends the specs string instead
			// of sitting among the style values.
			if (key.equals("_id")) {
				gen_id = value.toString();
				continue;
			} 
			if(key.equals("_revisionNumber"))
				continue;
			// Keys missing from the default sheet are always written, since there is nothing to
			// compare them with.
			if (defaultValue != null && value.equals(defaultValue))
				continue;
			// Icons are written as the Base64 form of their bytes so they fit inside a single
			// attribute value.
			if(value instanceof ExtIcon) {
				ExtIcon ic = (ExtIcon) value;
				cmap_props = cmap_props.append(" " + key + "=" + Base64.encode(ic.getBytes()));
			}
			else cmap_props = cmap_props.append(" " + key + "=" + value);
			local = true;
		}
     
	    if (local) {
	      cmap_props = cmap_props.append(" _id=" + gen_id);
	      atts.clear();
	      atts.addAttribute("", "", "specs", "CDATA", cmap_props.toString());
	      ch.startElement("", "", "stylesheet", atts);
	      ch.endElement("", "", "stylesheet");
	    }
	}


	  /**
	   * Walks every resource link in every resource group of the node and writes one element named
	   * node_type per link. That element carries the owner's id, the link's names and MIME type,
	   * and the server, project and resource ids of its reference. It returns at once when the
	   * node has no groups.
	   */
	  private void  extractResourceGroup(ContentHandler ch, AttributesImpl atts,
			  Node node, String node_type) throws SAXException {
		  Enumeration e;
	    
		  String owner = node.getId().toString();
		  if (!node.hasResourceGroups()) return;

		  for(e = node.getResourceGroupRefs(); e.hasMoreElements(); ) {
			  ResourceGroup g = (ResourceGroup)e.nextElement();
			  for(Enumeration ee = g.getResourceLinkRefs(); ee.hasMoreElements(); ) {
					ResourceLink l = (ResourceLink)ee.nextElement();
					
					String resourceName = l.getResourceName();
					String resourceDescr = l.getResourceDescription();
					String uri = l.getCachedResourceName();
					MIMEType mimeType = l.getCachedResourceMIMEType();
					ResourceReference ref = l.getResourceReferenceRef();
					ObjectId sid = ref.getServerId();
					ObjectId pid = ref.getProjectId();
					ObjectId rid = ref.getResourceId();
		    
					atts.clear();
					atts.addAttribute("", "", "id", "CDATA", owner);
					atts.addAttribute("", "", "meaningful-label", "CDATA", resourceName);
					atts.addAttribute("", "", "resource-name", "CDATA", uri);
					atts.addAttribute("", "", "resource-desc", "CDATA", resourceDescr);
					atts.addAttribute("", "", "resource-mimetype", "CDATA", mimeType.toString());
					atts.addAttribute("", "", "resource-sid", "CDATA", sid.toString());
					atts.addAttribute("", "", "resource-pid", "CDATA", pid.toString());
					atts.addAttribute("", "", "resource-rid", "CDATA", rid.toString());

					ch.startElement("", "", node_type, atts);
					ch.endElement("", "", node_type); 
			  }		   
		  }
	  }
  
	  /**
	   * The array is sized by the map's reported concept count and filled in enumeration order;
	   * once _concepts is set, that array is returned instead.
	   */
	  protected Concept[] getConcepts()
	  {
	      if (_concepts != null)
	      {
	          return _concepts;
	      }
	      ConceptMap cmap = _cmap;
	      Concept nodes[] = new Concept[cmap.getNumConcepts()];
	      int counter = 0;
	      for (Enumeration e = cmap.getConceptRefs(); e.hasMoreElements();)
	      {
	          nodes[counter++] = (Concept) e.nextElement();
	      }

	      return nodes;
	  }

	  /**
	   * Two passes over the connection enumeration: the first only counts, the second fills an
	   * array of exactly that size, since no connection count is read from the map.
	   */
	  protected Connection[] getConnections()
	  {
	      if (_connections != null)
	      {
	          return _connections;
	      }
	      ConceptMap cmap = _cmap;
	      int counter = 0;
	      int numConnections = 0;
	      for (Enumeration e = cmap.getConnectionRefs(); e.hasMoreElements();)
	      {
	          e.nextElement();
	          numConnections++;
	      }
	      Connection connections[] = new Connection[numConnections];
	      for (Enumeration e = cmap.getConnectionRefs(); e.hasMoreElements();)
	      {
	          connections[counter++] = (Connection) e.nextElement();
	      }

	      return connections;
	  }

	  /**
	   * Collects sheets in this order: map views, concepts, linking phrases, connections. Any
	   * sheet whose id was already seen is skipped, with ids compared through Vector.contains and
	   * so by equals. For example, with a map sheet S, concepts using S and T and a connection
	   * using T, the result is [S, T]. Map views without a sheet are skipped.
	   */
	  protected Vector getStyleSheets()
	  {
	    if (_styleSheets != null) {
	    	return _styleSheets;
	    }
	    Vector sh = new Vector();  
	    Concept nodes[] = getConcepts();
	    LinkingPhrase lphrases[] = getLinkingPhrases();
	    ConceptMap cmap = _cmap;
	    GraphicalConcept gc = null;
	    GraphicalLinkingPhrase glp = null;
	    Vector gen_ids = new Vector();
	    
	    Enumeration ee = cmap.getGraphicalRepRefs();
	    GraphicalConceptMap gph = null;
	    while (ee.hasMoreElements()) {
	    	gph = (GraphicalConceptMap) ee.nextElement();
	    	if (gph.getStyleSheet() == null)
	    		continue;
	    	if (gen_ids.contains(gph.getStyleSheet().getId())) 
	    		continue;
	    	sh.add(gph.getStyleSheet());
	    	gen_ids.add(gph.getStyleSheet().getId());
	    }

	    for(int i=0; i<nodes.length; i++) {
	    	for(Enumeration e = nodes[i].getGraphicalRepRefs(); e.hasMoreElements();) {
	    		gc =  (GraphicalConcept) e.nextElement();
	    		if (gen_ids.contains(gc.getStyleSheet().getId())) 
	    			continue;
	    		sh.add(gc.getStyleSheet());
	    		gen_ids.add(gc.getStyleSheet().getId());
	    	}
	    }

	    for(int i=0; i<lphrases.length; i++) {
	    	for(Enumeration e = lphrases[i].getGraphicalRepRefs(); e.hasMoreElements();) {
	    		glp =  (GraphicalLinkingPhrase) e.nextElement();
	    		if (gen_ids.contains(glp.getStyleSheet().getId())) 
	    			continue;
	    		sh.add(glp.getStyleSheet());
	    		gen_ids.add(glp.getStyleSheet().getId());
	    	}
	    }

	    for (Enumeration e = cmap.getConnectionRefs(); e.hasMoreElements();) {
	    	Connection connection = (Connection) e.nextElement();
	    	for(Enumeration k = connection.getGraphicalRepRefs(); k.hasMoreElements();){
	    		GraphicalConnection gcon = (GraphicalConnection) k.nextElement();
	    		if (gen_ids.contains(gcon.getStyleSheet().getId())) 
	    			continue; 
	    		sh.add(gcon.getStyleSheet());
	    		gen_ids.add(gcon.getStyleSheet().getId());
	    	}
	    }
	    return sh;
	  }                  

  /**
   * Linear search by equals; returns the index of the first match, or -1 when n is not in the
   * array.
   */
  protected int findNodeIndex(Node n, Node[] all_nodes)
  {
      int num = -1;
      for (int i = 0; i < all_nodes.length; i++)
      {
          if (all_nodes[i].equals(n))
          {
              num = i;
              break;
          }
      }

      return num;
  }

  /**
   * Turns double quotes into single quotes, then INVALID_CHARS into spaces, then CR, tab and LF
   * into *r*, *t* and *n*, and trims last. For example, " x:\n" becomes " x *n*" and then "x *n*";
   * because trimming happens after the substitution, a trailing newline survives as "*n*".
   */
  protected String cleanLabel(String node_label)
  {
      String formatted = node_label.replace('"', '\'');
      for (int i = 0; i < INVALID_CHARS.length(); i++)
      {
          formatted = formatted.replace(INVALID_CHARS.charAt(i), ' ');
      }

      for (int i = 0; i < SPACING_CHARS.length(); i++)
      {
          String sub = "";
          if (i == 0)
              sub = "*r*";
          else if (i == 1)
              sub = "*t*";
          else if (i == 2)
              sub = "*n*";
          formatted = formatted.replaceAll(
                  Character.toString(SPACING_CHARS.charAt(i)), sub);
      }

      return formatted.trim();
  }

  /**
   * Unlike getConcepts and getConnections, this builds a fresh array on every call, sized by the
   * map's reported linking-phrase count.
   */
  protected LinkingPhrase[] getLinkingPhrases()
  {
      ConceptMap cmap = _cmap;
      LinkingPhrase nodes[] = new LinkingPhrase[cmap.getNumLinkingPhrases()];
      int counter = 0;
      for (Enumeration e = cmap.getLinkingPhraseRefs(); e.hasMoreElements();)
      {
          nodes[counter++] = (LinkingPhrase) e.nextElement();
      }

      return nodes;
  }

  /**
   * Finds the annotation reader among the secondary readers under the annotation part name and
   * returns null when there is none. Otherwise it reads the annotations and returns one RDF string
   * per graphical annotation. Any exception while reading or building them is printed and yields
   * null.
   */
  protected String[] getAnnotations (ResourceReader r)
  {
      ResourceReader annReader = (ResourceReader)r.getSecondaryResourceReaders().get(
              AnnotateMod.ANNOTATION_PART_NAME);
      if(annReader == null)                                                                           
          return null;
      
      Annotations anns = null;
      
      try
      {
          String source_sid = _cmap.getResourceInfoRef().getCachedServerId().toString();
          String source_pid = _cmap.getResourceInfoRef().getCachedProjectId().toString();
          String source_rid = _cmap.getResourceInfoRef().getResourceId().toString();
          anns = (Annotations)annReader.readResource();
          
          // The array is sized by the total annotation count, but only graphical annotations are
          // stored, so later entries stay null when some annotations are of another kind.
          String [] resp = new String[anns.getNumAnnotations()];
          int counter = 0;
          
          for(Enumeration e = anns.getAnnotationRefs(); e.hasMoreElements();)
          {
              Object final_annotation_choice = e.nextElement();
              
              if(final_annotation_choice instanceof AnnotateGraphicalEntity)
              {
                AnnotateGraphicalEntity gage = (AnnotateGraphicalEntity)final_annotation_choice;
                AnnotateEntity ae = (AnnotateEntity)gage.getEntityRef();
                
                // Only the first "by:" and "e-mail:" prefixes are removed; for author "by:A" and
                // email "e-mail:b", the creator becomes "b(A)".
                String author = ae.getAuthorText().replaceFirst("by:","");
                String email = ae.getEmailText().replaceFirst("e-mail:","");
                // The annotated resource is the map's server, project and resource ids joined with
                // "+", and both dates are set to the moment of export.
                resp[counter++] = makeAnnotation(email+"("+author+")", new Date(), 
                        new Date(), ae.getAnnotationText(),
                        source_sid + "+" + source_pid + "+" + source_rid,
                        null);
              }
              
          }

          return resp;
      }
      catch (Exception e)
      {
          e.printStackTrace();
          return null;
      }
  }
    
    /**
     * Builds an RDF description typed as an annotation comment, pointing at annotatedResource.
     * Creator, resource and body text go through escapeXml, while the dates are inserted through
     * Date.toString. A context element is added only when context is given, and getAnnotations
     * passes null.
     */
    private String makeAnnotation(String creator, Date created, Date date,
            String annotatedText, String annotatedResource, String context)
    {
        String contextResp = "";
        if(context != null && context != "")
            contextResp = "<a:context>"+context+"</a:context>\n";
        
        String response = "<r:RDF xmlns:r=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\"\n"+
            "xmlns:a=\"http://www.w3.org/2000/10/annotation-ns#\" \n"+
            "xmlns:d=\"http://purl.org/dc/elements/1.1/\">  \n"+
            "<r:Description>\n"+
            "<r:type resource=\"http://www.w3.org/2000/10/annotation-ns#Annotation\"/>\n"+
            "<r:type resource=\"http://www.w3.org/2000/10/annotationType#Comment\"/>\n"+
            "<a:annotates r:resource=\""+escapeXml(annotatedResource)+"\"/>\n"+
            contextResp +
            "<d:creator>"+escapeXml(creator)+"</d:creator>\n"+
            "<a:created>"+created+"</a:created>\n"+
            "<d:date>"+date+"</d:date>\n"+
            "<a:body r:text=\""+escapeXml(annotatedText)+"\"/>\n"+
            "</r:Description>\n"+
            "</r:RDF>\n";
            
            return response;
    }

    /**
     * Replaces the five XML special characters with entities and keeps all other characters; for
     * example a<"b" becomes a&lt;&quot;b&quot;, and null comes back as null.
     */
    private static String escapeXml(String s)
    {
        if (s == null)
            return s;
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            switch (c)
            {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

}
