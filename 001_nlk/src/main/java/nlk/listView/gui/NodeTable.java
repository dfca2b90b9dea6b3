/*
 * Shows a list of nodes in a sortable three-column table, where each row holds a node's cleaned-up
 * label and its counts of incoming and outgoing connection references. The constructor runs the
 * subclass's initI18N hook and then initComponents. initComponents wraps a NodeTableModel in a
 * NodeTableSorter, installs the sorter as the table's model along with the subclass's selection
 * model, calls the setupColumns hook, and puts Integer renderers on the two count columns. Because
 * the sorter sits between the view and NodeTableModel, view rows must be mapped to model rows
 * before calling getNodeAt.
 */
package nlk.listView.gui;

import core.util.I18N;

import java.awt.Component;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

import nlk.base.Node;

import us.quadenia.swing.TableSorter;

/**
 * This class is responsible for displaying
 * a list of node references in JTable-style
 */
public abstract class NodeTable extends JTable {
    
    private DefaultListSelectionModel _tableSelModel;
    private NodeTableModel _nodeTableModel;
    private TableSorter _tableSorterModel;
    
    /**
     * Both hooks run while the superclass constructor is still executing, so subclass field
     * initializers have not yet run when initI18N and setupColumns are called.
     */
    public NodeTable() {
        // setup i18n
        initI18N();
        
        // init GUI elements
        initComponents();
    }
    
    protected abstract void initI18N();
    protected abstract void setupColumns();
    /**
     * Called once from initComponents; the returned model becomes the table's selection model.
     */
    protected abstract DefaultListSelectionModel getTableSelectionModel();
    
    public NodeTableModel getNodeTableModel() {
        return _nodeTableModel;
    }
    
    public TableSorter getTableSorter() {
        return _tableSorterModel;
    }
    
    protected void initComponents() {
        // create table model
        _nodeTableModel =  new NodeTableModel();
        // The table shows the sorter rather than NodeTableModel, so the view's row order can
        // differ from the order in which nodes were added.
        _tableSorterModel = new NodeTableSorter(this);
        _tableSorterModel.setTableModel(_nodeTableModel);
        
        // setup selection & table model
        _tableSelModel = getTableSelectionModel();
        // setModel makes the table build its three columns from the model, and setupColumns and
        // setupCellRenderer then look these up by indexes 0 to 2.
        setModel(_tableSorterModel);
        setSelectionModel(_tableSelModel);
        
        // no column selection
        setColumnSelectionAllowed(false);
        // no grid lines
        setShowGrid(false);
        
        // activate the sorter model
        _tableSorterModel.setTableHeader(getTableHeader());
        
        // disable column relocation on click
        getTableHeader().setReorderingAllowed(false);
        
        // add columns to table
        setupColumns();
        
        // add cell renderer
        setupCellRenderer();
    }
    
    /**
     * Table header & cell renderer for node table
     */
    protected void setupCellRenderer() {
        TableColumnModel cModel = getTableHeader().getColumnModel();
        // Installed only on columns 1 and 2, where getValueAt supplies Integer counts; each count
        // is passed on in string form, so 3 becomes "3".
        TableCellRenderer renderer = new DefaultTableCellRenderer() {
            public Component getTableCellRendererComponent(JTable table,
                    Object value, boolean isSelected, boolean hasFocus,
                    int row, int column) {
                String text = null;
                if (value instanceof Integer) {
                    text = value.toString();
                } else {
                    return null;
                }
                
                // create component
                return super.getTableCellRendererComponent(table, text, isSelected, hasFocus, row, column);
            }
        };

        cModel.getColumn(1).setCellRenderer(renderer);
        cModel.getColumn(2).setCellRenderer(renderer);
    }
    
    /**
     * Some data cleanup for display in JTable
     */
    private static String cleanup(String input) {
        // Collapses each whitespace run to one space and then trims, e.g. "  Big \n  tree "
        // becomes "Big tree"; null passes through unchanged.
        if (input == null) {
            return null;
        }
        // replace multiple whitespaces with single ones
        // trim the string
        return input.replaceAll("\\s+"," ").trim();
    }
    
    /**
     * Holds the nodes in insertion order; each change fires a full data-changed event, which
     * signals that every row may be different.
     */
    public static class NodeTableModel extends AbstractTableModel {
        // holds a list of all nodes to display
        private Vector _nodeList = new Vector();
        
        //////////////////
        // TableModel
        //////////////////
        
        public int getRowCount() {
            return _nodeList.size();
        }
        
        public int getColumnCount() {
            return 3;
        }
        
        public Object getValueAt(int row, int column) {
            Node node = (Node)_nodeList.elementAt(row);
            // Counts are recomputed on every call by walking the node's enumeration, e.g. a node
            // with three incoming references shows 3 in column 1, so the value follows the node's
            // current references.
            int i = 0;
            if (column == 0) {
                return cleanup(node.getLabel());
            } else if (column == 1) {
                Enumeration en = node.getIncomingConnectionRefs();
                while (en.hasMoreElements()) {
                    i++; 
                    en.nextElement();
                }
                return new Integer(i);
            } else if (column == 2) {
                Enumeration en = node.getOutgoingConnectionRefs();
                while (en.hasMoreElements()) {
                    i++; 
                    en.nextElement();
                }	
                return new Integer(i);
            } else {
                // catch all
                return null;
            }
        }
        
        ////////////////
        // TableModel additional methods
        ////////////////
        
        public void addNode(Node node) {
            // Duplicates are allowed and each one gets its own row.
            _nodeList.add(node);
            fireTableDataChanged();
        }
        
        public void removeNode(Node node) {
            // Removes only the first matching entry; an absent node leaves the list unchanged but
            // still fires the change event.
            _nodeList.remove(node);
            fireTableDataChanged();
        }
        
        /**
         * row is an index into this model's list, not a view row of the sorted table.
         */
        public Node getNodeAt(int row) {
            return (Node) _nodeList.elementAt(row);
        }
        
        /**
         * The node argument is not used; the whole table is signalled as changed, so getValueAt
         * recounts references for every row.
         */
        public void updateNode(Node node) {
            fireTableDataChanged();
        }      
    }
    
    /**
     * Special table sorter that treat columns
     * 1 and 2 as integers rather than strings
     */
    protected static class NodeTableSorter extends TableSorter {
        
        private final NodeTable owner; 
        
        protected NodeTableSorter(NodeTable owner) {
            this.owner = owner;
        }
        
        /**
         * Columns 1 and 2 hold reference counts, so they get NumberComparator for numeric order,
         * while the label column keeps the superclass comparator.
         */
        protected Comparator getComparator(int column) {
            if (column == 1 || column == 2) {
                return new NumberComparator();
            } else {
                return super.getComparator(column);
            }
        }   
    }
    
    /**
     * Compares strings or integers as numbers
     */
    private static class NumberComparator implements Comparator {
        
        /**
         * Two Strings are parsed and two Integers are unboxed; any other pairing, mixed types
         * included, leaves a and b at 0 and so compares as equal. The sign of a-b gives the order,
         * e.g. 5 and 3 give 2, so 5 sorts after 3. A non-numeric string makes Integer.parseInt
         * throw NumberFormatException.
         */
        public int compare(Object o1, Object o2) {
            
            int a,b;
            a = b = 0;
            
            if (o1 instanceof String && o2 instanceof String) {
                a = Integer.parseInt((String)o1);
                b = Integer.parseInt((String)o2);
            } else if (o1 instanceof Integer && o2 instanceof Integer) {
                a = ((Integer)o1).intValue();
                b = ((Integer)o2).intValue();
            }
            
            return (a-b);
        }
    }
    
    /**
     * Left for subclasses to fill in their initI18N implementation; NodeTable itself never reads
     * it.
     */
    protected I18N _i18n = null;
}
