package nlk.base;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import nlk.exception.CloneXcp;
import nlk.exception.DuplicateElementXcp;
import nlk.exception.EssentialFieldMissingXcp;
import nlk.exception.IncompatibleVersionXcp;
import nlk.exception.InvalidParameterXcp;
import nlk.exception.ItemNotFoundXcp;
import nlk.exception.VersionMismatchXcp;
import nlk.util.EmptyEnumeration;

/**
*	Node
*
* A labelled concept map node with incoming and outgoing connections, persistent and
* transient resource groups, an optional shortcut and, when used as a big node,
* a list of contained nodes.
*
*	Old files may lack transient resource groups information, so code which references
*	this information should handle the case of _transientResourceGroups = null.
**/
// CLASS /////////////////////////////////////////////////////////////////////
public class Node extends Entity {
// DATA ////////////////////////////////////////////////////////////////////

  protected transient String _matchableSymbol;

  /**
   *	connections for which this Node is source or "from" node
   */
  protected transient ExtVector _outgoingConnections;

  /**
   *	connections for which this Node is sink or "to" node
   */
  protected transient ExtVector _incomingConnections;

  /**
   *	concept map to which this node is attached
   */
  protected transient ConceptMap _conceptMap;

  /**
   *	label for this node, e.g. the thought or idea this node expresses
   */
  protected transient String _phrase;

  /**
   * Resource Groups are for persistently storing a logical grouping of resources for a Node,
   * keyed by the resource group id.
   **/
  protected transient ExtHashtable _resourceGroups;

  /**
   * _containedNodes are ordered by Vector elements.
   **/
  protected transient ExtVector _containedNodes;

  /**
   * If null, represents the top level of the map; if non-null, represents the
   * big node that this node can be found inside.
   **/
  protected transient Node _parentBigNode;

  /**
   * Transient resource groups exist in memory but aren't saved to file
   */
  protected transient ExtHashtable _transientResourceGroups;

  /**
   * Even short cuts (i.e. resource links) need to be saved
   *
   */
   protected transient ResourceLink _shortcut;

/////////////////////////////////////////////////////////////////table of values

  /**
    * label used when no phrase is stored
    */
  protected static final String DEFAULT_PHRASE = "???";
  private static final int DEFAULT_INCOMING_CONNECTIONS_VECTOR_SIZE = 6;
  private static final int DEFAULT_OUTGOING_CONNECTIONS_VECTOR_SIZE = 6;
  private static final int DEFAULT_RESOURCE_GROUPS_HASHTABLE_SIZE = 7;
  private static final int DEFAULT_CONTAINED_NODES_VECTOR_SIZE = 7;

  //hash table keys
    protected static final String CONCEPT_MAP_KEY = "_conceptMap";
    /**
     * Entries are stored and read back under these strings, so renaming one stops existing tables
     * that use the old string from being read.
     */
    protected static final String INCOMING_CONNECTIONS_KEY = "_incomingConnections";
    protected static final String MATCHABLE_SYMBOL_KEY = "_matchableSymbol";
    protected static final String OUTGOING_CONNECTIONS_KEY = "_outgoingConnections";
    protected static final String PHRASE_KEY = "_phrase";
    protected static final String RESOURCE_GROUPS_KEY = "_resourceGroups";
    protected static final String CONTAINED_NODES_KEY = "_containedNodes";
    protected static final String PARENT_BIG_NODE_KEY = "_parentBigNode";
    protected static final String SHORTCUT_KEY="_shortcut";
////////////////////////////////////////////////////////////////// transient
  private static final int TRANSIENT_VARIABLE_COUNT = 6;
//////////////////////////////////////////////////////////////////////// CONSTANTS

  private static final long serialVersionUID = 9039386936461877870L;
/////////////////////////////////////////////////////////////////////////// INIT


  /**
   * construct an empty concept map node with the given id
   */
  public Node(ObjectId nodeId, int numberOfNodePersistentObjects){
    // The requested size adds TRANSIENT_VARIABLE_COUNT to the caller's count. For example, 4 from
    // a subclass gives 10.
    super(nodeId,numberOfNodePersistentObjects + TRANSIENT_VARIABLE_COUNT);

    _parentBigNode = null;
    _shortcut = null;
  }

 /**
  * construct an empty concept map node with a phrase label
  */
 public Node(String phrase, int numberOfNodePersistentObjects){
   super(numberOfNodePersistentObjects + TRANSIENT_VARIABLE_COUNT);
   // Unlike the id constructor, which leaves _phrase null, this one requires a phrase.
   if(null == phrase) throw new NullPointerException("phrase");
   _phrase = phrase;
   _parentBigNode = null;
   _shortcut = null;
 }


  /**
   *Creates a new concept map node, specifying its associated
   * concept map object and its phrase label.
   * @param   map   the reference to the map in which this concept map node
   *                 belongs
   * @param   phrase label for this node
   * @param   numberOfNodePersistentObjects size of hashtable
   */
  public Node(ConceptMap map, String phrase, int numberOfNodePersistentObjects){
    super(numberOfNodePersistentObjects + TRANSIENT_VARIABLE_COUNT);
    if(null == map) throw new NullPointerException("conceptMap");
    if(null == phrase) throw new NullPointerException("phrase");
    _conceptMap = map;
    _phrase = phrase;
    _parentBigNode = null;
    _shortcut = null;
  }
/////////////////////////////////////////////////////////////////////// ACCESS

  /** Sets the phrase for the Concept Map Node.
   * @param	label	String object containing the phrase for the node.
   * @pre the phrase string must be non-null
   * @post this node contains the phrase referenced by the input string, and
   *       the dirty bit has been set
   **/
  public void setLabel(String label)
  {
    if(null == label) throw new NullPointerException("phrase");
    _phrase = label;
    setModified();
  }

////////////////////////////////////////////////////////
  /**
   * Sets the symbol used for matching in place of the phrase.
   *
   * @param symbol a good match symbol to use in place of the phrase
   * @pre the matchable symbol must be non-null
   * @post the matchableSymbol is set to the specified value, and the dirty bit
   *       has been set
   */
  public void setMatchableSymbol(String symbol)
  {
    if(null == symbol) throw new NullPointerException("matchableSymbol");
    _matchableSymbol = symbol;
    setModified();
  }

  /**
   *
   */
  public void setConceptMapRef(ConceptMap map)
  {
    if(null == map) throw new NullPointerException("conceptMap");
    _conceptMap = map;
    setModified();
  }


  /**
   * Replaces the graphical rep in this node, its resource groups and its contained nodes.
   */
  public void replaceGraphicalRep(ObjectId deletedGraphicalRepId,GraphicalContainer replacement)
    throws ItemNotFoundXcp, DuplicateElementXcp
  {
    GraphicalNode graphic=null; //used below

    super.replaceGraphicalRep(deletedGraphicalRepId,replacement);

    //now resource groups
    if (null != this._resourceGroups)
    {
      // Resource groups, transient groups and contained nodes each handle the replacement in turn.
      // Contained nodes repeat this for their own children, so the whole nesting is covered.
      for (Enumeration e = this._resourceGroups.elements(); e.hasMoreElements();)
      {
        ((Entity)e.nextElement()).replaceGraphicalRep(deletedGraphicalRepId,replacement);
      }
    }
    //now transient resource groups
    if (null != this._transientResourceGroups)
    {
      for (Enumeration e = this._transientResourceGroups.elements(); e.hasMoreElements();)
      {
        ((Entity)e.nextElement()).replaceGraphicalRep(deletedGraphicalRepId,replacement);
      }

    }
    //now contained nodes in big node
    if (null != this._containedNodes)
    {
      for (Enumeration e = this._containedNodes.elements(); e.hasMoreElements();)
      {
        ((Entity)e.nextElement()).replaceGraphicalRep(deletedGraphicalRepId,replacement);
      }
    }
  }
///////////////// _resourceGroups
  /**
   * Adds new resource group references.
   * @param	newResourceGroups		ResourceGroups that need to be referenced
   */
  public void addResourceGroupRefs(Vector newResourceGroups)
    throws DuplicateElementXcp
  {
    ResourceGroup resource;
    //check for non-unique ID among new additions
    if (null == newResourceGroups) throw new NullPointerException("resourceGroups");
    int size = newResourceGroups.size();
    // Ids are collected first so duplicates within the new batch are caught before anything is
    // stored. A null element already fails here, on getId.
    Vector ids = new Vector(size);
    for (int x=0; x<size; ++x)
    {
      ids.addElement(((ResourceGroup)newResourceGroups.elementAt(x)).getId());
    }
    for (int x=0; x<size; ++x)
    {
      for (int y=x+1;y<size;++y)
      {
        if (ids.elementAt(x).equals(ids.elementAt(y))) throw new DuplicateElementXcp();
      }
    }
    //done checking for unique id

    //create the hashtable if needed
    if (null == this._resourceGroups)
    {
      // The table is created and registered before the per-element checks below. A failed call can
      // therefore still leave an empty table, and hasResourceGroups then reports true.
      this._resourceGroups = new ExtHashtable(DEFAULT_RESOURCE_GROUPS_HASHTABLE_SIZE);
      put(Node.RESOURCE_GROUPS_KEY, this._resourceGroups);
    }

    //check accept vector against what is already stored
    for(Enumeration e = newResourceGroups.elements(); e.hasMoreElements();){
      //null check
      if(null == (resource = (ResourceGroup)e.nextElement()) )
        throw new NullPointerException("resourceGroup");
      if (_resourceGroups.containsKey(resource.getId()))
        throw new DuplicateElementXcp(resource.getId().toString());
    }

    //add new resourceGroups
    for(Enumeration e = newResourceGroups.elements(); e.hasMoreElements();){
      // This point is reached only once every element has passed, so the batch is added whole or
      // not at all.
      resource = (ResourceGroup)e.nextElement();
      // Each group is pointed back at this node before it is stored.
      resource.setNodeRef(this);
      this._resourceGroups.put(resource.getId(), resource); //guaranteed to be a new one by checks above
    }
  }
  /**
   * Adds a singular resource group reference.
   * @param	newResource		ResourceGroup that needs to be referenced
   */
  public void addResourceGroupRef(ResourceGroup newResource)
    throws DuplicateElementXcp
  {

    if (null == newResource) throw new NullPointerException("resourceGroup");

    //create the hashtable if needed
    if (null == this._resourceGroups)
    {
      // A freshly created table is empty, so the duplicate check is needed only when the table
      // already existed.
      this._resourceGroups = new ExtHashtable(DEFAULT_RESOURCE_GROUPS_HASHTABLE_SIZE);
      put(Node.RESOURCE_GROUPS_KEY, this._resourceGroups);
    }
    else if (_resourceGroups.containsKey(newResource.getId()))
    {
      throw new DuplicateElementXcp(newResource.getId().toString());
    }

    newResource.setNodeRef(this);
    this._resourceGroups.put(newResource.getId(), newResource); //guaranteed to be a new one by check above
  }
////////////////////////////////////////////////////////////////////////
  public void removeResourceGroup(ObjectId ID) throws ItemNotFoundXcp{
    //in memory
    if(null == ID) throw new NullPointerException("id");
    // A missing table and an unknown id both report ItemNotFoundXcp.
    if ((null == this._resourceGroups) || (null == this._resourceGroups.remove(ID)))
      throw new ItemNotFoundXcp(ID.toString());
  }
  /**
   *
   */
  public void removeAllResourceGroups(){
    //in memory
    if (null != this._resourceGroups)
    {
      // The emptied table stays in place, so hasResourceGroups keeps returning true.
      this._resourceGroups.clear();
    }
  }

  /**
   *
   */
  public ResourceGroup getResourceGroupRef(ObjectId ID)
    throws ItemNotFoundXcp
  {
    //in memory
    ResourceGroup resource;
    if(null == ID) throw new NullPointerException("id");
    if ((null == this._resourceGroups)
      || (null == (resource = (ResourceGroup)this._resourceGroups.get(ID))) )
      throw new ItemNotFoundXcp(ID.toString());
    else return resource;
  }
  /**
   * Tells if there are any resource groups.
   */
  public boolean hasResourceGroups()
  {
    // True once the table exists, even if it is empty. hasOutgoingConnections, by contrast, also
    // checks for elements.
    if (null == this._resourceGroups) return false; else return true;
  }

  /**
   *
   */
  public Enumeration getResourceGroupRefs(){
    if (null == this._resourceGroups) return EmptyEnumeration.ENUMERATION;
    else return this._resourceGroups.elements();
  }

  /**
   * Determines if the resource group is contained in this
   *  node.
   * @param	id		Resource group identifier.
   * @return	true if this resource group is referenced by this node, false otherwise.
   */
  public boolean containsResourceGroup(ObjectId id){
    if(null == id) throw new NullPointerException("id");
    if (null == this._resourceGroups)
    {
      return false;
    }
    else
    {
      return _resourceGroups.containsKey(id);
    }
  }
////////////////////////////////////// _outgoingConnections
  /**
   * Adds a new outgoing connection to this node; the connection leads
   *  to another node.
   * @param	con		Connection that needs to be referenced
   */
  public void addOutgoingConnectionRef(Connection con)
    throws DuplicateElementXcp
  {
    // Connection vectors are created on demand but, unlike resource groups, are not put into the
    // table of values.
    if(null == con) throw new NullPointerException("newConnection");
    //lazy instantiate
    if (null == this._outgoingConnections)
      this._outgoingConnections = new ExtVector( DEFAULT_OUTGOING_CONNECTIONS_VECTOR_SIZE);
    else if (_outgoingConnections.containsElementWithId(con.getId()))
         throw new DuplicateElementXcp(con.getId().toString());
    //add
    this._outgoingConnections.addElement(con);
  }

  /**
   * Removes the connection with the given id for which this node is the source
   *  (this node is known as the "from" node)
   */
  public void removeOutgoingConnection(ObjectId id) throws ItemNotFoundXcp
  {
    if(null == id) throw new NullPointerException("id");
    if ((null != this._outgoingConnections)
        //performs actual remove, returns true if ok, false if not found
     && _outgoingConnections.removeElementWithId(id)) return;
    else throw new ItemNotFoundXcp(id.toString());
  }


  /**
   *
   */
  public void removeAllOutgoingConnections(){
    //in memory
    if (null != this._outgoingConnections)
    {
      // Both the field and its key are dropped, so hasOutgoingConnections is false afterwards.
      this._outgoingConnections = null;
    }
    remove(Node.OUTGOING_CONNECTIONS_KEY);
  }

  /**
   *
   */
  public Connection getOutgoingConnectionRef(ObjectId ID)
    throws ItemNotFoundXcp
  {
    //in memory
    Connection connection;
    if ( (null == this._outgoingConnections)
      || (null == (connection = (Connection)_outgoingConnections.getElementWithId(ID)) ))
      throw new ItemNotFoundXcp(ID.toString());
    else return connection;
  }

  /**
   *
   */
  public Enumeration getOutgoingConnectionRefs(){
     if (null == _outgoingConnections) return EmptyEnumeration.ENUMERATION;
     else return _outgoingConnections.elements();
  }

  /**
   * Determines if the outgoing connection is contained in this
   *  node.
   * @param	id		Connection identifier.
   * @return	true if this connection is referenced by this node, false otherwise.
   */
  public boolean containsOutgoingConnection(ObjectId id)
  {
    if(null == id) throw new NullPointerException("id");
    if (null == this._outgoingConnections)
    {
      return false;
    }
    else
    {
      return _outgoingConnections.containsElementWithId(id);
    }
  }
////////////////////////////////////// _incomingConnections
  /**
   * Adds a new incoming connection to this node; the connection comes
   *  from another node.
   * @param	con		Connection that needs to be referenced
   */
  public void addIncomingConnectionRef(Connection con)
    throws DuplicateElementXcp
  {
   if(null == con) throw new NullPointerException("newConnection");
    //lazy instantiate
    if (null == this._incomingConnections)
      this._incomingConnections = new ExtVector(DEFAULT_INCOMING_CONNECTIONS_VECTOR_SIZE);
    else if (_incomingConnections.containsElementWithId(con.getId()))
      throw new DuplicateElementXcp(con.getId().toString());
    //add
    this._incomingConnections.addElement(con);
  }



  /**
   * Removes the connection with the given id for which this node is the sink
   *  (this node is known as the "to" node)
   */
  public void removeIncomingConnection(ObjectId id) throws ItemNotFoundXcp
  {
    if(null == id) throw new NullPointerException("id");
    if ((null != this._incomingConnections)
        //performs actual remove, returns true if ok, false if not found
      &&_incomingConnections.removeElementWithId(id)) return;
    else throw new ItemNotFoundXcp(id.toString());
  }

  /**
   *
   */
  public void removeAllIncomingConnections(){
    //in memory
    if (null != this._incomingConnections)
    {
      this._incomingConnections = null;
    }
    remove(Node.INCOMING_CONNECTIONS_KEY);
  }
  /**
   *
   */
  public Connection getIncomingConnectionRef(ObjectId ID)
                  throws ItemNotFoundXcp{

    Connection connection;
    if ( (null == this._incomingConnections)
       || (null == (connection = (Connection)_incomingConnections.getElementWithId(ID))) )
        throw new ItemNotFoundXcp(ID.toString());
    else
        return connection;
  }

  /**
   *
   */
  public Enumeration getIncomingConnectionRefs(){

    if (null == this._incomingConnections)
      return EmptyEnumeration.ENUMERATION;
    else
      return this._incomingConnections.elements();
  }

    /**
   * Determines if the incoming connection is contained in this node.
   * @param	id		Connection identifier.
   * @return	true if this connection is referenced as incoming by this node,
   * false otherwise.
   */
  public boolean containsIncomingConnection(ObjectId id){
    if(null == id) throw new NullPointerException("id");
    if (null == this._incomingConnections){
      return false;
    }else{
      return this._incomingConnections.containsElementWithId(id);
    }
  }

  /**
  * returns true if 1 or more connections stored as outgoing of "this" node
  */
  public boolean hasOutgoingConnections()
  {
    if (null == this._outgoingConnections)
    {
      return false;
    }
    else
    {
      // Unlike hasResourceGroups, an existing but empty vector counts as having none.
      return !(_outgoingConnections.isEmpty());
    }
  }

  /**
  * returns true if at least 1 connection stored in incoming array
  */
  public boolean hasIncomingConnections()
  {
    if (null == this._incomingConnections)
    {
      return false;
    }
    else
    {
      return !(_incomingConnections.isEmpty());
    }
  }

  public String getLabel()
  {
    return _phrase;
  }

  public String getMatchableSymbol()
  {
    return _matchableSymbol;
  }

  public ConceptMap getConceptMapRef()
  {
    return _conceptMap;
  }
/////////////////////////////////////////// _containedNodes

  /**
  * Modifications attempt to detect possibility of nested
  * nodes leading to circularity. Will not be foolproof,
  * but at least protects against the most obvious mistake.
  */
  public void addNodeToBigNode(Node theNode) throws DuplicateElementXcp
  {
    ObjectId nodeID;
    Node testNode;
    Node prevParent = null; //used below

    if(null == theNode) throw new NullPointerException("node");

    //remove from any existing parent big node
    prevParent = theNode.getParentBigNodeRef();
    // A node coming from another big node is detached first, and any failure there is ignored.
    // This runs before the loop and duplicate checks below, so a rejected add still leaves theNode
    // detached from its old parent.
    if((null != prevParent) && (this != prevParent))
    {
      try {prevParent.removeNodeFromBigNode(theNode.getId());} catch (Exception ex){}
    }

    //prevent circular reference in big nodes
    testNode = this;
    while(testNode != null)
    {
      if(testNode == theNode)
      {
        throw new IllegalArgumentException("Big node contained in node " + theNode.getId());
      }
      testNode = testNode.getParentBigNodeRef();
    }
    //done checking circularity

    if (null == this._containedNodes)
    {
      this._containedNodes = new ExtVector(DEFAULT_CONTAINED_NODES_VECTOR_SIZE);
      put(Node.CONTAINED_NODES_KEY, this._containedNodes);
    }
      // make sure not a dupe
      else if (_containedNodes.containsElementWithId(theNode.getId()))
        throw new DuplicateElementXcp(theNode.getId().toString());

    this._containedNodes.addElement(theNode);
    // The vector must already exist here, because setParentBigNodeRef rejects a parent that is not
    // yet a big node. A failure is ignored, which would leave the child listed without a back
    // reference.
    try {theNode.setParentBigNodeRef(this);} catch (Exception ex){}

  }

  /**
  * Removes the contained node with the given id; when the big node becomes
  * empty its graphical reps are collapsed.
  */
  public void removeNodeFromBigNode(ObjectId id) throws ItemNotFoundXcp
  {
    Node theNode;
    if(null == id) throw new NullPointerException("id");
    if (null == this._containedNodes) throw new ItemNotFoundXcp(id.toString());

    // The child is looked up before removal so it can still be told to drop its parent reference.
    theNode = (Node)_containedNodes.getElementWithId(id);
    if (_containedNodes.removeElementWithId(id)) {
        // The child no longer appears in this vector, so its removeParentBigNodeRef only clears
        // its own field and does not call back here.
        theNode.removeParentBigNodeRef();

        //if empty, go back to small icon
        if (_containedNodes.isEmpty())
        {
          // Dropping the key and the vector makes isBigNode false again. The next addNodeToBigNode
          // then starts a fresh vector.
          remove(Node.CONTAINED_NODES_KEY);
          this._containedNodes = null;
          Enumeration e = getGraphicalRepRefs();
          while (e.hasMoreElements())
          {
            ((GraphicalNode)e.nextElement()).setExpandedStatus(false);
          }
        }
        return;
      }
    throw new ItemNotFoundXcp(id.toString());
  }

  /**
  * Removes all contained nodes, resetting their parent big node refs,
  * and collapses the graphical reps of this node.
  */
  public void removeAllNodesFromBigNode()
  {
    if (null != this._containedNodes)
    {
      ExtVector temp = null;
      try {
        // The children are read from a copy because the live vector is emptied first. With it
        // empty, each child's removeParentBigNodeRef finds nothing to remove here and does not
        // call back.
        temp = (ExtVector)this._containedNodes.clone();
      } catch (CloneNotSupportedException cnse) {
        System.out.println("threw CloneNotSupportedException in Node>>removeAllNodesFromBigNode()");
      }

      Enumeration e=temp.elements();
      _containedNodes.removeAllElements();
      Node node;
      while (e.hasMoreElements())
      {
        node = (Node)e.nextElement();
        node.removeParentBigNodeRef();
      }
      //put back to small icon
      remove(Node.CONTAINED_NODES_KEY);
      this._containedNodes = null; //release mem

    }
    // Graphical reps are collapsed even when this node held no contained nodes.
    Enumeration e=getGraphicalRepRefs();
    while (e.hasMoreElements())
    {
      ((GraphicalNode)e.nextElement()).setExpandedStatus(false);
    }
  }

  /**
   *
   */
  public Node getNodeWithinBigNodeRef(ObjectId ID)
    throws ItemNotFoundXcp
  {
    //in memory
    Node node;
    if ( (null == this._containedNodes)
        || (null == (node = (Node)_containedNodes.getElementWithId(ID))) )
      throw new ItemNotFoundXcp(ID.toString());
    else
      return node;
  }
  /**
   *
   */
  public Enumeration getNodeWithinBigNodeRefs(){
    if (null == this._containedNodes)
      return EmptyEnumeration.ENUMERATION;
    else
      return this._containedNodes.elements();
  }

    /**
   * Determines if the node contains the specified node
   * @param	id		Node identifier.
   * @return	true if this Node is contained in this node, false otherwise.
   */
  public boolean containsNodeInBigNode(ObjectId id){
    if(null == id) throw new NullPointerException("id");
    if (null == this._containedNodes){
      return false;
    }else{
      return this._containedNodes.containsElementWithId(id);
    }
  }
    /**
   * Checks if the node is a big node
   */
  public boolean isBigNode()
  {
    if(this._containedNodes == null) {
      return false;
    } else {
      return true;
    }
  }

  protected void	setParentBigNodeRef(Node theNode)
    throws InvalidParameterXcp
  {
    //in memory
    if(null == theNode) throw new NullPointerException("node");
    // The parent must already hold its contained node vector. That is why addNodeToBigNode adds
    // the child before setting this reference.
    if (!theNode.isBigNode()) throw new InvalidParameterXcp(theNode.getId().toString());
    _parentBigNode = theNode;
  }

  protected void removeParentBigNodeRef ()
  {
    if (this._parentBigNode == null) return;

    // make sure parent isn't already removing/removed element
    if (this._parentBigNode.containsNodeInBigNode(this.getId()))
    {
      // Asking the parent to remove this node calls back into this method. By then the parent no
      // longer lists this node, so the containsNodeInBigNode check stops the second round and the
      // recursion ends.
      try {
        this._parentBigNode.removeNodeFromBigNode(this.getId());
      } catch (Exception ex) {
        // ignored
      }
    }
    this._parentBigNode = null;   // release memory
  }

  public Node	getParentBigNodeRef()
  {
    return _parentBigNode;
  }


//////////////////////// _shortcut
    /**
     *
     */
    public boolean hasShortCut() {
        if (this._shortcut == null)
            return false;
        return true;
    }

    /**
     *
     */
    public void setShortCut(ResourceLink r) throws InvalidParameterXcp {

        if (null == r)  throw new NullPointerException("shortcut");
  	// The shortcut is neither put into the table of values here nor marked modified. It reaches
  	// the table only when updateHashtable runs.
  	this._shortcut = r;
    }

    /**
     *
     */
    public void removeShortcut() {
        //in memory
        if (this._shortcut == null) return;
  	this._shortcut = null;

    }
    /**
     *
     */
    public ResourceLink getShortcut() {
	return this._shortcut;
    }

    //////////////////////// transient resource groups


  /**
   * Add a new unsavable Resource Group Reference, must have unique id
   * @param      resourceGroup           ResourceGroup that needs to be referenced
   * @pre ResourceGroup must not be null
   * @pre ResourceGroup's id attribute must not exist in mem
   * @post ResourceGroup is added to hashtable (whether or not created)
   */
  public void addTransientResourceGroupRef(ResourceGroup resourceGroup)
    throws DuplicateElementXcp
  {

    if (null == resourceGroup) throw new NullPointerException("resourceGroup");

    //create the hashtable if needed
    if (null == this._transientResourceGroups)
    {
      this._transientResourceGroups = new ExtHashtable(DEFAULT_RESOURCE_GROUPS_HASHTABLE_SIZE);
      // The transient table is registered under this literal key. The copy and conversion methods
      // use the same string, so all of them must stay in step.
      putTrans("TRANSIENT_RESOURCE_GROUPS", this._transientResourceGroups);
    }
    else if (_transientResourceGroups.containsKey(resourceGroup.getId()))
    {
      throw new DuplicateElementXcp(resourceGroup.getId().toString());
    }

    resourceGroup.setNodeRef(this);
    this._transientResourceGroups.put(resourceGroup.getId(), resourceGroup); //guaranteed to be a new one by check above

  }
  /**
   * removes specified transient Resource Group reference, throws exception if not present
   * @param      resourceGroupID           ResourceGroup identifier to identify resource group to be removed
   * @pre resourceGroupID must not be null
   * @pre ResourceGroup's id attribute must exist in mem
   * @post ResourceGroup is removed from hashtable
   */
  public void removeTransientResourceGroup(ObjectId resourceGroupID) throws ItemNotFoundXcp
  {

    if(null == resourceGroupID) throw new NullPointerException("id");
    if ((null == this._transientResourceGroups) || (null == this._transientResourceGroups.remove(resourceGroupID)))
      throw new ItemNotFoundXcp(resourceGroupID.toString());
  }
  /**
   * removes all transient resourceGroups
   * @post transient resourceGroups are removed from hashtable
   */
  public void removeAllTransientResourceGroups(){

    if (null != this._transientResourceGroups)
    {
      // Cleared but kept, so hasTransientResourceGroups stays true.
      this._transientResourceGroups.clear();
    }
  }
  /**
   * Retrieves specified transient resourceGroup reference, throws exception if nonexistant
   * @param      resourceGroupID         ResourceGroup identifier for retrieval purpose
   * @pre resourceGroupID must not be null
   * @pre ResourceGroup must exist in mem
   * @return ResourceGroup specified by resourceGroupID
   */
  public ResourceGroup getTransientResourceGroupRef(ObjectId resourceGroupID)
    throws ItemNotFoundXcp
  {
    ResourceGroup resourceGroup;
    if(null == resourceGroupID) throw new NullPointerException("id");
    //in memory
    else if ((null == this._transientResourceGroups)
      || (null == (resourceGroup = (ResourceGroup)this._transientResourceGroups.get(resourceGroupID))) )
      throw new ItemNotFoundXcp(resourceGroupID.toString());
    else
      return resourceGroup;
  }

    /**
     *	Tells if there are any transient resource groups.
     */
    public boolean hasTransientResourceGroups()
    {
        //in memory
        if (null == this._transientResourceGroups)
            return false;
        else
            return true;
    }
  /**
   * Retrieves enumeration of all transient resourceGroup references.
   * @pre none
   * @return Enumeration of all transient ResourceGroups, empty if there are none
   */
  public Enumeration getTransientResourceGroupRefs(){
  //in memory
    if (null == this._transientResourceGroups)
    {
      return EmptyEnumeration.ENUMERATION;
    }
    return this._transientResourceGroups.elements();

  }

    /**
     * Determines if the transient resource group is contained in this
     * node.
     * @param      id            Resource group identifier.
     * @return     true if this resource group is referenced by this node, false otherwise.
     */
    public boolean containsTransientResourceGroup(ObjectId id) {
   //in memory
    if(null == id) throw new NullPointerException("id");
    if (null == this._transientResourceGroups)
    {
      return false;
    }
    else
    {
      return _transientResourceGroups.containsKey(id);
    }
  }
    /**
     *	Enumerates the persistent resource groups followed by the transient ones.
     * WARNING: when only one kind exists, the enumeration is over the hashtable itself,
     * so do not add/remove to the hashtable while enumerating
     */
    public Enumeration getAllResourceGroupRefs(){
    	if((null == this._resourceGroups) && (null == this._transientResourceGroups))
    	{
            return EmptyEnumeration.ENUMERATION;
        }
    	if (null == this._transientResourceGroups) {
            return this._resourceGroups.elements();
    	}

        else if (null == this._resourceGroups) {
    	    return this._transientResourceGroups.elements();
    	}
        else{
    		// In the mixed case a new Vector holds the persistent groups first, then the transient
    		// ones. Later changes to either table therefore do not affect this enumeration. The
    		// size is only an initial capacity.
    		Vector all = new Vector(DEFAULT_RESOURCE_GROUPS_HASHTABLE_SIZE);
    		Enumeration e = this._resourceGroups.elements();
    		while (e.hasMoreElements()) {
    			all.add(e.nextElement());
    		}

    		Enumeration e2 = this._transientResourceGroups.elements();
    		while (e2.hasMoreElements()) {
    			all.add(e2.nextElement());
    		}

            return all.elements();
        }
    }

///////////// end transient resource group //////////////////

    public Object copyForGUICutCopyPaste(Hashtable createdObjects) throws CloneXcp{
        Node newNode;
        // createdObjects maps originals to copies for one copy operation. An object reached twice
        // returns its first copy, so shared references stay shared.
        if (null==createdObjects) {createdObjects=new Hashtable(5);}
        else if (createdObjects.containsKey(this)) return createdObjects.get(this);
        //make shallow copy
        newNode=(Node)super.copyForGUICutCopyPaste(createdObjects);
        //remove persistent variables while fills hashtable with new ones
        newNode._conceptMap=null;
	// The copy starts with no map, parent, contained nodes, connections or resource groups.
	// Whatever the copy received from the original is dropped, along with its keys, before new
	// collections are built, so adding to the copy does not reach the original's collections.
	newNode._parentBigNode=null;
	newNode._containedNodes=null;
	//lose old connections
	newNode._outgoingConnections=null;
	newNode._incomingConnections=null;
	newNode.remove(Node.OUTGOING_CONNECTIONS_KEY);
	newNode.remove(Node.INCOMING_CONNECTIONS_KEY);
	//lose old nodes
	newNode.remove(Node.CONTAINED_NODES_KEY);
	//lose old resource groups
	newNode._resourceGroups=null;
	newNode._transientResourceGroups=null;
	newNode.remove(Node.RESOURCE_GROUPS_KEY);
        newNode.removeTrans("TRANSIENT_RESOURCE_GROUPS");

        //make sure new table correct now
	newNode.updateHashtable();
        //now deep copy all the referenced objects

	ResourceGroup resourceGroup=null;
        Node childNode=null;
	//add nested nodes
        if (this.isBigNode())
	{
	  for (Enumeration e = this.getNodeWithinBigNodeRefs(); e.hasMoreElements();)
		 {
		        // Children are copied through the same createdObjects. An add that fails here is
		        // skipped silently, while a failing resource group add below aborts the whole copy
		        // with CloneXcp.
		        childNode = (Node)  ((Node) e.nextElement()).copyForGUICutCopyPaste(createdObjects);
		        try
			{
			    newNode.addNodeToBigNode(childNode);
			}
		   catch (Exception exx) {}
		}
        }
	//done new nodes

        //add new resource groups
	for (Enumeration f = this.getResourceGroupRefs(); f.hasMoreElements();)
	{
	   resourceGroup = (ResourceGroup) ((ResourceGroup) f.nextElement()).copyForGUICutCopyPaste(createdObjects);
	   try        {
           newNode.addResourceGroupRef(resourceGroup);
	   }
	   catch (Exception exc){    throw new CloneXcp(exc.getMessage());       }
	}
	//done resource groups
	//add transient resource groups
	for (Enumeration f = this.getTransientResourceGroupRefs(); f.hasMoreElements();)
	{
	   resourceGroup = (ResourceGroup) ((ResourceGroup) f.nextElement()).copyForGUICutCopyPaste(createdObjects);
	   try        {
           newNode.addTransientResourceGroupRef(resourceGroup);
	   }
	   catch (Exception exc){    throw new CloneXcp(exc.getMessage());       }
	}
	//done transient resource groups

        return newNode;
    }



    /**
    * WARNING
    * _incomingConnections, _outgoingConnections, and _containedNodes
    * may contain references to circular objects. So they cannot be converted
    */
    public Object CloneConvertRefsToIDsAndAddToHT(Hashtable createdObjects) throws CloneXcp
    {
        Node newNode;

        // Same rule as in copyForGUICutCopyPaste: a second visit returns the existing copy.
        if (null==createdObjects) {createdObjects=new Hashtable(5);}
        else if (createdObjects.containsKey(this)) return createdObjects.get(this);

        //make shallow copy
        newNode=(Node)super.CloneConvertRefsToIDsAndAddToHT(createdObjects);

        //first, set anything containing a transient to NULL

	newNode._conceptMap=null;
	newNode._parentBigNode=null;
	newNode._containedNodes=null;
	//lose old connections
	newNode._outgoingConnections=null;
	newNode._incomingConnections=null;
	newNode._resourceGroups=null;
	newNode._transientResourceGroups=null;
	newNode.remove(Node.OUTGOING_CONNECTIONS_KEY);
	newNode.remove(Node.INCOMING_CONNECTIONS_KEY);
	//lose old nodes
	newNode.remove(Node.CONTAINED_NODES_KEY);
	//lose old resource groups
	newNode.remove(Node.RESOURCE_GROUPS_KEY);
    newNode.removeTrans("TRANSIENT_RESOURCE_GROUPS");
	//make sure updated now
	newNode.updateHashtable();


	//store the copied ref if already created, otherwise the id string
	if (null != this._conceptMap)
	{
	      newNode._conceptMap=(ConceptMap)createdObjects.get(this._conceptMap);
	      // Only a map or parent already copied in this operation is linked directly. Otherwise
	      // the id string is stored, and ConvertIDsToRefs later resolves it through the table of
	      // values.
	      if (newNode._conceptMap==null) newNode.put(Node.CONCEPT_MAP_KEY, this._conceptMap.getId().toString());
	      else newNode.put(Node.CONCEPT_MAP_KEY, newNode._conceptMap);
	}

	if (null != this._parentBigNode)
	{
	      newNode._parentBigNode=(Node)createdObjects.get(this._parentBigNode);
	      if (newNode._parentBigNode==null) newNode.put(Node.PARENT_BIG_NODE_KEY, this._parentBigNode.getId().toString());
	      else newNode.put(Node.PARENT_BIG_NODE_KEY, newNode._parentBigNode);
	}



        //now deep copy all the referenced objects

	ResourceGroup resourceGroup=null;
        Node childNode=null;
	//now add nested nodes
        if (this.isBigNode())
	{
            Enumeration e = this.getNodeWithinBigNodeRefs();
            if (e.hasMoreElements())
            {
                // The vector is created only when there is at least one child, so a copy of an
                // empty big node is not a big node.
                newNode._containedNodes = new ExtVector(11);
            }
	    for ( ; e.hasMoreElements();)
	    {
	        // Children go straight into the vector rather than through addNodeToBigNode, so no
	        // detach, loop or parent checks run. Each child sets its own parent key in its own
	        // call.
	        childNode = (Node) ((Node) e.nextElement()).CloneConvertRefsToIDsAndAddToHT(createdObjects);
                newNode._containedNodes.addElement( childNode );
	    }
            //if not empty, update hashtable to make
            //permanent change
            if (this._containedNodes != null)
            {
                if (!this._containedNodes.isEmpty())
                {
                    newNode.put( Node.CONTAINED_NODES_KEY, newNode._containedNodes );
                }
            }
        }
	//done nested nodes
        //now add new resource groups
        Enumeration f = this.getResourceGroupRefs();
        if (f.hasMoreElements())
	    {
            // Likewise, the copy gets a resource group table only when the original has at least
            // one group. Only then is it stored under RESOURCE_GROUPS_KEY.
            newNode._resourceGroups = new ExtHashtable(11);
	    }
	    for ( ; f.hasMoreElements();)
	    {
	        resourceGroup = (ResourceGroup) ((ResourceGroup) f.nextElement()).CloneConvertRefsToIDsAndAddToHT(createdObjects);
            newNode._resourceGroups.put(resourceGroup.getId(),resourceGroup);
	    }
	    //done resource groups
	    //if not empty, update hashtable to make
            //permanent change
            if (newNode._resourceGroups != null)
            {
                if (!newNode._resourceGroups.isEmpty())
                {
                    newNode.put( Node.RESOURCE_GROUPS_KEY, newNode._resourceGroups );
                }
            }

	    //------ add transient now!
	    Enumeration g = this.getTransientResourceGroupRefs();
        if (g.hasMoreElements())
	    {
            newNode._transientResourceGroups = new ExtHashtable(11);
            newNode.putTrans("TRANSIENT_RESOURCE_GROUPS", newNode._transientResourceGroups);
	    }
	    for ( ; g.hasMoreElements();)
	    {
	        resourceGroup = (ResourceGroup) ((ResourceGroup) g.nextElement()).CloneConvertRefsToIDsAndAddToHT(createdObjects);
            newNode._transientResourceGroups.put(resourceGroup.getId(),resourceGroup);
	    }
	    //done transient resource groups
	    //store in the table of values too, so ConvertIDsToRefs can restore them
            if (newNode._transientResourceGroups != null)
            {
                newNode.put( "TRANSIENT_RESOURCE_GROUPS", newNode._transientResourceGroups );
            }

        return newNode;
    }
        //////////////////////////////////////////////////// Conversion
    /**
     * Only purpose is to relink persistant data members for a tree of subobjects
     * from table of values.
     * So can assume client only needs one level of subobjects.  To get lower levels, must recursively
     * set each level ref, then grab that next level's hash item and check if Id, ref needed, etc.
     *
     *This will have to call the ConvertIDsToRefs in Entity.java, which calls the ConvertIDsToRefs
     * method for its graphics
     *@pre any data read from file has already been parsed and table of value created
     *@post ref ties between persistent objects are restored
     */
    public void ConvertIDsToRefs(Hashtable tov, Vector visited) throws IncompatibleVersionXcp, EssentialFieldMissingXcp, VersionMismatchXcp
    {
		//Will contain referenced ids or refs
		Object obj=null;

		// A null list starts a fresh one for this conversion.
		if (visited == null) {
		    visited = new Vector(11);
		}

		// A node already in visited is skipped entirely, including the superclass conversion.
		if (visited.contains(this)) {
		    return;
		} else {
		    super.ConvertIDsToRefs(tov,visited);  //calls parent class
		}

    //note obj gets reused in these parts of the code

	//////////////////////////////////// _matchableSymbol
	_matchableSymbol = (String)get(Node.MATCHABLE_SYMBOL_KEY);
	////////////////////////////////////////////////// _containedNodes
	_containedNodes = (ExtVector)get(Node.CONTAINED_NODES_KEY); //only need one level, since _allNodes
	//handled by owning map
	/////////////////////////////////////////////// _phrase
	_phrase = (String)get(Node.PHRASE_KEY);
	if (null==_phrase)
	{
		// Defaulted and marked modified so the substitute label is written back.
		this._phrase = DEFAULT_PHRASE; this.setModified();
	}
	////////////////////////////////////////////////// _resourceGroups
	_resourceGroups  = (ExtHashtable)get(Node.RESOURCE_GROUPS_KEY);
	///////////////////////////////////////////////// _conceptMapRef
	obj = get(Node.CONCEPT_MAP_KEY);
	// Only an id string is resolved here. If the key already holds a reference, _conceptMap keeps
	// its current value. An id with no ConceptMap in tov leaves the string under the key.
	if (obj instanceof String)
	{
	    if (null!=(obj=tov.get(obj)))
	    {
            if (obj instanceof ConceptMap)
            {
                _conceptMap  = (ConceptMap)obj;
                // The resolved reference replaces the id string in the table, and the same happens
                // for the parent below.
                this.put(Node.CONCEPT_MAP_KEY,obj);
            }
	    }
	}

    /////////////////////////////////////////////_parentBigNode
    obj = get(Node.PARENT_BIG_NODE_KEY);
    // Reset first, so a missing or unresolvable entry leaves this node at the top level.
    _parentBigNode = null;
    if (null != obj)
    {
        if (obj instanceof String){
            if (null!=(obj=tov.get(obj)))
            {
                if (obj instanceof Node)
                {
                    _parentBigNode  = (Node)obj;
                    this.put(Node.PARENT_BIG_NODE_KEY,obj);
                }
            }
        } else if (obj instanceof Node) {
            _parentBigNode = (Node)obj;
        }
    }

	//if there are subobjects to "set up", will have to do so from tov

	if (null!=_resourceGroups)
	{
        for (Enumeration e = _resourceGroups.elements(); e.hasMoreElements();)
        {

            ((ResourceGroup)e.nextElement()).ConvertIDsToRefs(tov,visited);
        }
	}
	////////////////////////////////////////////////// _transientResourceGroups
	_transientResourceGroups  = (ExtHashtable)get("TRANSIENT_RESOURCE_GROUPS");
	if (null!=_transientResourceGroups)
	{
        for (Enumeration e = _transientResourceGroups.elements(); e.hasMoreElements();)
        {

            ((ResourceGroup)e.nextElement()).ConvertIDsToRefs(tov,visited);
        }
        //move from the persistent table to the transient one
        this.putTrans("TRANSIENT_RESOURCE_GROUPS",_transientResourceGroups);
        this.remove("TRANSIENT_RESOURCE_GROUPS");
	}
	/////////////////////////////////////////////////////// _containedNodes
	if (null!=_containedNodes && !_containedNodes.isEmpty())
	{
		// Contained nodes are converted last, after this node's own references are in place.
		for(Enumeration e = _containedNodes.elements(); e.hasMoreElements();)
		{
		    ((Node)e.nextElement()).ConvertIDsToRefs(tov,visited);
		}
	}
    }

////////////////////////////////////////////conversion
    public void  updateTransients() throws IncompatibleVersionXcp, VersionMismatchXcp, EssentialFieldMissingXcp
    {
    super.updateTransients();
	int misMatchCount=0;

    try{



        // An entry of the wrong type, such as an id string left under CONCEPT_MAP_KEY, makes a
        // cast fail and ends as IncompatibleVersionXcp.
        _conceptMap  = (ConceptMap)get(Node.CONCEPT_MAP_KEY);
        _matchableSymbol = (String)get(Node.MATCHABLE_SYMBOL_KEY);
        _containedNodes = (ExtVector)get(Node.CONTAINED_NODES_KEY);
        _parentBigNode = (Node)get(Node.PARENT_BIG_NODE_KEY);

        ///////////////////////// _phrase

    _phrase = (String)get(Node.PHRASE_KEY);
	 //a missing phrase is replaced by the default and reported below
    if (null==_phrase)
    {
		misMatchCount++;
		_phrase = DEFAULT_PHRASE;
		this.setModified();
     }


    ///////////////////////// _resourceGroups

    _resourceGroups = (ExtHashtable)get(Node.RESOURCE_GROUPS_KEY);

    //////////////////////// _shortcut

    _shortcut = (ResourceLink) get(Node.SHORTCUT_KEY);

   }catch (ClassCastException cce) {
     throw new IncompatibleVersionXcp();
    }
    // Thrown only after all fields are filled in, so a caller that catches it still has a node
    // labelled DEFAULT_PHRASE.
    if (misMatchCount>0) throw new VersionMismatchXcp();
    }

   public void updateHashtable()
   {
     super.updateHashtable();
     // Each field is written when set and its key removed when null, so a cleared field leaves no
     // stale entry. Connections, contained nodes and resource groups are not written here; they
     // reach the table only through their own put calls.
     if (_phrase != null) put(Node.PHRASE_KEY,_phrase);
     else remove(Node.PHRASE_KEY);
     if (_matchableSymbol != null) put(Node.MATCHABLE_SYMBOL_KEY,_matchableSymbol);
     else remove(Node.MATCHABLE_SYMBOL_KEY);
     if (_conceptMap != null) put(Node.CONCEPT_MAP_KEY, _conceptMap);
     else remove(Node.CONCEPT_MAP_KEY);
     if (_parentBigNode != null) put(Node.PARENT_BIG_NODE_KEY, _parentBigNode);
     else remove(Node.PARENT_BIG_NODE_KEY);
     if (_shortcut != null) put(Node.SHORTCUT_KEY, _shortcut);
     else remove(Node.SHORTCUT_KEY);
   }
}
