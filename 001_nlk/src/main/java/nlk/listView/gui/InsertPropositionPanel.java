package nlk.listView.gui;

import core.base.CoreDialog;
import core.util.I18N;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import nlk.cmap.CMapWnd;

/**
 * The row below the proposition table where the user types a proposition (concept, linking
 * phrase, concept) and adds it to the map of the window the list views belong to.
 */
public class InsertPropositionPanel extends JPanel {

  public InsertPropositionPanel() {
    I18N i18n = new I18N("nlk.listView.encodings.ListViewMod");
    setLayout(new GridLayout(1, 4, 4, 0));
    add(_concept1);
    add(_phrase);
    add(_concept2);
    JButton insert = new JButton(i18n.getString("InsertProposition"));
    add(insert);
    ActionListener doInsert = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        insert();
      }
    };
    insert.addActionListener(doInsert);
    _concept2.addActionListener(doInsert);
  }

  /** Adds the typed proposition to the map when all three parts are given. */
  void insert() {
    String c1 = _concept1.getText().trim(), lp = _phrase.getText().trim(), c2 = _concept2.getText().trim();
    CoreDialog dialog = (CoreDialog) SwingUtilities.getAncestorOfClass(CoreDialog.class, this);
    if (c1.length() == 0 || lp.length() == 0 || c2.length() == 0 || dialog == null
        || !(dialog.getParentWnd() instanceof CMapWnd))
      return;
    ((CMapWnd) dialog.getParentWnd()).getCMapComponentInFocus().addProposition(c1, lp, c2);
    _concept1.setText("");
    _phrase.setText("");
    _concept2.setText("");
  }

  final JTextField _concept1 = new JTextField();
  final JTextField _phrase = new JTextField();
  final JTextField _concept2 = new JTextField();
}
