/*
 * Shows propositions in a three-column table: the first concept, the linking phrases between, and
 * the last concept, each whitespace-cleaned. The constructor loads the shared I18N bundle, then
 * builds the model and wraps it in a TableSorter. It installs both along with a new
 * DefaultListSelectionModel and finally labels the columns. Header text comes from _i18n, so
 * initI18N must run before setupColumns, which the constructor's order ensures.
 */
package nlk.listView.gui;

import core.util.I18N;

import java.util.Vector;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;

import nlk.base.Node;
import nlk.base.Proposition;

import us.quadenia.swing.TableSorter;

public class PropositionTable extends JTable {
    
    private DefaultListSelectionModel _tableSelModel;
    private PropositionTableModel _propTableModel;
    private TableSorter _tableSorterModel;

    
    public PropositionTable() {
	// setup i18n
	initI18N();

	// init GUI elements
	initComponents();
    }
    
    public PropositionTableModel getPropositionTableModel() {
	return _propTableModel;
    }
    
    public TableSorter getTableSorter() {
	return _tableSorterModel;
    }
    
    protected void initComponents() {
        // create table model
        _propTableModel =  new PropositionTableModel();
        // The sorter wraps the model, so view rows can be reordered while PropositionTableModel
        // keeps insertion order; callers map view rows through modelIndex.
        _tableSorterModel = new TableSorter(_propTableModel);
        
        // setup selection & table model
        _tableSelModel = new DefaultListSelectionModel();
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
    }
    
    
    /**
     * Loads the shared resource strings once
     */
    protected static synchronized void initI18N() {
	// Static and synchronized, so all tables share one bundle and concurrent constructors create
	// it at most once.
	if (_i18n == null) {
	    _i18n = new I18N("nlk.listView.encodings.ListViewMod");
	}
    }
    
    private void setupColumns() {
        String col1 = _i18n.getString("PropTable_Header_Concept");
        String col2 = _i18n.getString("PropTable_Header_LPhrase");
        // Columns 0 and 2 both show concepts, so they reuse the same header text.
        String col3 = col1;
        
        // The columns exist by now because setModel built them from the three-column model.
        TableColumnModel cModel = getTableHeader().getColumnModel();
        cModel.getColumn(0).setHeaderValue(col1);
        cModel.getColumn(1).setHeaderValue(col2);
        cModel.getColumn(2).setHeaderValue(col3);
    }
    
    /**
     * Some data cleanup for display in JTable
     */
    private static String cleanup(String input) {
        if (input == null) {
            return null;
        }
        
        // replace multiple whitespaces with single ones
        // trim the string
        return input.replaceAll("\\s+"," ").trim();
    }
    
    public static class PropositionTableModel extends AbstractTableModel {
        // holds a list of all propositions to display
        private Vector _propositionList = new Vector();
        
        //////////////////
        // TableModel
        //////////////////
        
        public int getRowCount() {
            return _propositionList.size();
        }
        
        public int getColumnCount() {
            return 3;
        }
        
        public Object getValueAt(int row, int column) {
            Proposition prop = (Proposition)_propositionList.elementAt(row);
            Node[] nodes = prop.getNodes();
            
            // first concept, last concept or the joined linking phrases
            String value = "";
            // For nodes [A, x, y, B], column 0 shows A, column 1 shows "x y" and column 2 shows B;
            // a two-node proposition leaves column 1 empty, and a one-node proposition shows the
            // same label in columns 0 and 2.
            if (column == 0) {
                value = nodes[0].getLabel();
            } else if (column == 2) {
                value = nodes[nodes.length-1].getLabel();
            } else if (column == 1) {
                StringBuffer sb = new StringBuffer();
            	for (int i = 1; i < nodes.length-1; i++) {
		    // The space goes before every phrase after the first, so none leads or trails.
		    if (i != 1) {
			sb.append(" ");
		    }
            	    sb = sb.append(nodes[i].getLabel());
            	}
            	value = sb.toString();
            }
            // cleanup also merges whitespace inside labels, and any other column index returns the
            // empty string.
            return cleanup(value);
        }
        
        ////////////////
        // TableModel additional methods
        ////////////////
        
        public void addProposition(Proposition prop) {
            // Duplicates get one row each, and removeProposition drops only the first equal entry.
            _propositionList.add(prop);
            fireTableDataChanged();
        }
        
        public void removeProposition(Proposition prop) {
            _propositionList.remove(prop);
            fireTableDataChanged();
        }
        
        /**
         * index is a model position, not a view row of the sorted table.
         */
        public Proposition getPropositionAt(int index) {
            return (Proposition) _propositionList.elementAt(index);
        }
        
        /**
         * The argument is not used; every row is signalled as changed, so labels are read again.
         */
        public void updateProposition(Proposition prop) {
            fireTableDataChanged();
        }
    }
    
    /**
     * Shared by all instances; set once by initI18N and read by setupColumns.
     */
    private static I18N _i18n = null;
}
