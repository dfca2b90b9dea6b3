/*
 * Wraps one concept-map Node as a tree row's user object, showing its label trimmed with
 * whitespace runs collapsed to single spaces.
 */
package nlk.listView.gui;

import javax.swing.tree.DefaultMutableTreeNode;

import nlk.base.Node;

public class PropositionTreeNode extends DefaultMutableTreeNode {
    static final String PROP_TREE_NODE_KEY = "PROP_TREE_NODE_KEY";
    protected Node _node;

    public PropositionTreeNode(Node node) {
        _node = node;
        setUserObject(_node);
    }

    public Node getNode() {
        return _node;
    }

    public String toString() {
        return _node.getLabel().trim().replaceAll("\\s+"," ");
    }
}
