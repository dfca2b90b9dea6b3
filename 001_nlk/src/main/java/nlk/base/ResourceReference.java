package nlk.base;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import nlk.exception.InvalidParameterXcp;

/**
 * A reference to a resource, identified by its own "key": serverId:projectId:resourceId.
 * Alternatively, an absolute and a relative URL can be specified.
 */
public class ResourceReference
implements Serializable
{
    /**
     * Serialized references depend on this value, so changing it breaks reading existing streams.
     */
    private static final long serialVersionUID = 8382119449631571708L;

    // The server id
    protected ObjectId
    _serverId;

    // The project (folder) id
    protected ObjectId
    _projectId;

    // The resource id
    protected ObjectId
    _resourceId;

    // Indicates whether this reference is an absolute reference or not
    protected boolean _isAbsoluteRef;

    // The absolute address of the resource
    protected URL     _absoluteURL;

    // The relative address of the resource
    protected URL     _relativeURL;
	
    /** The prefix used for a server id in the (string) output of ResourceReference. */
    protected static final String SERVER_ID = "serverId=";

    /** The prefix used for a project/folder id in the (string) output of ResourceReference. */
    protected static final String PROJECT_ID = "projectId=";

    /** The prefix used for a resource id in the (string) output of ResourceReference. */
    protected static final String RESOURCE_ID = "resourceId=";

    /** The prefix used for the absolute ref flag in the (string) output of ResourceReference. */
    protected static final String IS_ABSOLUTE_REF = "isAbsoluteRef=";

    /** The prefix used for an absolute URL in the (string) output of ResourceReference. */
    protected static final String ABSOLUTE_URL = "absoluteURL=";

    /** The prefix used for a relative URL in the (string) output of ResourceReference. */
    protected static final String RELATIVE_URL = "relativeURL=";

    /**
     * Builds an id-only reference. Both URLs stay null and _isAbsoluteRef stays false.
     */
    public ResourceReference(ObjectId serverId,
                             ObjectId projectId,
                             ObjectId resourceId)
    {
        // Sanity checks
        if(serverId==null) throw new NullPointerException("serverId");
        if(projectId==null) throw new NullPointerException("projectId");
        if(resourceId==null) throw new NullPointerException("resourceId");

        _serverId=serverId;
        _projectId=projectId;
        _resourceId=resourceId;
    }
    
    /**
     * Creates a new ResourceReference from an XML string. 
     * In this case, the server, project and resource ids are
     * delivered in an XML string.
     * @param xml the XML string
     * @return the new ResourceReference, or null if xml is null
     */
    public static ResourceReference fromXML (String xml)
    {
        // A null input yields null rather than an exception.
        if (xml == null) return null;
                
        // Parse the values, extract the ID's and craft a new reference
        String serverId = getValueOfKey ("server.id", xml);
        String folderId = getValueOfKey ("folder.id", xml);
        String resourceId = getValueOfKey ("resource.id", xml);

        // The "folder.id" element supplies the project id, mirroring toXML.
        return new ResourceReference (new ObjectId (serverId), new ObjectId (folderId), 
            new ObjectId (resourceId));
    }
    
    /**
     * Gets the start tag for an XML key.
     * @param key
     * @return the start tag as a String
     */
    public static String startTag (String key)
    {
        // The key is inserted unescaped, e.g. "server.id" gives "<server.id>".
        return new StringBuffer().append ("<").append (key).append (">").toString();    
    }
    
    /**
     * Gets the end tag for an XML key.
     * @param key
     * @return the end tag as a String
     */
    public static String endTag (String key)
    {
        return new StringBuffer().append ("</").append (key).append (">").toString();
    }

    /**
     * Gets the value for a key in an XML string and returns it as a String.
     * @param key
     * @param xml
     * @return the value as a String, or null if the key is not found
     */
    public static String getValueOfKey (String key, String xml)
    {
        String value = null;
        int startIndex = -1;
        int endIndex = -1;

        // Get the start tag string for the key
        String startTag = startTag (key);
        
        // Determine the start tag index
        startIndex = xml.indexOf (startTag (key));

        // Only the first start tag counts. The end tag is searched from there, so a closing tag
        // earlier in the text is not matched. Example: key "a" in "<a>7</a>" gives start 0 and end
        // 4; start moves to 3, yielding "7".
        if (startIndex >= 0) 
        {
            // The start tag has been found so look for the end tag
            endIndex = xml.indexOf (endTag (key), startIndex);

            // Calculate the substring indices, then extract the substring
            startIndex = startIndex + startTag.length();

            // The text between the tags is returned untrimmed and not unescaped.
            value = xml.substring (startIndex, endIndex);
        }
        
        return value;
    }
    
    /**
     * Converts the ResourceReference to XML (as a String).
     * @return the ResourceReference as an XML (as a String)
     */
    public String toXML()
    {
        // Convert to XML
        StringBuffer buff = new StringBuffer ();
        
        // Assemble the XML
        buff.append (startTag ("resource.reference"))
        .append ("\n");
        // Only the three ids are written, with no escaping; the URLs and the absolute flag are not
        // part of the XML.
        buff.append (startTag ("server.id"))
        .append (_serverId.toString ())
        .append (endTag ("server.id"))
        .append ("\n");
        buff.append (startTag ("folder.id"))
        .append (_projectId.toString ())
        .append (endTag ("folder.id"))
        .append ("\n");
        buff.append (startTag ("resource.id"))
        .append (_resourceId.toString ())
        .append (endTag ("resource.id"))
        .append ("\n");
        buff.append (endTag ("resource.reference"));
        
        return buff.toString ();
    }
    
    /**
     * Builds a URL-only reference. All three ids stay null, so toString writes their values empty.
     */
    public ResourceReference(URL absoluteURL,
                             URL relativeURL)
    {
        // Sanity checks
        if(absoluteURL==null) throw new NullPointerException("absoluteURL");
        if(relativeURL==null) throw new NullPointerException("relativeURL");
        
        _absoluteURL=absoluteURL;
        _relativeURL=relativeURL;
    }
    
    // Constructs from all parameters a known value...
    public ResourceReference(ObjectId serverId,
                             ObjectId projectId,
                             ObjectId resourceId,
                             URL      absoluteURL,
                             URL      relativeURL)
    {
        // Sanity checks
        if(serverId==null) throw new NullPointerException("serverId");
        if(projectId==null) throw new NullPointerException("projectId");
        if(resourceId==null) throw new NullPointerException("resourceId");
        if(absoluteURL==null) throw new NullPointerException("absoluteURL");
        if(relativeURL==null) throw new NullPointerException("relativeURL");
        
        // _isAbsoluteRef is not assigned by this constructor and stays false.
        _serverId=serverId;
        _projectId=projectId;
        _resourceId=resourceId;
        _absoluteURL=absoluteURL;
        _relativeURL=relativeURL;
    }
    
    /**
     * Initialize ResourceReference from String representation as obtained by the method
     * toString()
     * @param serializedResourceReferenceString a String representation obtained by calling toString()
     * @exception               NullPointerException if the parameter is null
     * @exception               InvalidParameterXcp if the String serialization is invalid
     */
    public ResourceReference(String serializedResourceReferenceString)
    throws InvalidParameterXcp
    {
        // We dissect a String like "serverId=...;projectId=...;resourceId=...;isAbsoluteRef=true;absoluteURL=...;relativeURL=..."
        StringTokenizer st = new StringTokenizer(serializedResourceReferenceString, ";");
        // Fields are read in the fixed order toString writes them. Each token's prefix is skipped
        // by its length, not compared, and an empty value becomes a null field.
        try{
            String serverId = st.nextToken().substring(SERVER_ID.length());
            if(serverId.length() > 0) _serverId = new ObjectId(serverId);
            else                      _serverId = null;
            String projectFolderName = st.nextToken().substring(PROJECT_ID.length());
            if(projectFolderName.length() > 0) _projectId = new ObjectId(projectFolderName);
            else                      _projectId = null;
            String resourceId = st.nextToken().substring(RESOURCE_ID.length());
            if(resourceId.length() > 0) _resourceId = new ObjectId(resourceId);
            else                      _resourceId = null;
            String isAbsoluteRefAsString = st.nextToken().substring(IS_ABSOLUTE_REF.length());
            // The flag must read "true" or "false" (case ignored); anything else is rejected.
            if(isAbsoluteRefAsString.equalsIgnoreCase("true")) _isAbsoluteRef=true;
            else if(isAbsoluteRefAsString.equalsIgnoreCase("false")) _isAbsoluteRef=false;
            else throw new InvalidParameterXcp();
            // The rest holds both URLs, which may themselves contain ';', so it is split at the
            // last relative URL prefix instead of by the tokenizer.
            String rest = st.nextToken("");
            int relativeStart = rest.lastIndexOf(";" + RELATIVE_URL);
            String absoluteURLAsString = rest.substring(1 + ABSOLUTE_URL.length(), relativeStart);
            if(absoluteURLAsString.length() > 0) _absoluteURL = new URL(absoluteURLAsString);
            else                      _absoluteURL = null;
            String relativeURLAsString = rest.substring(relativeStart + 1 + RELATIVE_URL.length());
            if(relativeURLAsString.length() > 0) _relativeURL = new URL(relativeURLAsString);
            else                      _relativeURL = null;
        }catch(NoSuchElementException e){
            throw new InvalidParameterXcp();
        }catch(MalformedURLException e){
            throw new InvalidParameterXcp();
        }catch(IndexOutOfBoundsException e){
            throw new InvalidParameterXcp();
        }
        
    }
    
    public ObjectId getServerId()
    {
        return _serverId;
    }
    
    public ObjectId getProjectId()
    {
        return _projectId;
    }
    
    public ObjectId getResourceId()
    {
        return _resourceId;
    }
    
    public URL getAbsoluteURL(){
        return _absoluteURL;
    }

    public URL getRelativeURL(){
        return _relativeURL;
    }

    /**
     * Output for an id-only reference looks like
     * "serverId=S;projectId=P;resourceId=R;isAbsoluteRef=false;absoluteURL=;relativeURL=". Null
     * fields write an empty value, which the String constructor reads back as null.
     */
    public String toString()
    {
        // 80 is only the starting capacity; the buffer grows if the ids or URLs are longer.
        StringBuffer buffer = new StringBuffer(80); // allocate some reasonable space
        
        buffer.append(SERVER_ID);
        if(_serverId!=null) buffer.append(_serverId.toString());
        
        buffer.append(";");
        
        buffer.append(PROJECT_ID);
        if(_projectId!=null) buffer.append(_projectId.toString());
        
        buffer.append(";");
        
        buffer.append(RESOURCE_ID);
        if(_resourceId!=null) buffer.append(_resourceId.toString());
        
        buffer.append(";");
        
        buffer.append(IS_ABSOLUTE_REF);
        buffer.append(_isAbsoluteRef);
        
        buffer.append(";");
        
        buffer.append(ABSOLUTE_URL);
        if(_absoluteURL!=null) buffer.append(_absoluteURL.toExternalForm());
        
        buffer.append(";");
        
        buffer.append(RELATIVE_URL);
        if(_relativeURL!=null) buffer.append(_relativeURL.toExternalForm());
        
        return buffer.toString();
    }
}
