/*
 * Shows a concept map as a Swing tree in which one map node can appear under several parents, each
 * appearance being its own PropositionTreeNode. Every map node keeps, under PROP_TREE_NODE_KEY, a
 * vector of the tree nodes that currently show it, and each insertion or removal must keep that
 * vector in step with the model. initialize fills the top level, and expansion events then build
 * deeper levels lazily. The add, remove and text-change methods patch the tree in place after map
 * edits and reinsert nodes in case-insensitive label order.
 */
package nlk.listView.gui;

import java.awt.Component;
import java.awt.Font;
import java.awt.Rectangle;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.Connection;
import nlk.base.Node;
import nlk.base.Proposition;

public class PropositionTree extends JTree
        implements TreeExpansionListener {
    /**
     * Every insertion and removal goes through this model, so the tree gets the structure events
     * that keep its rows current.
     */
    DefaultTreeModel _model;

    public PropositionTree(DefaultTreeModel model){
        super(model);
        _model = model;
        setCellRenderer(new PropTreeCellRenderer(this));
        setDoubleBuffered(true);
        setRootVisible(false);
        // Handles must be set visible, since we have multiple roots.
        setShowsRootHandles(true);
        setScrollsOnExpand(false);
    }

    /**
     * Each child of the expanded node gets its children and grandchildren added, so those rows
     * show expand handles before the user opens them. The cast requires every child to be a
     * PropositionTreeNode.
     */
    public synchronized void treeExpanded(TreeExpansionEvent e){
        DefaultMutableTreeNode dmtNode = (DefaultMutableTreeNode)e.getPath().getLastPathComponent();
        Enumeration enumer = dmtNode.children();
        while (enumer.hasMoreElements()){
            addChildren((PropositionTreeNode)enumer.nextElement(),true);
        }
    }

    public synchronized void treeCollapsed(TreeExpansionEvent e){
    }


    /**
     * The listener is registered before expandLevel, so each expansion that call triggers adds the
     * next levels through treeExpanded. That lets the tree reach deeper than the two levels built
     * here, and the final scroll returns the view to the top.
     */
    public synchronized void initialize(ConceptMap map){
        log("initialize");

        Vector rootNodes = getRootNodes(map);
        DefaultMutableTreeNode dmtRoot = (DefaultMutableTreeNode)_model.getRoot();

        PropositionTreeNode ptNode = null;
        Enumeration enumer = rootNodes.elements();
        while (enumer.hasMoreElements()) {
            ptNode = new PropositionTreeNode((Node)enumer.nextElement());
            addChildNode(dmtRoot,ptNode);
            addToControlVector(ptNode);
        }
        expandChildren(dmtRoot);

        enumer = dmtRoot.children();
        while (enumer.hasMoreElements()){
            addChildren((PropositionTreeNode)enumer.nextElement(),true);
        }

        addTreeExpansionListener(this);
        expandLevel(5);
        scrollRectToVisible(new Rectangle(0,0,0,0));
    }

    /**
     * addNode also takes a node off the top level once it has parents.
     */
    public synchronized void addProposition(Proposition proposition){
        Node nodes[] = proposition.getNodes();
        for (int i = 0; i < nodes.length; i++) {
            addNode(nodes[i]);
        }
    }

    /**
     * Walks the chain from the last node to the first, so a later link's tree nodes are handled
     * before the ones above them.
     */
    public synchronized void removeProposition(Proposition proposition){
        log("removeProposition !!! " + proposition);

        Node nodes[] = proposition.getNodes();
        // These are the live control vectors, not copies, so removals made for later nodes are
        // seen by the checks for earlier ones.
        Vector afterVectors[] = new Vector[nodes.length];
        for (int i=0; i<nodes.length; i++) {
            afterVectors[i] = getControlVector(nodes[i]);
        }

        for (int i=nodes.length-1; i>=0; i--) {
            Node    node = nodes[i];
            Vector  beforeVector = getControlVector(node);

            // Iterates over a copy because the loop removes from the vector and addNode may add to
            // it.
            Enumeration enumer = ((Vector)beforeVector.clone()).elements();

            while (enumer.hasMoreElements()) {
                DefaultMutableTreeNode dmtBeforeChild = (DefaultMutableTreeNode)enumer.nextElement();

                // Counts children that do not show the next node of the chain; the last node has
                // no next node, so its count stays 0.
                int uniqueCount = 0;
                if (i < nodes.length-1) {
                    Enumeration enumeration = dmtBeforeChild.children();
                    while (enumeration.hasMoreElements()) {
                        Object obj = enumeration.nextElement();
                        if (!afterVectors[i+1].contains(obj)) uniqueCount++;
                    }
                }

                if ((uniqueCount == 0) &&                                   //Include only those without children not in tree
                    ((i == 0) || (i > 0 && afterVectors[i-1].contains(dmtBeforeChild.getParent()))) // Include only those whose parent was in tree
                    ) {
                    // addNode then re-places the node from its current connections, either under
                    // its remaining parents or at the top level.
                    _model.removeNodeFromParent(dmtBeforeChild);
                    beforeVector.remove(dmtBeforeChild);
                    addNode(node);
                }
            }
        }
    }


    /**
     * Removes the proposition with the ends of every connection swapped. A connection that throws
     * is printed and left out, and if the Proposition constructor throws, nothing is removed.
     */
    public synchronized void reverseProposition(Proposition proposition){
        Vector revConns = new Vector();

        Enumeration connRefs = proposition.getConnectionRefs();
        while (connRefs.hasMoreElements()) {
            Connection conn = (Connection) connRefs.nextElement();
            try {
                Connection newConnection = new Connection(
                        conn.getSecondNodeRef(),
                        conn.getFirstNodeRef());
                revConns.add(newConnection);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            Proposition newProposition = new Proposition(revConns);
            removeProposition(newProposition);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Once a node has any incoming connection, its displays directly under the root are dropped
     * from the model and from the control vector, so it no longer shows as a top-level row.
     */
    public synchronized void addNode(Node node){
        addNode(node,new Vector(),new Vector());

        Vector parents = new Vector();
        Enumeration enumer = node.getIncomingConnectionRefs();
        while (enumer.hasMoreElements()) {
            Connection conn = (Connection)enumer.nextElement();
            Node parent = conn.getFirstNodeRef();
            if (!parents.contains(parent)){
                parents.add(parent);
            }
        }

        DefaultMutableTreeNode root = (DefaultMutableTreeNode)_model.getRoot();

        Vector removeList = new Vector();
        enumer = getControlVector(node).elements();
        while (enumer.hasMoreElements()){
            DefaultMutableTreeNode dmtChild = (DefaultMutableTreeNode)enumer.nextElement();
            if ((dmtChild.getParent() == root) && !parents.isEmpty()){
                _model.removeNodeFromParent(dmtChild);
                removeList.add(dmtChild);
            }
        }
        (getControlVector(node)).removeAll(removeList);
    }

    /**
     * path holds the nodes on the current recursion chain and is cloned before it grows, so
     * sibling branches stay independent and a cycle stops when it meets a node already on the
     * chain. exclude lists parent displays under which this node must not be placed.
     */
    protected synchronized void addNode(Node node, Vector path, Vector exclude){
        DefaultMutableTreeNode root = (DefaultMutableTreeNode)_model.getRoot();
        PropositionTreeNode parentPTN = null;
        boolean parentFlag = false;
        Vector controlVector = getControlVector(node);
        if (path.contains(node)){
//            stop condition
            return;
        } else {
            path = (Vector)path.clone();
            path.add(node);
        }
        Enumeration enumer = node.getIncomingConnectionRefs();
        // A node without incoming connections goes to the top level, and its outgoing connections
        // are not followed.
        if (!enumer.hasMoreElements()){
            if (!isAlreadyChild(root,node)){
                PropositionTreeNode ptNode = new PropositionTreeNode(node);
                addChildNode(root,ptNode);
                controlVector.add(ptNode);
                scrollPathToVisible(new TreePath(ptNode.getPath()));
            }
        } else {
                // A node shown exactly once, as a top-level row, has just gained a parent. Its
                // existing subtree is moved under the first eligible parent display, and the
                // method returns without visiting further parents or the node's children.
                if (controlVector.size() == 1) {
                    parentPTN = (PropositionTreeNode)controlVector.get(0);
                    if (root.isNodeChild(parentPTN)){
                        parentFlag = true;
                    }
                }
                while (enumer.hasMoreElements()){
                    Connection conn = (Connection)enumer.nextElement();
                    Node parent = conn.getFirstNodeRef();
                    // This is the vector stored on the parent, so displays that the recursive call
                    // below creates are already in it when the loop reads it.
                    Vector pControlVector = getControlVector(parent);
                    // make sure the parent was added
                    if (pControlVector.isEmpty()){
                        addNode(parent,path,new Vector());
                    }
                    for (int i = 0; i < pControlVector.size(); i++) {
                        PropositionTreeNode ptNode = (PropositionTreeNode)pControlVector.elementAt(i);
                        if (!exclude.contains(ptNode)){
                            if (parentFlag){
                                setNewParent(parentPTN,ptNode);
                                return;
                            } else {
                                if (!isAlreadyChild(ptNode,node)){
                                    parentPTN = new PropositionTreeNode(node);
                                    addChildNode(ptNode,parentPTN);
                                    controlVector.add(parentPTN);
                                    scrollPathToVisible(new TreePath(parentPTN.getPath()));
                                }
                            }
                        }
                    }
                }
            enumer = node.getOutgoingConnectionRefs();
            while (enumer.hasMoreElements()){
                Connection conn = (Connection)enumer.nextElement();
                Node child = conn.getSecondNodeRef();
                // Displays of this node that already have the child above them are excluded. For
                // example, with A→B→A, the display of B under A has A as an ancestor, so A is not
                // placed beneath it.
                Vector excludeList = new Vector();
                for (int i = 0; i < controlVector.size(); i++) {
                    PropositionTreeNode ptNode = (PropositionTreeNode)controlVector.get(i);
                    if (isAncestor(ptNode,child)){
                        excludeList.add(ptNode);
                    }
                }
                addNode(child,path,excludeList);
            }
        }
    }

    /**
     * Before a display is removed, each child whose map node has fewer than two incoming
     * connections moves to the top level. This happens before removeFromControlVector, so those
     * moved children stay registered.
     */
    public synchronized void removeNode(Node node){
        DefaultMutableTreeNode root = (DefaultMutableTreeNode)_model.getRoot();
        Vector controlVector = getControlVector(node);
        Vector displays = (Vector)controlVector.clone();
        for (int i = 0; i < displays.size(); i++) {
            PropositionTreeNode parentPTN = (PropositionTreeNode)displays.get(i);
            // The children are copied first because setNewParent detaches them during the loop.
            Enumeration enumer = Collections.enumeration(Collections.list(parentPTN.children()));
            while (enumer.hasMoreElements()){
                PropositionTreeNode childPTN = (PropositionTreeNode)enumer.nextElement();
                Node child = childPTN.getNode();
                Enumeration parents = child.getIncomingConnectionRefs();
                int ii;
                // Stops counting at 2: a child with one parent gets ii == 1 and moves to the root,
                // while one with three parents gets ii == 2 and is removed with this display.
                for (ii = 0; ii < 2 && parents.hasMoreElements(); ii++) parents.nextElement();
                try {
                    if (ii < 2 && !isAlreadyChild(root,child)){
                        setNewParent(childPTN,root);
                    }
                } catch (Exception ex){
                    ex.printStackTrace();
                }
            }
            try {
                _model.removeNodeFromParent(parentPTN);
            } catch (Exception ex){
                ex.printStackTrace();
            }
            removeFromControlVector(parentPTN);
        }
        controlVector.clear();
    }

    /**
     * Reinserting each display under its own parent makes addChildNode recompute its sorted place
     * from the new label.
     */
    public synchronized void nodeTextChanged(Node node, String text){
        Enumeration enumer = getControlVector(node).elements();
        while (enumer.hasMoreElements()){
            DefaultMutableTreeNode dmtChild = (DefaultMutableTreeNode)enumer.nextElement();
            setNewParent(dmtChild,(DefaultMutableTreeNode)dmtChild.getParent());
        }
    }


    /**
     * Shows six levels below the root: the call at level 5 shows the root's children, and each
     * call down to level 0 still shows its own children.
     */
    private void expandLevel(int level){
        expandChildren((DefaultMutableTreeNode)_model.getRoot(),level);
    }

    /**
     * Checks the parents of ptNode, not ptNode itself, and stops at a parent that is not a
     * PropositionTreeNode or at null.
     */
    private boolean isAncestor(PropositionTreeNode ptNode, Node node){
        TreeNode parent = ptNode.getParent();
        if (parent instanceof PropositionTreeNode){
            PropositionTreeNode parNode = (PropositionTreeNode)parent;
            if (parNode.getNode() == node){
                return true;
            } else {
                return isAncestor(parNode,node);
            }
        }
        return false;
    }

    private void addToControlVector(PropositionTreeNode ptNode) {
        getControlVector(ptNode.getNode()).add(ptNode);
    }

    /**
     * Unregisters ptNode and its whole subtree from the control vectors, without touching the
     * model.
     */
    private void removeFromControlVector(PropositionTreeNode ptNode) {
        (getControlVector(ptNode.getNode())).remove(ptNode);
        Enumeration enumer = ptNode.children();
        while (enumer.hasMoreElements()){
            removeFromControlVector((PropositionTreeNode)enumer.nextElement());
        }
    }

    /**
     * Removing the node drops the expansion state of its subtree. The rows that were visible are
     * collected first and made visible again after the sorted reinsert.
     */
    private void setNewParent(DefaultMutableTreeNode dmtChild, DefaultMutableTreeNode newParent){
        Vector visibleChildren = getVisibleChildren(dmtChild);

        _model.removeNodeFromParent(dmtChild);
        addChildNode(newParent,dmtChild);

        Enumeration enumer = visibleChildren.elements();
        while (enumer.hasMoreElements()){
            DefaultMutableTreeNode dmtVisChild = (DefaultMutableTreeNode)enumer.nextElement();
            scrollPathToVisible(new TreePath(dmtVisChild.getPath()));
        }
        scrollPathToVisible(new TreePath(dmtChild.getPath()));
    }

    /**
     * Only visible non-leaf children are descended into, so the subtree of a hidden child is
     * skipped.
     */
    private Vector getVisibleChildren(DefaultMutableTreeNode dmtNode){
        Vector children = new Vector();
        if (isVisible(new TreePath(dmtNode.getPath()))){
            children.add(dmtNode);
        }
        Enumeration enumer = dmtNode.children();
        while (enumer.hasMoreElements()){
            DefaultMutableTreeNode dmtChild = (DefaultMutableTreeNode)enumer.nextElement();
            if (isVisible(new TreePath(dmtChild.getPath()))){
                children.add(dmtChild);
                if (!dmtChild.isLeaf()){
                    children.addAll(getVisibleChildren(dmtChild));
                }
            }
        }
        return children;
    }

    /**
     * Compares map nodes by identity, among direct children only.
     */
    private boolean isAlreadyChild(DefaultMutableTreeNode parent, Node node) {
        int i;
        int size = parent.getChildCount();
        for (i = 0; i < size; i++) {
            PropositionTreeNode child = (PropositionTreeNode)parent.getChildAt(i);
            if (child.getNode() == node) return true;
        }

        return false;
    }

    /**
     * With expand set to true, each new child also gets one level beneath it, so one call fills
     * two levels. A child that already appears above ptParent is skipped only when ptParent's map
     * node is a Concept.
     */
    private void addChildren(PropositionTreeNode ptParent, boolean expand){
        Enumeration enumer = ptParent.getNode().getOutgoingConnectionRefs();

        while (enumer.hasMoreElements()) {
            Connection conn = (Connection) enumer.nextElement();
            Node child = conn.getSecondNodeRef();

            if (!containsInChildren(ptParent, child) &&                    // already in children
                    (!isAncestor(ptParent, child) ||                // if this is the case, it would recursively add it's parents.
                     !(ptParent.getNode() instanceof Concept)) // To correct this, allow a node to be a child only one time per branch
                    ) {
                PropositionTreeNode ptChild = new PropositionTreeNode(child);
                addToControlVector(ptChild);
                addChildNode(ptParent, ptChild);
                if (expand) addChildren(ptChild, false);
            }
        }
    }

    private boolean containsInChildren(TreeNode parent, Node node) {
        Enumeration enumer = parent.children();
        while (enumer.hasMoreElements()){
            PropositionTreeNode ptNode = (PropositionTreeNode)enumer.nextElement();
            if (ptNode.getNode() == node){
                return true;
            }
        }

        return false;
    }

    private void expandChildren(DefaultMutableTreeNode itsParent) {
        Enumeration enumer = itsParent.children();
        while (enumer.hasMoreElements()) {
            DefaultMutableTreeNode dmtChild = (DefaultMutableTreeNode) enumer.nextElement();
            scrollPathToVisible(new TreePath(dmtChild.getPath()));
        }
    }

    private void expandChildren (DefaultMutableTreeNode itsParent,int level){
        Enumeration enumer = itsParent.children();
        while (enumer.hasMoreElements()){
            DefaultMutableTreeNode dmtChild = (DefaultMutableTreeNode)enumer.nextElement();
            scrollPathToVisible(new TreePath(dmtChild.getPath()));
            if (level > 0){
                expandChildren(dmtChild,level-1);
            }
        }
    }

    /**
     * Falls back to the map's first concept when every concept has an incoming connection; an
     * empty map yields an empty vector.
     */
    protected Vector getRootNodes(ConceptMap conceptMap) {
        Vector vec = new Vector();

        Enumeration enumer = conceptMap.getConceptRefs();

        while (enumer.hasMoreElements()) {
            Concept concept = (Concept) enumer.nextElement();
            // Only nodes without incoming connection can be root
            if (!concept.getIncomingConnectionRefs().hasMoreElements() &&
                    !vec.contains(concept)) {
                vec.add(concept);
            }
        }

        // Return at least one node if no roots exist
        if (vec.isEmpty()) {
            enumer = conceptMap.getConceptRefs();

            if (enumer.hasMoreElements())
                vec.add(enumer.nextElement());
        }

        return vec;
    }

    /**
     * Equal labels go after existing ones. For example, with children apple and Cat, banana sorts
     * after apple and before Cat, so it is inserted at index 1.
     */
    private void addChildNode(DefaultMutableTreeNode parent, DefaultMutableTreeNode child) {
        int i = 0;
        int j = parent.getChildCount();

        String childLabel = child.toString();
        Comparator comp = String.CASE_INSENSITIVE_ORDER;
        for (; i < j; i++) {
            if (comp.compare(childLabel, parent.getChildAt(i).toString()) < 0)
                break;
        }
        _model.insertNodeInto(child, parent, i);
    }


    /**
     * Creates and stores the vector on first use. Every caller gets that same object, so changes
     * made through it update the shared record of the node's displays.
     */
    private Vector getControlVector(Node node){
        String key = PropositionTreeNode.PROP_TREE_NODE_KEY;
        Vector ctrlVect = (Vector)node.getTrans(key);
        if (ctrlVect == null){
            ctrlVect = new Vector(5,5);
            node.putTrans(key,ctrlVect);
        }
        return ctrlVect;
    }
    
    private void log(String message) {
        System.out.println("[PropositionTree] " + message);
    }

    /**
     * Draws rows without icons, with Concept nodes in bold and all other nodes in plain.
     */
    static class PropTreeCellRenderer extends DefaultTreeCellRenderer {
        private Font _boldFont;
        private Font _plainFont;
        private final PropositionTree propositionTree;

        PropTreeCellRenderer(PropositionTree tree) {
            propositionTree = tree;
            _boldFont = null;
            _plainFont = null;
        }

        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel,
                                                      boolean expanded, boolean leaf, int row,
                                                      boolean hasFocus) {
            super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);

            setIcon(null);

            // Both fonts are derived once, from the font the default renderer set on the first
            // call.
            if (_boldFont == null)
                _boldFont = getFont().deriveFont(Font.BOLD);

            if (_plainFont == null)
                _plainFont = getFont().deriveFont(Font.PLAIN);

            if (value instanceof PropositionTreeNode) {
                PropositionTreeNode ptNode = (PropositionTreeNode) value;
                
                if (ptNode.getNode() instanceof Concept)
                    setFont(_boldFont);
                else
                    setFont(_plainFont);
            }

            return this;
        }

    }
}
