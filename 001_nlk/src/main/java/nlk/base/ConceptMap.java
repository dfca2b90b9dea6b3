/*
 * Keeps the model of one concept map: tables keyed by ObjectId for concepts, linking phrases,
 * connections, propositions, resource groups, generic entities and transient entities, plus a root
 * concept, header and footer text and a list of predefined linking phrase texts. Each table is
 * created on its first add, and all but the transient one are registered under a string key in the
 * inherited key-value store. updateTransients reads those keys back into the fields and
 * updateHashtable writes the scalar fields out, so key names must match in both. Propositions are
 * also derived from the graph: the first proposition query runs updatePropositionList, which
 * reconciles the stored table with the connection paths found from each concept. makeConsistent
 * re-points graphical reps at their model objects and rebuilds every node's connection lists from
 * the connection table.
 */
package nlk.base;

import java.util.Enumeration;
import java.util.Vector;

import nlk.exception.DuplicateElementXcp;
import nlk.exception.EssentialFieldMissingXcp;
import nlk.exception.IncompatibleVersionXcp;
import nlk.exception.InvalidParameterXcp;
import nlk.exception.ItemNotFoundXcp;
import nlk.exception.VersionMismatchXcp;
import nlk.util.EmptyEnumeration;

/**
 * The fields below are transient, so they are rebuilt from the inherited store by updateTransients
 * rather than read back directly.
 */
public class ConceptMap extends Resource implements Cloneable
{

    /**
     * Both constructors pass TRANSIENT_VARIABLE_COUNT (9) to Resource, and every table starts null
     * until its first add.
     */
    public ConceptMap()
    {
        super(TRANSIENT_VARIABLE_COUNT);
    }

    public ConceptMap(ObjectId id)
    {
        super(id, TRANSIENT_VARIABLE_COUNT);
    }

    /**
     * Checks that neither argument belongs to a different concept map, then hands both to the
     * inherited protectedAddGraphicalRepRef, which is where any DuplicateElementXcp comes from.
     */
    public void addGraphicalRepRef(GraphicalContainer gc, GraphicalEntity ge)
            throws DuplicateElementXcp
    {
        boolean alreadyExists = false;
        ObjectId cmId = getId();
        // gc may be any GraphicalContainer, and it is checked only when it is a
        // GraphicalConceptMap.
        if(gc instanceof GraphicalConceptMap)
        {
            ConceptMap cm = ((GraphicalConceptMap)gc).getConceptMapRef();
            // A graphical map whose reference is still null is accepted, so an unattached rep can
            // be added and attached later.
            if(cm != null && !cmId.equals(cm.getId()))
                throw new IllegalArgumentException("gc represents a concept map other than this one");
        }
        // ge must be null or a GraphicalConceptMap that shows this map or none yet; any other
        // graphical entity type is rejected.
        if(ge instanceof GraphicalConceptMap)
        {
            ConceptMap cm = ((GraphicalConceptMap)ge).getConceptMapRef();
            if(cm != null && !cmId.equals(cm.getId()))
                throw new IllegalArgumentException("ge represents a concept map other than this one");
        } else
        if(ge != null)
            throw new IllegalArgumentException("ge not a GraphicalConceptMap");
        super.protectedAddGraphicalRepRef(gc, ge);
    }

    public void addPredefinedLinkingPhraseText(String plpt)
            throws DuplicateElementXcp
    {
        if(null == plpt)
            throw new NullPointerException("plpt");
        // The list is created and registered with put only once, and later texts go into that same
        // object without another put.
        if(null == _predefinedLinkingPhraseTexts)
        {
            // Capacity 6 matches DEFAULT_PREDEFINED_LINKING_PHRASE_TEXTS_VECTOR_SIZE.
            _predefinedLinkingPhraseTexts = new ExtVector(6);
            put("_predefinedLinkingPhraseTexts", _predefinedLinkingPhraseTexts);
        } else
        if(_predefinedLinkingPhraseTexts.contains(plpt))
            throw new DuplicateElementXcp(plpt);
        _predefinedLinkingPhraseTexts.addElement(plpt);
    }

    public void addPredefinedLinkingPhraseTexts(String plpts[])
            throws DuplicateElementXcp
    {
        if(null == plpts)
            throw new NullPointerException("plpts");
        if(null == _predefinedLinkingPhraseTexts)
        {
            _predefinedLinkingPhraseTexts = new ExtVector(6);
            put("_predefinedLinkingPhraseTexts", _predefinedLinkingPhraseTexts);
        }
        // Every entry is checked before any is added, so a clash leaves the list unchanged: with
        // ["is a"] stored and plpts = ["has", "is a"], the call throws "plpts[1] = is a" and "has"
        // is not added.
        for(int i = 0; i < plpts.length; i++)
            if(_predefinedLinkingPhraseTexts.contains(plpts[i]))
                throw new DuplicateElementXcp((new StringBuffer()).append("plpts[").append(i).append("] = ").append(plpts[i]).toString());

        // This loop runs only after the check above has passed for all entries.
        for(int i = 0; i < plpts.length; i++)
            _predefinedLinkingPhraseTexts.addElement(plpts[i]);

    }

    public Enumeration getPredefinedLinkingPhraseTexts()
    {
        // When no text was ever added, the shared empty enumeration is returned instead of null.
        if(null == _predefinedLinkingPhraseTexts)
            return EmptyEnumeration.ENUMERATION;
        else
            return _predefinedLinkingPhraseTexts.elements();
    }

    public void removePredefinedLinkingPhraseText(String plpt)
            throws ItemNotFoundXcp
    {
        if(null == plpt)
            throw new NullPointerException("plpt");
        // removeElement drops only the first equal entry; a missing list and a false result both
        // give ItemNotFoundXcp.
        if(null == _predefinedLinkingPhraseTexts || !_predefinedLinkingPhraseTexts.removeElement(plpt))
            throw new ItemNotFoundXcp(plpt);
        else
            return;
    }

    /**
     * Looks the id up in each table in a fixed order: concepts, linking phrases, connections,
     * generic entities, transient entities, propositions, resource groups. The first hit is
     * returned, so an id held in two tables resolves to the earlier one.
     */
    public Entity getEntityRef(ObjectId entityId)
            throws ItemNotFoundXcp
    {
        Entity entity = null;
        if(null == entityId)
            throw new NullPointerException("entityId");
        if(null != _concepts)
        {
            entity = (Entity)_concepts.get(entityId);
            if(null != entity)
                return entity;
        }
        if(null != _linkingPhrases)
        {
            entity = (Entity)_linkingPhrases.get(entityId);
            if(null != entity)
                return entity;
        }
        if(null != _connections)
        {
            entity = (Entity)_connections.get(entityId);
            if(null != entity)
                return entity;
        }
        if(null != _genericEntities)
        {
            entity = (Entity)_genericEntities.get(entityId);
            if(null != entity)
                return entity;
        }
        // Transient entities are searched too, even though their table is not part of the
        // persisted store.
        if(null != _transientEntities)
        {
            entity = (Entity)_transientEntities.get(entityId);
            if(null != entity)
                return entity;
        }
        if(null != _propositions)
        {
            entity = (Entity)_propositions.get(entityId);
            if(null != entity)
                return entity;
        }
        if(null != _resourceGroups)
        {
            entity = (Entity)_resourceGroups.get(entityId);
            if(null != entity)
                return entity;
        }
        // Reached only when no table holds the id, including when every table is still null.
        throw new ItemNotFoundXcp(entityId.toString());
    }

    public Concept getRootConceptRef()
    {
        return _rootConcept;
    }

    /**
     * The root must already be in the concept table: getConceptRef throws ItemNotFoundXcp for an
     * unknown id before the field is assigned, so the old root is kept.
     */
    public void setRootConceptRef(ObjectId rootConceptId)
            throws ItemNotFoundXcp
    {
        _rootConcept = getConceptRef(rootConceptId);
        setModified();
    }

    /**
     * Clearing the root leaves the concept itself in the concept table.
     */
    public void clearRootConceptRef()
    {
        _rootConcept = null;
        setModified();
    }

    public String getHeaderText()
    {
        return _headerText;
    }

    public void setHeaderText(String headerText)
    {
        _headerText = headerText;
        setModified();
    }

    public String getFooterText()
    {
        return _footerText;
    }

    public void setFooterText(String footerText)
    {
        _footerText = footerText;
        setModified();
    }

    /**
     * Adds the concept under its own id and then points the concept back at this map, so the two
     * sides stay linked.
     */
    public void addConceptRef(Concept c)
            throws DuplicateElementXcp
    {
        if(null == c)
            throw new NullPointerException("concept");
        if(null == _concepts)
        {
            // Capacity 23 matches DEFAULT_CONCEPTS_HASHTABLE_SIZE; a just-created table is empty,
            // so the duplicate check is skipped on that path.
            _concepts = new ExtHashtable(23);
            put("_concepts", _concepts);
        } else
        if(_concepts.containsKey(c.getId()))
            throw new DuplicateElementXcp(c.toString());
        _concepts.put(c.getId(), c);
        // The back-reference is set only after the put succeeds, so a rejected duplicate leaves
        // the concept's map reference untouched.
        c.setConceptMapRef(this);
    }

    public Concept getConceptRef(ObjectId conceptId)
            throws ItemNotFoundXcp
    {
        Concept concept = null;
        // A null id throws here, whereas containsConceptRef returns false for null.
        if(null == conceptId)
            throw new NullPointerException("conceptId");
        if(null != _concepts)
        {
            concept = (Concept)_concepts.get(conceptId);
            if(null != concept)
                return concept;
        }
        throw new ItemNotFoundXcp(conceptId.toString());
    }

    public Enumeration getConceptRefs()
    {
        if(null == _concepts)
            return EmptyEnumeration.ENUMERATION;
        else
            return _concepts.elements();
    }

    public boolean containsConceptRef(ObjectId conceptId)
    {
        if(conceptId == null)
            return false;
        if(_concepts == null)
            return false;
        else
            return _concepts.containsKey(conceptId);
    }

    /**
     * Null tables count as zero, so callers such as getBigNodeRefs can size vectors without null
     * checks.
     */
    public int getNumConcepts()
    {
        return _concepts != null ? _concepts.size() : 0;
    }

    public int getNumLinkingPhrases()
    {
        return _linkingPhrases != null ? _linkingPhrases.size() : 0;
    }

    public int getNumPropositions()
    {
        return _propositions != null ? _propositions.size() : 0;
    }

    /**
     * Only the table entry is dropped; the concept's map reference, its connections and a root
     * reference to it are left as they are.
     */
    public void removeConcept(ObjectId conceptId)
            throws ItemNotFoundXcp
    {
        if(null == conceptId)
            throw new NullPointerException("conceptId");
        if(null == _concepts || null == _concepts.remove(conceptId))
            throw new ItemNotFoundXcp(conceptId.toString());
        else
            return;
    }

    /**
     * Works like addConceptRef: duplicate check by id, then a back-reference to this map.
     */
    public void addLinkingPhraseRef(LinkingPhrase lp)
            throws DuplicateElementXcp
    {
        if(null == lp)
            throw new NullPointerException("lp");
        if(null == _linkingPhrases)
        {
            // Capacity 23 matches DEFAULT_LINKING_PHRASE_HASHTABLE_SIZE.
            _linkingPhrases = new ExtHashtable(23);
            put("_linkingPhrases", _linkingPhrases);
        } else
        if(_linkingPhrases.containsKey(lp.getId()))
            throw new DuplicateElementXcp(lp.toString());
        _linkingPhrases.put(lp.getId(), lp);
        lp.setConceptMapRef(this);
    }

    public LinkingPhrase getLinkingPhraseRef(ObjectId linkingPhraseId)
            throws ItemNotFoundXcp
    {
        LinkingPhrase lp = null;
        if(null == linkingPhraseId)
            throw new NullPointerException("lpId");
        if(null != _linkingPhrases)
        {
            lp = (LinkingPhrase)_linkingPhrases.get(linkingPhraseId);
            if(null != lp)
                return lp;
        }
        throw new ItemNotFoundXcp(linkingPhraseId.toString());
    }

    public Enumeration getLinkingPhraseRefs()
    {
        if(null == _linkingPhrases)
            return EmptyEnumeration.ENUMERATION;
        else
            return _linkingPhrases.elements();
    }

    public boolean containsLinkingPhraseRef(ObjectId linkingPhraseId)
    {
        if(linkingPhraseId == null)
            return false;
        if(_linkingPhrases == null)
            return false;
        else
            return _linkingPhrases.containsKey(linkingPhraseId);
    }

    /**
     * Removes only the table entry; connections to the linking phrase stay in the connection
     * table.
     */
    public void removeLinkingPhrase(ObjectId linkingPhraseId)
            throws ItemNotFoundXcp
    {
        if(null == linkingPhraseId)
            throw new NullPointerException("lpId");
        if(null == _linkingPhrases || null == _linkingPhrases.remove(linkingPhraseId))
            throw new ItemNotFoundXcp(linkingPhraseId.toString());
        else
            return;
    }

    /**
     * Returns the concepts and linking phrases whose isBigNode() is true. A null table is treated
     * as empty.
     */
    public Enumeration getBigNodeRefs()
    {
        // Sized for the worst case, where every concept and linking phrase is a big node.
        Vector bigNodes = new Vector(getNumConcepts() + getNumLinkingPhrases());
        Enumeration e;
        for(e = getConceptRefs(); e.hasMoreElements();)
        {
            Node n = (Node)e.nextElement();
            if(n.isBigNode())
                bigNodes.addElement(n);
        }

        for(e = getLinkingPhraseRefs(); e.hasMoreElements();)
        {
            Node n = (Node)e.nextElement();
            if(n.isBigNode())
                bigNodes.addElement(n);
        }

        return bigNodes.elements();
    }

    /**
     * Same pattern as addConceptRef, with capacity 41 matching DEFAULT_CONNECTIONS_HASHTABLE_SIZE.
     */
    public void addConnectionRef(Connection c)
            throws DuplicateElementXcp
    {
        if(null == c)
            throw new NullPointerException("c");
        if(null == _connections)
        {
            _connections = new ExtHashtable(41);
            put("_connections", _connections);
        } else
        if(_connections.containsKey(c.getId()))
            throw new DuplicateElementXcp(c.toString());
        _connections.put(c.getId(), c);
        c.setConceptMapRef(this);
    }

    public Connection getConnectionRef(ObjectId connectionId)
            throws ItemNotFoundXcp
    {
        Connection connection = null;
        if(null == connectionId)
            throw new NullPointerException("cId");
        if(null != _connections)
        {
            connection = (Connection)_connections.get(connectionId);
            if(null != connection)
                return connection;
        }
        throw new ItemNotFoundXcp(connectionId.toString());
    }

    public Enumeration getConnectionRefs()
    {
        if(null == _connections)
            return EmptyEnumeration.ENUMERATION;
        else
            return _connections.elements();
    }

    public boolean containsConnectionRef(ObjectId connectionId)
    {
        if(connectionId == null)
            return false;
        if(_connections == null)
            return false;
        else
            return _connections.containsKey(connectionId);
    }

    /**
     * Node connection lists are not updated here; makeConsistent rebuilds them from this table.
     */
    public void removeConnection(ObjectId connectionId)
            throws ItemNotFoundXcp
    {
        if(null == connectionId)
            throw new NullPointerException("connId");
        if(null == _connections || null == _connections.remove(connectionId))
            throw new ItemNotFoundXcp(connectionId.toString());
        else
            return;
    }

    /**
     * A proposition is accepted only when it has at least one connection and every connection is
     * already in this map, so connections must be added before the propositions that use them.
     */
    public void addPropositionRef(Proposition p)
            throws DuplicateElementXcp, InvalidParameterXcp
    {
        if(null == p)
            throw new NullPointerException("prop");
        Enumeration e = p.getConnectionRefs();
        if(!e.hasMoreElements())
            throw new InvalidParameterXcp("Proposition is empty");
        while(e.hasMoreElements())
        {
            Connection c = (Connection)e.nextElement();
            if(!containsConnectionRef(c.getId()))
            {
                // The message names the labels of both end nodes of the first missing connection,
                // to identify it.
                String msg = (new StringBuffer()).append("Connection not present in map [").append(c.getFirstNodeRef().getLabel()).append(": ").append(c.getSecondNodeRef().getLabel()).append("]").toString();
                throw new InvalidParameterXcp(msg);
            }
        }

        if(null == _propositions)
        {
            _propositions = new ExtHashtable(19);
            put("_propositions", _propositions);
        } else
        if(_propositions.contains(p) || _propositions.containsKey(p.getId()))
            throw new DuplicateElementXcp(p.toString());
        _propositions.put(p.getId(), p);
        // As with the other node types, the back-reference is set after a successful put.
        p.setConceptMapRef(this);
    }

    public Proposition getPropositionRef(ObjectId propositionId)
            throws ItemNotFoundXcp
    {
        Proposition p = null;
        if(null == propositionId)
            throw new NullPointerException("pId");
        // The first proposition query on this instance syncs the table with the graph; nothing in
        // this class sets the flag back to false, so later graph changes are not re-synced by
        // these getters.
        if(!_propositionListUpdated)
        {
            updatePropositionList();
            _propositionListUpdated = true;
        }
        if(null != _propositions)
        {
            p = (Proposition)_propositions.get(propositionId);
            if(null != p)
                return p;
        }
        throw new ItemNotFoundXcp(propositionId.toString());
    }

    /**
     * May add or remove propositions as a side effect on first call, before the table is
     * enumerated.
     */
    public Enumeration getPropositionRefs()
    {
        if(!_propositionListUpdated)
        {
            updatePropositionList();
            _propositionListUpdated = true;
        }
        if(null == _propositions)
            return EmptyEnumeration.ENUMERATION;
        else
            return _propositions.elements();
    }

    public boolean containsPropositionRef(ObjectId propositionId)
    {
        if(propositionId == null)
            return false;
        if(!_propositionListUpdated)
        {
            updatePropositionList();
            _propositionListUpdated = true;
        }
        if(_propositions == null || _propositions.isEmpty())
            return false;
        else
            return _propositions.containsKey(propositionId);
    }

    /**
     * Matches by value through Hashtable.contains, so an equal proposition with a different id
     * still counts.
     */
    public boolean containsPropositionRef(Proposition p)
    {
        if(!_propositionListUpdated)
        {
            updatePropositionList();
            _propositionListUpdated = true;
        }
        if(_propositions == null || _propositions.isEmpty())
            return false;
        else
            return _propositions.contains(p);
    }

    /**
     * Does not trigger the sync; if no query has run yet, the first later query re-adds a removed
     * proposition that is still derivable from the connections.
     */
    public void removeProposition(ObjectId propositionId)
            throws ItemNotFoundXcp
    {
        if(null == propositionId)
            throw new NullPointerException("propId");
        if(null == _propositions || null == _propositions.remove(propositionId))
            throw new ItemNotFoundXcp(propositionId.toString());
        else
            return;
    }

    /**
     * Unlike concepts and propositions, no back-reference is set on the group.
     */
    public void addResourceGroupRef(ResourceGroup resourceGroup)
            throws DuplicateElementXcp
    {
        if(null == resourceGroup)
            throw new NullPointerException("rg");
        if(null == _resourceGroups)
        {
            // Capacity 17 matches DEFAULT_RESOURCE_GROUPS_HASHTABLE_SIZE.
            _resourceGroups = new ExtHashtable(17);
            put("_resourceGroups", _resourceGroups);
        } else
        if(_resourceGroups.contains(resourceGroup) || _resourceGroups.containsKey(resourceGroup.getId()))
            throw new DuplicateElementXcp(resourceGroup.toString());
        _resourceGroups.put(resourceGroup.getId(), resourceGroup);
    }

    public ResourceGroup getResourceGroupRef(ObjectId resourceGroupId)
            throws ItemNotFoundXcp
    {
        ResourceGroup rg = null;
        if(null == resourceGroupId)
            throw new NullPointerException("rgId");
        if(null != _resourceGroups)
        {
            rg = (ResourceGroup)_resourceGroups.get(resourceGroupId);
            if(null != rg)
                return rg;
        }
        throw new ItemNotFoundXcp(resourceGroupId.toString());
    }

    public Enumeration getResourceGroupRefs()
    {
        if(null == _resourceGroups)
            return EmptyEnumeration.ENUMERATION;
        else
            return _resourceGroups.elements();
    }

    public void removeResourceGroup(ObjectId resourceGroupId)
            throws ItemNotFoundXcp
    {
        if(null == resourceGroupId)
            throw new NullPointerException("resourceGroupId");
        if(null == _resourceGroups || null == _resourceGroups.remove(resourceGroupId))
            throw new ItemNotFoundXcp(resourceGroupId.toString());
        else
            return;
    }

    /**
     * Generic entities are stored by id with no back-reference; capacity 5 matches
     * DEFAULT_GENERIC_ENTITIES_HASHTABLE_SIZE.
     */
    public void addGenericEntityRef(Entity entity)
            throws DuplicateElementXcp
    {
        if(null == entity)
            throw new NullPointerException("entity");
        if(null == _genericEntities)
        {
            _genericEntities = new ExtHashtable(5);
            put("_genericEntities", _genericEntities);
        } else
        if(_genericEntities.containsKey(entity.getId()))
            throw new DuplicateElementXcp(entity.toString());
        _genericEntities.put(entity.getId(), entity);
    }

    public boolean containsGenericEntityRef(ObjectId id)
    {
        if(null != id && null != _genericEntities)
            return null != _genericEntities.get(id);
        else
            return false;
    }

    public Entity getGenericEntityRef(ObjectId entityId)
            throws ItemNotFoundXcp
    {
        Entity entity = null;
        if(null == entityId)
            throw new NullPointerException("entityId");
        if(null != _genericEntities)
        {
            entity = (Entity)_genericEntities.get(entityId);
            if(null != entity)
                return entity;
        }
        throw new ItemNotFoundXcp(entityId.toString());
    }

    public Enumeration getGenericEntityRefs()
    {
        if(null == _genericEntities)
            return EmptyEnumeration.ENUMERATION;
        else
            return _genericEntities.elements();
    }

    public int getNumGenericEntities()
    {
        return _genericEntities == null ? 0 : _genericEntities.size();
    }

    public void removeGenericEntity(ObjectId entityId)
            throws ItemNotFoundXcp
    {
        if(null == entityId)
            throw new NullPointerException("entityId");
        if(null == _genericEntities || null == _genericEntities.remove(entityId))
            throw new ItemNotFoundXcp(entityId.toString());
        else
            return;
    }

    /**
     * The transient table is never registered with put, so updateTransients does not restore it
     * and it is not part of the stored data.
     */
    public void addTransientEntityRef(Entity entity)
            throws DuplicateElementXcp
    {
        if(null == entity)
            throw new NullPointerException("entity");
        if(null == _transientEntities)
            _transientEntities = new ExtHashtable(5);
        else
        if(_transientEntities.containsKey(entity.getId()))
            throw new DuplicateElementXcp(entity.toString());
        _transientEntities.put(entity.getId(), entity);
    }

    public boolean containsTransientEntityRef(ObjectId id)
    {
        if(null != id && null != _transientEntities)
            return null != _transientEntities.get(id);
        else
            return false;
    }

    public Entity getTransientEntityRef(ObjectId entityId)
            throws ItemNotFoundXcp
    {
        Entity entity = null;
        if(null == entityId)
            throw new NullPointerException("entityId");
        if(null != _transientEntities)
        {
            entity = (Entity)_transientEntities.get(entityId);
            if(null != entity)
                return entity;
        }
        throw new ItemNotFoundXcp(entityId.toString());
    }

    public Enumeration getTransientEntityRefs()
    {
        if(null == _transientEntities)
            return EmptyEnumeration.ENUMERATION;
        else
            return _transientEntities.elements();
    }

    public int getNumTransientEntities()
    {
        return _transientEntities == null ? 0 : _transientEntities.size();
    }

    public void removeTransientEntity(ObjectId entityId)
            throws ItemNotFoundXcp
    {
        if(null == entityId)
            throw new NullPointerException("entityId");
        if(null == _transientEntities || null == _transientEntities.remove(entityId))
            throw new ItemNotFoundXcp(entityId.toString());
        else
            return;
    }

    /**
     * Empties every table but keeps the table objects, so their keys in the store stay registered;
     * predefined texts, header and footer text are not cleared.
     */
    public void removeAllData()
    {
        super.removeAllData();
        // The root is dropped along with the concepts so it cannot point at a concept that is no
        // longer in the table.
        _rootConcept = null;
        setModified();
        if(null != _concepts)
            _concepts.clear();
        if(null != _linkingPhrases)
            _linkingPhrases.clear();
        if(null != _connections)
            _connections.clear();
        if(null != _propositions)
            _propositions.clear();
        if(null != _resourceGroups)
            _resourceGroups.clear();
        if(null != _genericEntities)
            _genericEntities.clear();
        if(null != _transientEntities)
            _transientEntities.clear();
    }

    /**
     * Reloads the transient fields from the inherited store after the superclass has done its
     * part; a missing key leaves the field as whatever get returns for it.
     */
    public void updateTransients()
            throws IncompatibleVersionXcp, EssentialFieldMissingXcp, VersionMismatchXcp
    {
        try
        {
            super.updateTransients();
            // Each value is cast to its expected type, so a stored value of another type raises
            // ClassCastException.
            _predefinedLinkingPhraseTexts = (ExtVector)get("_predefinedLinkingPhraseTexts");
            _rootConcept = (Concept)get("_rootConcept");
            _concepts = (ExtHashtable)get("_concepts");
            _linkingPhrases = (ExtHashtable)get("_linkingPhrases");
            _connections = (ExtHashtable)get("_connections");
            _propositions = (ExtHashtable)get("_propositions");
            _resourceGroups = (ExtHashtable)get("_resourceGroups");
            _genericEntities = (ExtHashtable)get("_genericEntities");
            // Header and footer use the keys ending in "Key", matching those written in
            // updateHashtable.
            _headerText = (String)get("_headerTextKey");
            _footerText = (String)get("_footerTextKey");
        }
        catch(ClassCastException cce)
        {
            // A type mismatch in any stored field is reported as IncompatibleVersionXcp instead of
            // a raw cast failure.
            throw new IncompatibleVersionXcp();
        }
    }

    /**
     * Re-links graphical reps to their model objects and rebuilds every node's incoming and
     * outgoing connection lists from the connection table.
     */
    public void makeConsistent()
            throws Exception
    {
        // Every graphical rep of this map must be a GraphicalConceptMap; any other type fails the
        // cast with ClassCastException.
        for(Enumeration cme = getGraphicalRepRefs(); cme.hasMoreElements();)
        {
            GraphicalConceptMap cm = (GraphicalConceptMap)cme.nextElement();
            cm.setConceptMapRef(this);
        }

        for(Enumeration e = getConceptRefs(); e.hasMoreElements();)
        {
            Concept c = (Concept)e.nextElement();
            for(Enumeration graphicals = c.getGraphicalRepRefs(); graphicals.hasMoreElements();)
            {
                GraphicalConcept gc = (GraphicalConcept)graphicals.nextElement();
                gc.setConceptRef(c);
            }

        }

        for(Enumeration e = getLinkingPhraseRefs(); e.hasMoreElements();)
        {
            LinkingPhrase lp = (LinkingPhrase)e.nextElement();
            for(Enumeration graphicals = lp.getGraphicalRepRefs(); graphicals.hasMoreElements();)
            {
                GraphicalLinkingPhrase glp = (GraphicalLinkingPhrase)graphicals.nextElement();
                glp.setLinkingPhraseRef(lp);
            }

        }

        // All nodes are cleared before any connection is re-added, because one connection touches
        // two nodes and clearing after an add would lose it.
        for(Enumeration e = getConceptRefs(); e.hasMoreElements();)
        {
            Concept c = (Concept)e.nextElement();
            c.removeAllIncomingConnections();
            c.removeAllOutgoingConnections();
        }

        for(Enumeration e = getLinkingPhraseRefs(); e.hasMoreElements();)
        {
            LinkingPhrase lp = (LinkingPhrase)e.nextElement();
            lp.removeAllIncomingConnections();
            lp.removeAllOutgoingConnections();
        }

        // Each connection is added as outgoing on its first node and incoming on its second.
        for(Enumeration connEnum = getConnectionRefs(); connEnum.hasMoreElements();)
        {
            Connection conn = (Connection)connEnum.nextElement();
            Node fNode = conn.getFirstNodeRef();
            try
            {
                fNode.addOutgoingConnectionRef(conn);
            }
            catch(DuplicateElementXcp dex)
            {
                // A duplicate is only logged and the rebuild goes on with the next step.
                System.out.println("Didn't expect a DuplicateElementXcp while adding outgoing connection.");
                dex.printStackTrace();
            }
            catch(Exception ex)
            {
                // Any other failure is printed and rethrown, leaving the rebuild partial.
                ex.printStackTrace();
                throw ex;
            }
            Node sNode = conn.getSecondNodeRef();
            try
            {
                sNode.addIncomingConnectionRef(conn);
            }
            catch(DuplicateElementXcp dex)
            {
                System.out.println("Didn't expect a DuplicateElementXcp while adding incoming connection.");
                dex.printStackTrace();
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
                throw ex;
            }
        }

    }

    /**
     * Writes the scalar fields into the store; a null field removes its key so no older value is
     * left behind for updateTransients to read.
     */
    public void updateHashtable()
    {
        super.updateHashtable();
        if(null != _rootConcept)
            put("_rootConcept", _rootConcept);
        else
            remove("_rootConcept");
        if(null != _headerText)
            put("_headerTextKey", _headerText);
        else
            remove("_headerTextKey");
        if(null != _footerText)
            put("_footerTextKey", _footerText);
        else
            remove("_footerTextKey");
    }

    /**
     * Builds "ConceptMap:<id>:<number of graphical reps>:" and a newline, then a tab and the
     * prettyPrint of each concept, connection and proposition; linking phrases are not printed on
     * their own.
     */
    public String prettyPrint()
    {
        StringBuffer output = new StringBuffer();
        output.append("ConceptMap:");
        output.append(getId().toString());
        output.append(":");
        output.append(getNumGraphicalReps());
        output.append(":");
        output.append("\n");
        Enumeration e = getConceptRefs();
        while(e.hasMoreElements()) 
        {
            Concept crtConcept = (Concept)e.nextElement();
            output.append("\t");
            output.append(crtConcept.prettyPrint());
        }
        e = getConnectionRefs();
        while(e.hasMoreElements()) 
        {
            Connection crtConnection = (Connection)e.nextElement();
            output.append("\t");
            output.append(crtConnection.prettyPrint());
        }
        // getPropositionRefs may run the one-time proposition sync, so printing can change the
        // proposition table.
        e = getPropositionRefs();
        while(e.hasMoreElements()) 
        {
            Proposition crtProp = (Proposition)e.nextElement();
            output.append("\t");
            output.append(crtProp.prettyPrint());
        }
        output.append("\n");
        return output.toString();
    }

    /**
     * Each public entry point starts the walk with a fresh visited vector; the Vector forms return
     * the list of paths directly.
     */
    public static Enumeration getOutgoingConnectionsTree(Node sourceNode)
    {
        Vector treeVec = getConnectionsTree(sourceNode, new Vector(), true);
        return treeVec.elements();
    }

    public static Vector getOutgoingConnectionsTreeVector(Node sourceNode)
    {
        return getConnectionsTree(sourceNode, new Vector(), true);
    }

    public static Enumeration getIncomingConnectionsTree(Node sinkNode)
    {
        Vector treeVec = getConnectionsTree(sinkNode, new Vector(), false);
        return treeVec.elements();
    }

    public static Vector getIncomingConnectionsTreeVector(Node sinkNode)
    {
        return getConnectionsTree(sinkNode, new Vector(), false);
    }

    // Syncs the stored propositions with those derivable from the map's connections
    // and refreshes each connection's "PROP_REF" back-references; returns true if anything changed.
    protected boolean updatePropositionList()
    {
        // Every concept-to-concept path through linking phrases that the graph currently yields,
        // each wrapped as a new Proposition.
        Vector propsInMap = listPropositions();
        Vector userCreatedProps = new Vector(getNumPropositions());
        Vector autoCreatedProps = new Vector();
        // Set whenever a proposition is added or removed, and returned to the caller.
        boolean perfaps = false;
        if(_propositions != null && !_propositions.isEmpty())
        {
            for(Enumeration e = _propositions.elements(); e.hasMoreElements();)
            {
                Proposition crtProp = (Proposition)e.nextElement();
                // Propositions with no USER_CREATED value go into the first list and those with
                // one into the second; the second list is checked against the connection table
                // further down.
                if(crtProp.get("USER_CREATED") == null)
                    userCreatedProps.add(crtProp);
                else
                    autoCreatedProps.add(crtProp);
            }

            if(!userCreatedProps.isEmpty())
            {
                // The clone minus every derived proposition (removeAll uses equals) leaves the
                // first-list entries the graph no longer yields, and those are taken out of the
                // table.
                Vector invalidUserCreatedProps = (Vector)userCreatedProps.clone();
                invalidUserCreatedProps.removeAll(propsInMap);
                if(!invalidUserCreatedProps.isEmpty())
                {
                    for(Enumeration e = invalidUserCreatedProps.elements(); e.hasMoreElements();)
                    {
                        Proposition crtInvalidUserCreatedProp = (Proposition)e.nextElement();
                        _propositions.remove(crtInvalidUserCreatedProp.getId());
                        perfaps = true;
                    }

                }
            }
            // Derived propositions not yet stored by value are added through addPropositionRef,
            // which still checks connections and ids; a failure is printed and that proposition is
            // skipped.
            for(Enumeration e = propsInMap.elements(); e.hasMoreElements();)
            {
                Proposition crtPropInMap = (Proposition)e.nextElement();
                if(!_propositions.contains(crtPropInMap))
                    try
                    {
                        addPropositionRef(crtPropInMap);
                        perfaps = true;
                    }
                    catch(Exception ex)
                    {
                        ex.printStackTrace();
                    }
            }

        } else
        {
            // With no stored propositions, every derived one is added, and the first add creates
            // and registers the table.
            for(Enumeration e = propsInMap.elements(); e.hasMoreElements();)
            {
                Proposition crtPropInMap = (Proposition)e.nextElement();
                try
                {
                    addPropositionRef(crtPropInMap);
                    perfaps = true;
                }
                catch(DuplicateElementXcp dex)
                {
                    dex.printStackTrace();
                }
                catch(InvalidParameterXcp ipx)
                {
                    ipx.printStackTrace();
                }
            }

        }
        // Second-list propositions, gathered before any additions, are removed once any of their
        // connections has left the map.
        if(!autoCreatedProps.isEmpty())
        {
            for(Enumeration e = autoCreatedProps.elements(); e.hasMoreElements();)
            {
                Proposition crtProp = (Proposition)e.nextElement();
                if(!isPropositionValid(crtProp))
                    try
                    {
                        removeProposition(crtProp.getId());
                        perfaps = true;
                    }
                    catch(ItemNotFoundXcp infx)
                    {
                        infx.printStackTrace();
                    }
            }

        }
        // Records on each connection, under the transient key "PROP_REF", the propositions that
        // use it. Entries are only added, so a proposition removed above stays listed on its
        // connections.
        String propRefKey = "PROP_REF";
        if(_propositions != null)
        {
            for(Enumeration e = _propositions.elements(); e.hasMoreElements();)
            {
                Proposition crtProp = (Proposition)e.nextElement();
                for(Enumeration ce = crtProp.getConnectionRefs(); ce.hasMoreElements();)
                {
                    Connection crtConn = (Connection)ce.nextElement();
                    Vector propsContainingThisConn = (Vector)crtConn.getTrans(propRefKey);
                    if(propsContainingThisConn == null)
                    {
                        propsContainingThisConn = new Vector();
                        crtConn.putTrans(propRefKey, propsContainingThisConn);
                    }
                    if(!propsContainingThisConn.contains(crtProp))
                        propsContainingThisConn.add(crtProp);
                }

            }

        }
        return perfaps;
    }

    /**
     * Walks from a node along outgoing or incoming connections and returns one vector of
     * connections per path that ends at a Concept, passing through LinkingPhrase nodes. For A
     * -c1-> L, L -c2-> B and L -c3-> C, where A, B and C are concepts and L is a linking phrase,
     * the outgoing result from A is [[c1, c2], [c1, c3]].
     */
    private static Vector getConnectionsTree(Node sourceNode, Vector visitedConnections, boolean outgoing)
    {
        Vector result = new Vector();
        for(Enumeration e = outgoing ? sourceNode.getOutgoingConnectionRefs() : sourceNode.getIncomingConnectionRefs(); e.hasMoreElements();)
        {
            Connection crtConnection = (Connection)e.nextElement();
            Node crtTargetNode = outgoing ? crtConnection.getSecondNodeRef() : crtConnection.getFirstNodeRef();
            // A connection reaching a concept ends its path at once; targets that are neither
            // concepts nor linking phrases are ignored.
            if(crtTargetNode instanceof Concept)
            {
                Vector curentTree = new Vector(1);
                curentTree.add(crtConnection);
                result.add(curentTree);
            } else
            if(crtTargetNode instanceof LinkingPhrase)
                if(!visitedConnections.contains(crtConnection))
                {
                    visitedConnections.add(crtConnection);
                    // Each branch gets its own copy of the visited connections, so sibling
                    // branches may reuse a connection while a cycle through linking phrases stops
                    // on its second pass.
                    Vector crtTrees = getConnectionsTree(crtTargetNode, (Vector)visitedConnections.clone(), outgoing);
                    for(int i = 0; i < crtTrees.size(); i++)
                    {
                        Vector crtTree = (Vector)crtTrees.elementAt(i);
                        // A linking phrase with no further connections returns no paths, so the
                        // connection leading into it yields nothing.
                        if(!crtTree.isEmpty())
                        {
                            Vector newCurrentTree = new Vector(crtTree.size() + 1);
                            // Outgoing paths put this connection first and incoming paths put it
                            // last, so both read from the first node to the last.
                            if(outgoing)
                            {
                                newCurrentTree.add(crtConnection);
                                newCurrentTree.addAll(crtTree);
                            } else
                            {
                                newCurrentTree.addAll(crtTree);
                                newCurrentTree.add(crtConnection);
                            }
                            result.add(newCurrentTree);
                        }
                    }

                }
        }

        return result;
    }

    /**
     * Derives propositions by taking every outgoing path from every concept; a path that starts
     * and ends at concepts appears once for its start concept.
     */
    private Vector listPropositions()
    {
        // Initial capacity is the number of linking phrases, growing by 10 when full.
        Vector propositions = new Vector(getNumLinkingPhrases(), 10);
        for(Enumeration e = getConceptRefs(); e.hasMoreElements();)
        {
            Concept baseConcept = (Concept)e.nextElement();
            for(Enumeration e1 = getOutgoingConnectionsTree(baseConcept); e1.hasMoreElements();)
            {
                Vector connectionsTree = (Vector)e1.nextElement();
                try
                {
                    // Paths the Proposition constructor rejects are printed and left out rather
                    // than stopping the listing.
                    Proposition p = new Proposition(connectionsTree);
                    propositions.add(p);
                }
                catch(InvalidParameterXcp ipx)
                {
                    ipx.printStackTrace();
                }
            }

        }

        return propositions;
    }

    /**
     * True when every connection of the proposition is still in this map; the loop stops at the
     * first missing one, and a proposition with no connections counts as valid.
     */
    private boolean isPropositionValid(Proposition prop)
    {
        boolean participatingConnectionsExist = true;
        for(Enumeration e = prop.getConnectionRefs(); e.hasMoreElements() && participatingConnectionsExist;)
        {
            Connection c = (Connection)e.nextElement();
            participatingConnectionsExist = containsConnectionRef(c.getId());
        }

        return participatingConnectionsExist;
    }

    /**
     * Transient so default serialization skips them; the persisted copies live in the inherited
     * store under the keys below.
     */
    protected transient ExtVector _predefinedLinkingPhraseTexts;
    protected transient Concept _rootConcept;
    protected transient ExtHashtable _concepts;
    protected transient ExtHashtable _linkingPhrases;
    protected transient ExtHashtable _connections;
    protected transient ExtHashtable _propositions;
    protected transient ExtHashtable _resourceGroups;
    protected transient ExtHashtable _genericEntities;
    protected transient ExtHashtable _transientEntities;
    protected transient String _headerText;
    protected transient String _footerText;
    /**
     * Guards the one-time proposition sync done by the proposition getters.
     */
    protected transient boolean _propositionListUpdated = false;
    /**
     * Initial capacities that match the literal sizes used when each table is first created.
     */
    private static final int DEFAULT_PREDEFINED_LINKING_PHRASE_TEXTS_VECTOR_SIZE = 6;
    private static final int DEFAULT_CONCEPTS_HASHTABLE_SIZE = 23;
    private static final int DEFAULT_LINKING_PHRASE_HASHTABLE_SIZE = 23;
    private static final int DEFAULT_CONNECTIONS_HASHTABLE_SIZE = 41;
    private static final int DEFAULT_PROPOSITIONS_HASHTABLE_SIZE = 19;
    private static final int DEFAULT_RESOURCE_GROUPS_HASHTABLE_SIZE = 17;
    private static final int DEFAULT_GENERIC_ENTITIES_HASHTABLE_SIZE = 5;
    private static final int DEFAULT_TRANSIENT_ENTITIES_HASHTABLE_SIZE = 5;
    /**
     * Store keys that match the literal strings passed to put, get and remove above.
     */
    protected static final String PREDEFINED_LINKING_PHRASE_TEXTS_KEY = "_predefinedLinkingPhraseTexts";
    protected static final String ROOT_CONCEPT_KEY = "_rootConcept";
    protected static final String CONCEPTS_KEY = "_concepts";
    protected static final String LINKING_PHRASES_KEY = "_linkingPhrases";
    protected static final String CONNECTIONS_KEY = "_connections";
    protected static final String PROPOSITIONS_KEY = "_propositions";
    protected static final String RESOURCE_GROUPS_KEY = "_resourceGroups";
    protected static final String GENERIC_ENTITIES_KEY = "_genericEntities";
    protected static final String HEADER_TEXT_KEY = "_headerTextKey";
    protected static final String FOOTER_TEXT_KEY = "_footerTextKey";
    /**
     * Passed to the Resource constructor by both constructors.
     */
    private static final int TRANSIENT_VARIABLE_COUNT = 9;
    /**
     * Fixes the serialization identity of this class so its stored form stays readable.
     */
    private static final long serialVersionUID = -7411283880825996798L;
}
