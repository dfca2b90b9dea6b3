/*
 * Shows propositions in a sortable PropositionTable inside a scroll pane, with an
 * InsertPropositionPanel beneath it. initComponents takes the table's model, sorter and selection
 * model. Add, remove and update calls go to the model. getSelectedPropositions reads the selection
 * model and maps each selected view row through the sorter back to the model's list.
 */
package nlk.listView.gui;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Vector;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionListener;

import nlk.base.Proposition;

import us.quadenia.swing.TableSorter;

/**
 * Table based proposition display
 */
public class PropositionPanel extends JPanel {
    
    private PropositionTable _propTable;
    private JScrollPane _propTableScrollPane;
    private TableSorter _tableSorterModel;
    private DefaultListSelectionModel _tableSelModel;
    
    private PropositionTable.PropositionTableModel _propTableModel;
    
    // panel below the table for inserting propositions
    protected InsertPropositionPanel _insertPropPanel;
    
    
    public PropositionPanel() {
        initComponents();
    }
    
    public void initComponents() {
        _propTable = new PropositionTable();
        
        _propTableModel = _propTable.getPropositionTableModel();
        _tableSorterModel = _propTable.getTableSorter();
        // The cast holds because PropositionTable installs a DefaultListSelectionModel in its own
        // initComponents.
        _tableSelModel = (DefaultListSelectionModel)_propTable.getSelectionModel();
        
        _propTableScrollPane = new JScrollPane(_propTable);
        _propTableScrollPane.getViewport().setBackground(Color.white);
        
        _insertPropPanel = new InsertPropositionPanel();
        
        setLayout(new GridBagLayout());
        
        GridBagConstraints gcon = new GridBagConstraints();
        gcon.fill = GridBagConstraints.BOTH;
        gcon.anchor = GridBagConstraints.WEST;
        // Row 0 holds the table and takes all extra width and height; row 1 holds the insert
        // panel, which fills only horizontally and has weighty 0, so it keeps its preferred height
        // at the bottom.
        gcon.gridx = 0; gcon.gridy = 0;
        gcon.weightx = 1; gcon.weighty = 1;
        add(_propTableScrollPane, gcon);

        gcon.fill = GridBagConstraints.HORIZONTAL;
        gcon.anchor = GridBagConstraints.SOUTHWEST;
        gcon.gridy++; gcon.weighty=0;
        add(_insertPropPanel, gcon);
    }
    
    public void addProposition(Proposition prop) {
        System.out.println("PropositionPanel :: addProposition ["+prop+"]");
        
        // Null is ignored before the model is touched, so no empty row is added, though the debug
        // line above is still printed.
        if (prop == null)
            return;
        
        // add proposition
        _propTableModel.addProposition(prop);
    }
    
    public void removeProposition(Proposition prop) {
        if (prop == null)
            return;
        
        // remove proposition
        _propTableModel.removeProposition(prop);
    }
    
    /**
     * Refreshes the table for a changed proposition
     */
    public void updateProposition(Proposition prop) {
        // Unlike add and remove there is no null check here; the model ignores the argument and
        // refreshes every row either way.
        _propTableModel.updateProposition(prop);
    }
    
    /**
     * Returns all selected propositions in a new vector
     */
    public Vector getSelectedPropositions() {
        Vector result = new Vector();
        
        // With nothing selected both indexes are -1, so the loop checks only index -1, which is
        // not selected, and an empty vector comes back.
        int minIndex = _tableSelModel.getMinSelectionIndex();
        int maxIndex = _tableSelModel.getMaxSelectionIndex();
        
        for(int i = minIndex; i <= maxIndex; i++) {
            if (_tableSelModel.isSelectedIndex(i)) {
                // Selection indexes are view rows of the sorted table, and modelIndex turns each
                // one into a position in the model's list. For example, if sorting shows model row
                // 4 first, selected view row 0 yields the proposition at index 4. Results come in
                // view order.
                int mi = _tableSorterModel.modelIndex(i);
                result.add(_propTableModel.getPropositionAt(mi));
            }
        }
        
        return result;
    }
    
    ////////////////
    // Delegation of ListSelectionModel
    ////////////////
    public void addSelectionListener(ListSelectionListener l) {
        // Listeners receive view row indexes, which need the same sorter mapping before use.
        _tableSelModel.addListSelectionListener(l);
    }
    
    public void removeSelectionListener(ListSelectionListener l) {
        _tableSelModel.removeListSelectionListener(l);
    }
}
