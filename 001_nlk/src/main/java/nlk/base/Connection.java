/*
 * Represents a directed link between two distinct nodes, which can be marked as running both ways
 * and can be bound to the map that holds it. The nodes, the map and the direction flag are
 * transient fields mirrored into the inherited key table. updateHashtable writes them. readFields,
 * reached through Entity's updateTransients and ConvertIDsToRefs, reads them back after the
 * superclass has read its own.
 */
package nlk.base;

import nlk.exception.EssentialFieldMissingXcp;
import nlk.exception.IncompatibleVersionXcp;
import nlk.exception.InvalidParameterXcp;

/**
 * A directed line from one node to another. It does not enter itself in the nodes' connection
 * lists: whoever adds it to a map does (see ConceptMap.makeConsistent).
 */
public class Connection extends Entity
{
    protected transient Node _firstNode;

    protected transient Node _secondNode;

    protected transient ConceptMap _conceptMap;

    protected transient boolean _bidirectional;

    private static final String FIRST_NODE_KEY = "_firstNode";
    private static final String SECOND_NODE_KEY = "_secondNode";
    private static final String CONCEPT_MAP_KEY = "_conceptMap";
    private static final String BIDIRECTIONAL_KEY = "_bidirectional";

    /**
     * The four keys are the two nodes, the map and the flag; Entity adds its own key to this
     * count.
     */
    private static final int TRANSIENT_VARIABLE_COUNT = 4;

    private static final long serialVersionUID = -5805813779592418658L;

    public Connection(Node first, Node second) throws InvalidParameterXcp
    {
        super(TRANSIENT_VARIABLE_COUNT);
        if (null == first || null == second)
            throw new InvalidParameterXcp("a connection needs two nodes");
        // Compares references, so two distinct node objects with equal labels are accepted.
        if (first == second)
            throw new InvalidParameterXcp("a connection needs two different nodes");
        _firstNode = first;
        _secondNode = second;
    }

    public Node getFirstNodeRef()
    {
        return _firstNode;
    }

    public Node getSecondNodeRef()
    {
        return _secondNode;
    }

    public boolean isBidirectional()
    {
        return _bidirectional;
    }

    public void setBidirectional(boolean bidirectional)
    {
        _bidirectional = bidirectional;
        setModified();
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

    protected void readFields() throws IncompatibleVersionXcp, EssentialFieldMissingXcp
    {
        super.readFields();
        try {
            _firstNode = (Node) get(FIRST_NODE_KEY);
            _secondNode = (Node) get(SECOND_NODE_KEY);
            _conceptMap = (ConceptMap) get(CONCEPT_MAP_KEY);
            // An absent key yields false rather than an error, so a table without the flag reads
            // as a one-way connection.
            _bidirectional = Boolean.TRUE.equals(get(BIDIRECTIONAL_KEY));
        } catch (ClassCastException e) {
            throw new IncompatibleVersionXcp();
        }
        // Both nodes are required after reading; the map is optional, matching updateHashtable,
        // which removes its key when the map is null.
        if (null == _firstNode)
            throw new EssentialFieldMissingXcp(FIRST_NODE_KEY);
        if (null == _secondNode)
            throw new EssentialFieldMissingXcp(SECOND_NODE_KEY);
    }

    public void updateHashtable()
    {
        super.updateHashtable();
        put(FIRST_NODE_KEY, _firstNode);
        put(SECOND_NODE_KEY, _secondNode);
        if (null != _conceptMap)
            put(CONCEPT_MAP_KEY, _conceptMap);
        else
            remove(CONCEPT_MAP_KEY);
        // The flag is always written, so a later read sees an explicit value.
        put(BIDIRECTIONAL_KEY, Boolean.valueOf(_bidirectional));
    }

    public String prettyPrint()
    {
        // Both nodes are set here, since the constructor and readFields require them; the output
        // looks like Connection:<id>:A -> B.
        return "Connection:" + getId() + ":" + _firstNode.getLabel() + " -> " + _secondNode.getLabel() + "\n";
    }
}
