/*
 * Holds one proposition as its ordered path of connections, checked in the constructor to be
 * unbroken, and derives everything else from that path. getNodes turns the n connections into n+1
 * nodes, and equals, hashCode and toString all work on those nodes. Equality uses node identity,
 * and hashCode does the same, so two propositions made from one map's connections match even when
 * built apart. The connections and the owning map travel in the entity's table: readFields
 * restores both, and updateHashtable writes the map, or drops its key when there is none.
 */
package nlk.base;

import java.util.Enumeration;
import java.util.Vector;

import nlk.exception.EssentialFieldMissingXcp;
import nlk.exception.IncompatibleVersionXcp;
import nlk.exception.InvalidParameterXcp;

/**
 * A path of connections from a concept through linking phrases to a concept, such as
 * "water - is - liquid". Two propositions are equal when their connections join the same nodes in
 * the same order.
 */
public class Proposition extends Entity
{
    protected transient ExtVector _connections;

    protected transient ConceptMap _conceptMap;

    private static final String CONNECTIONS_KEY = "_connections";
    private static final String CONCEPT_MAP_KEY = "_conceptMap";

    /**
     * Matches the two table-backed fields declared here, the connections and the map.
     */
    private static final int TRANSIENT_VARIABLE_COUNT = 2;

    private static final long serialVersionUID = 8748271593316032861L;

    /**
     * @param connections the path, in order: each connection starts where the one before ends
     */
    public Proposition(Vector connections) throws InvalidParameterXcp
    {
        super(TRANSIENT_VARIABLE_COUNT);
        if (null == connections || connections.isEmpty())
            throw new InvalidParameterXcp("Proposition is empty");
        // Links are compared by reference: for water-is and is-liquid, the first connection's
        // second node must be the very object that starts the second, or the constructor throws
        // and names the index of the later connection.
        for (int i = 1; i < connections.size(); i++)
            if (((Connection) connections.elementAt(i - 1)).getSecondNodeRef()
                    != ((Connection) connections.elementAt(i)).getFirstNodeRef())
                throw new InvalidParameterXcp("Proposition path is broken at connection " + i);
        _connections = new ExtVector(connections);
        put(CONNECTIONS_KEY, _connections);
    }

    /** The connections in path order. */
    public Enumeration getConnectionRefs()
    {
        return _connections.elements();
    }

    /** The nodes of the path: concept, linking phrase(s), concept. */
    public Node[] getNodes()
    {
        // Each connection adds its end node after the first one's start node, so two connections
        // give three nodes: water, is, liquid.
        Node[] nodes = new Node[_connections.size() + 1];
        nodes[0] = ((Connection) _connections.elementAt(0)).getFirstNodeRef();
        for (int i = 0; i < _connections.size(); i++)
            nodes[i + 1] = ((Connection) _connections.elementAt(i)).getSecondNodeRef();
        return nodes;
    }

    public ConceptMap getConceptMapRef()
    {
        return _conceptMap;
    }

    public void setConceptMapRef(ConceptMap map)
    {
        if (null == map)
            throw new NullPointerException("conceptMap");
        _conceptMap = map;
        setModified();
    }

    public boolean equals(Object o)
    {
        if (!(o instanceof Proposition))
            return false;
        Node[] mine = getNodes();
        Node[] others = ((Proposition) o).getNodes();
        // Paths of different lengths can never match, so the loop below is only reached when both
        // have the same number of nodes.
        if (mine.length != others.length)
            return false;
        for (int i = 0; i < mine.length; i++)
            if (mine[i] != others[i])
                return false;
        return true;
    }

    public int hashCode()
    {
        int hash = 0;
        Node[] nodes = getNodes();
        // Folds in each node's identity hash in path order: for nodes a, b, c this gives (id(a)*31
        // + id(b))*31 + id(c). Because it uses identity, it agrees with equals.
        for (int i = 0; i < nodes.length; i++)
            hash = hash * 31 + System.identityHashCode(nodes[i]);
        return hash;
    }

    protected void readFields() throws IncompatibleVersionXcp, EssentialFieldMissingXcp
    {
        super.readFields();
        try {
            _connections = (ExtVector) get(CONNECTIONS_KEY);
            _conceptMap = (ConceptMap) get(CONCEPT_MAP_KEY);
        } catch (ClassCastException e) {
            throw new IncompatibleVersionXcp();
        }
        // Only the connections are required; a proposition read without a map keeps a null map.
        if (null == _connections)
            throw new EssentialFieldMissingXcp(CONNECTIONS_KEY);
    }

    public void updateHashtable()
    {
        super.updateHashtable();
        // Removing the key keeps a cleared map from being read back from the table.
        if (null != _conceptMap)
            put(CONCEPT_MAP_KEY, _conceptMap);
        else
            remove(CONCEPT_MAP_KEY);
    }

    /** The labels of the nodes, joined by " | ". */
    public String toString()
    {
        StringBuffer s = new StringBuffer();
        Node[] nodes = getNodes();
        for (int i = 0; i < nodes.length; i++)
            s.append(i > 0 ? " | " : "").append(nodes[i].getLabel());
        return s.toString();
    }

    public String prettyPrint()
    {
        return "Proposition:" + getId() + ":" + toString() + "\n";
    }
}
