package nlk.listView.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import nlk.base.ConceptMap;
import nlk.base.Node;
import nlk.base.Proposition;

/**
 * This panel contains all gui elements to display a list view.
 */
public class OutlinePanel extends JPanel
{
    private JScrollPane _propTreeScrollPane;
    
    /**
     * Stays empty until the panel is first shown again after construction; initialize then fills it
     * from the map.
     */
    PropositionTree _propTree;
    
    // controls the forwarding of add/remove/change events
    boolean _forwardEvents = false;
    
    // reference to main cmap
    ConceptMap _cmapRef = null;
    
    
    public OutlinePanel() {
	initComponents();
    }

    /**
     * Stores a reference to the concept map.
     */
    public void initializeTree(ConceptMap cmap) {
	// Must be called before the panel is shown, else initialize receives null.
	_cmapRef = cmap;
    }
    
    /**
     * Forwards proposition added events to the proposition tree
     */
    public void addProposition(Proposition prop) {
	if (_forwardEvents) {
	    _propTree.addProposition(prop);	    
	}
    }
    
    /**
     * Forwards proposition removed events to the proposition tree
     */
    public void removeProposition(Proposition prop) {
	if (_forwardEvents) {
	    _propTree.removeProposition(prop);
	}
    }

    /**
     * Forwards proposition reversed events to the proposition tree
     */
    public void reverseProposition(Proposition prop) {
        if (_forwardEvents) {
            _propTree.reverseProposition(prop);
        }
    }

    /**
     * Forwards node added events to the proposition tree
     */
    public void addNode(Node node) {
	if (_forwardEvents) {
	    _propTree.addNode(node);
	}
    }
    
    /**
     * Forwards node removed events to the proposition tree
     */
    public void removeNode(Node node) {
	if (_forwardEvents) {
	    _propTree.removeNode(node);
	}
    }
       
    /**
     * Forwards node text changed events to the proposition tree
     */
    public void nodeTextChanged(Node node, String text) {
	if (_forwardEvents) {
	    _propTree.nodeTextChanged(node, text);
	}
    }

    public void addSelectionListener(TreeSelectionListener listener) {
	_propTree.addTreeSelectionListener(listener);
    }

    public void removeSelectionListener(TreeSelectionListener listener) {
	_propTree.removeTreeSelectionListener(listener);
    }
    
    /**
     * Method called from constructor
     */
    private void initComponents() {
	// create propostion tree
	DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode("cmap");
	_propTree = new PropositionTree(new DefaultTreeModel(rootNode));
	_propTree.setBorder(javax.swing.BorderFactory.createLineBorder(java.awt.Color.white,1));

	// create scrollpane held the proposition tree
	_propTreeScrollPane = new JScrollPane(_propTree);
	_propTreeScrollPane.setVerticalScrollBarPolicy(
       	    JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
	_propTreeScrollPane.setHorizontalScrollBarPolicy(
	    JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

	// add scrollpane to panel
        setLayout(new BorderLayout());
	add(_propTreeScrollPane,BorderLayout.CENTER);
	// The listener is added after this call, so this does not trigger the build; only a later show
	// event does.
	setVisible(true);

        // add listeners
        addComponentListener(
            new ComponentListener() {
                public void componentResized(ComponentEvent e) {
                }
                public void componentHidden(ComponentEvent e) {
                }
                public void componentMoved(ComponentEvent e) {
                }
                public void componentShown(ComponentEvent e) {
                    // Builds only once; later show events leave the tree and forwarding as they
                    // are.
                    if (_forwardEvents == false) {
                        _propTree.initialize(_cmapRef);
                        _forwardEvents = true;
                    }
                }
            }
        );
    }
}
