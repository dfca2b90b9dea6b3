/*
 * Keeps one in-memory DOM of profile.xml per working directory, holding account names and
 * passwords per server id. getXmlProfileHelper caches helpers by the absolute file, so all callers
 * for the same directory share one document. The constructor loads the file, or starts an empty
 * profile root when there is none. getPrincipals reads a server's accounts without creating
 * anything, while addPrincipal creates the server element if needed, adds or updates the account
 * and writes the whole document back to the file. Both instance methods are synchronized on the
 * helper, so reads and writes of the shared document do not interleave.
 */
package nlk.acl.xml;

import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import nlk.base.ObjectId;
import nlk.base.ProjectAclInfo;

/**
 * The accounts a user gave for each place, kept in the file profile.xml of the client's working
 * directory:
 * <pre>
 * &lt;profile&gt;
 *   &lt;server id="..."&gt;&lt;account name="alice" password="secret"/&gt;&lt;/server&gt;
 * &lt;/profile&gt;
 * </pre>
 * Requests to a place carry its accounts, and the anonymous account last.
 */
public class XmlProfileHelper
{
    public static final String PROFILE_FILE_NAME = "profile.xml";

    /**
     * The cache is keyed by the absolute File and guarded by the class lock of
     * getXmlProfileHelper.
     */
    private static final Hashtable _helpers = new Hashtable();

    private final File _file;
    private final Document _doc;

    /** The helper of the client whose working directory this is (null: the current directory). */
    public static synchronized XmlProfileHelper getXmlProfileHelper(String workingDirectory)
    {
        // The path is made absolute so that a relative working directory and the same path
        // resolved against user.dir give one cache key.
        File file = new File(workingDirectory == null ? System.getProperty("user.dir") : workingDirectory, PROFILE_FILE_NAME).getAbsoluteFile();
        XmlProfileHelper helper = (XmlProfileHelper) _helpers.get(file);
        if (helper == null)
        {
            helper = new XmlProfileHelper(file);
            _helpers.put(file, helper);
        }
        return helper;
    }

    private XmlProfileHelper(File file)
    {
        _file = file;
        Document doc = null;
        try {
            // A missing file, or one that fails to parse (the error is only printed), leaves doc
            // null and falls through to a new empty profile.
            if (file.isFile()) doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (doc == null)
        {
            try {
                doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            } catch (Exception e) {
                // Without a document builder there is no document to hold accounts, so
                // construction fails.
                throw new IllegalStateException(e);
            }
            // The root element must exist, because getServer calls getDocumentElement without a
            // null check.
            doc.appendChild(doc.createElement("profile"));
        }
        _doc = doc;
    }

    /**
     * The accounts for the place, as [name, password] Vectors, followed by guest/guest.
     */
    public synchronized Vector getPrincipals(ObjectId serverId)
    {
        Vector result = new Vector();
        Element server = getServer(serverId, false);
        // A server with no element yields no accounts, only the trailing guest pair.
        NodeList accounts = server == null ? null : server.getElementsByTagName("account");
        for (int i = 0; accounts != null && i < accounts.getLength(); i++)
        {
            Element account = (Element) accounts.item(i);
            result.addElement(pair(account.getAttribute("name"), account.getAttribute("password")));
        }
        // The guest pair is appended even when the place has no stored accounts, so the result is
        // never empty.
        result.addElement(pair(ProjectAclInfo.GUEST, ProjectAclInfo.GUEST));
        return result;
    }

    /** Records an account for the place, replacing the password of one with that name, and saves. */
    public synchronized void addPrincipal(ObjectId serverId, String name, String password)
    {
        Element server = getServer(serverId, true);
        NodeList accounts = server.getElementsByTagName("account");
        Element account = null;
        // Names match case-insensitively. Adding "ADMIN" after "admin" updates the existing
        // element, which then takes the new spelling from setAttribute below.
        for (int i = 0; account == null && i < accounts.getLength(); i++)
        {
            if (((Element) accounts.item(i)).getAttribute("name").equalsIgnoreCase(name)) account = (Element) accounts.item(i);
        }
        if (account == null)
        {
            account = _doc.createElement("account");
            server.appendChild(account);
        }
        account.setAttribute("name", name);
        account.setAttribute("password", password);
        try {
            // The whole document is rewritten on every add. A write failure is only printed, which
            // leaves the change in memory but not on disk.
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.INDENT, "yes");
            t.transform(new DOMSource(_doc), new StreamResult(_file));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Element getServer(ObjectId serverId, boolean create)
    {
        NodeList servers = _doc.getDocumentElement().getElementsByTagName("server");
        for (int i = 0; i < servers.getLength(); i++)
        {
            // Server ids are compared by ObjectId.toString, the same form written into the id
            // attribute below.
            if (((Element) servers.item(i)).getAttribute("id").equals(serverId.toString())) return (Element) servers.item(i);
        }
        if (!create) return null;
        Element server = _doc.createElement("server");
        server.setAttribute("id", serverId.toString());
        _doc.getDocumentElement().appendChild(server);
        return server;
    }

    private static Vector pair(String name, String password)
    {
        Vector v = new Vector();
        v.addElement(name);
        v.addElement(password);
        return v;
    }
}
