/*
 * Groups the links to resources of one kind (its group key) that hang on a node. Links are only
 * ever added, through addResourceLinkRef, and their list is put into the table when the group is
 * made; updateHashtable writes the group key and the node, dropping the node's key when there is
 * none. readFields restores all three and needs only the link list.
 */
package nlk.base;

import java.util.Enumeration;

import nlk.exception.EssentialFieldMissingXcp;
import nlk.exception.IncompatibleVersionXcp;

/**
 * The resources of one kind (images, text, web pages, ...) attached to a node, as links.
 */
public class ResourceGroup extends Entity
{
    /** The kind, a key such as the resource group keys of the icon mapper. */
    protected transient String _groupKey;

    protected transient ExtVector _resourceLinks;

    protected transient Node _node;

    private static final String GROUP_KEY_KEY = "_groupKey";
    private static final String RESOURCE_LINKS_KEY = "_resourceLinks";
    private static final String NODE_KEY = "_node";

    private static final int TRANSIENT_VARIABLE_COUNT = 3;

    private static final long serialVersionUID = -1298350725366601837L;

    public ResourceGroup(String groupKey)
    {
        super(TRANSIENT_VARIABLE_COUNT);
        if (null == groupKey)
            throw new NullPointerException("groupKey");
        // A group without a kind is refused at once, rather than being written later as a null
        // group key.
        _groupKey = groupKey;
        _resourceLinks = new ExtVector(3);
        put(RESOURCE_LINKS_KEY, _resourceLinks);
    }

    public String getGroupKey()
    {
        return _groupKey;
    }

    public void addResourceLinkRef(ResourceLink link)
    {
        if (null == link)
            throw new NullPointerException("link");
        _resourceLinks.addElement(link);
        setModified();
    }

    public Enumeration getResourceLinkRefs()
    {
        return _resourceLinks.elements();
    }

    public Node getNodeRef()
    {
        return _node;
    }

    /**
     * Null is accepted and clears the node; updateHashtable then removes its key.
     */
    public void setNodeRef(Node node)
    {
        _node = node;
        setModified();
    }

    protected void readFields() throws IncompatibleVersionXcp, EssentialFieldMissingXcp
    {
        super.readFields();
        try {
            _groupKey = (String) get(GROUP_KEY_KEY);
            _resourceLinks = (ExtVector) get(RESOURCE_LINKS_KEY);
            _node = (Node) get(NODE_KEY);
        } catch (ClassCastException e) {
            throw new IncompatibleVersionXcp();
        }
        // The group key and node may come back null, but a group with no link list cannot be used,
        // so its absence stops the read.
        if (null == _resourceLinks)
            throw new EssentialFieldMissingXcp(RESOURCE_LINKS_KEY);
    }

    public void updateHashtable()
    {
        super.updateHashtable();
        // The link list is not written here; it goes into the table only in the constructor.
        put(GROUP_KEY_KEY, _groupKey);
        if (null != _node)
            put(NODE_KEY, _node);
        else
            remove(NODE_KEY);
    }
}
