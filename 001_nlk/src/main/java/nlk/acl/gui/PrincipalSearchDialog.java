/*
 * Lets the user search a place's directory for a user or group and pick one of the hits. Pressing
 * Enter in the text field and pressing the search button both run search. search sends the trimmed
 * text as the userId of a SearchFilter to FolderFetcher.getPrincipals for the stored server id,
 * then replaces the list with the principals it returns. OK is enabled only while a row is
 * selected, so after OK getSelection returns a Principal. The dialog is modal, so the caller reads
 * the choice once showDlg returns.
 */
package nlk.acl.gui;

import core.base.CoreDialog;
import core.util.CoreOptionPane;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.security.Principal;
import java.security.acl.Group;
import java.util.Collections;
import java.util.Vector;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import nlk.acl.directory.SearchFilter;
import nlk.base.ObjectId;
import nlk.exception.resio.ResioXcp;
import nlk.exception.resio.ResioXcpHelper;
import nlk.util.FolderFetcher;

/**
 * Finds users and groups in the directory of a place: the typed text is searched on the place's
 * server, and one of the hits is chosen. showDlg returns ACLEntryDialog.OK_SELECTED or
 * CANCEL_SELECTED.
 */
public class PrincipalSearchDialog extends CoreDialog
{
  public PrincipalSearchDialog(ObjectId serverId, FolderFetcher ff, CoreDialog parent)
  {
    // The dialog's owner is the window that the parent dialog reports through getParentWnd. It is
    // modal (true), so show in showDlg blocks until OK or Cancel hides it.
    super(parent.getParentWnd(), ACLEntryDialog._i18N.getString("searchTitle"), true);
    _serverId = serverId;
    _ff = ff;
    _textFld = new JTextField(20);
    JButton searchBtn = new JButton(ACLEntryDialog._i18N.getString("search"));
    _list = new JList();
    _list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    _list.setCellRenderer(new PrincipalCellRenderer());
    _okBtn = new JButton(ACLEntryDialog._i18N.getString("ok"));
    // OK stays disabled until a hit is selected; the selection listener below keeps it in step, so
    // OK cannot close the dialog with nothing chosen.
    _okBtn.setEnabled(false);
    JButton cancelBtn = new JButton(ACLEntryDialog._i18N.getString("cancel"));

    // The text field (on Enter) and the search button share this one listener, so both run the
    // same search.
    ActionListener search = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        search();
      }
    };
    _textFld.addActionListener(search);
    searchBtn.addActionListener(search);
    _list.addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        _okBtn.setEnabled(!_list.isSelectionEmpty());
      }
    });
    _okBtn.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        _selection = ACLEntryDialog.OK_SELECTED;
        hide();
      }
    });
    cancelBtn.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // This is set explicitly so that a second showDlg, after an earlier OK, reports cancel
        // rather than the earlier OK.
        _selection = ACLEntryDialog.CANCEL_SELECTED;
        hide();
      }
    });

    // The grid has three columns. Row 0 holds the label, the text field that stretches, and the
    // search button. Row 1 holds the scrolling list, which spans all three columns and takes the
    // extra space. Row 2 holds the OK/Cancel panel at the right.
    getContentPane().setLayout(new GridBagLayout());
    GridBagConstraints c = new GridBagConstraints();
    c.insets = new Insets(13, 13, 5, 5);
    c.anchor = GridBagConstraints.WEST;
    getContentPane().add(new JLabel(ACLEntryDialog._i18N.getString("searchLbl")), c);
    c.gridx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.weightx = 1.0;
    c.insets = new Insets(13, 0, 5, 5);
    getContentPane().add(_textFld, c);
    c.gridx = 2;
    c.fill = GridBagConstraints.NONE;
    c.weightx = 0.0;
    c.insets = new Insets(13, 0, 5, 13);
    getContentPane().add(searchBtn, c);
    c.gridx = 0;
    c.gridy = 1;
    c.gridwidth = 3;
    c.fill = GridBagConstraints.BOTH;
    c.weightx = 1.0;
    c.weighty = 1.0;
    c.insets = new Insets(5, 13, 5, 13);
    JScrollPane scroll = new JScrollPane(_list);
    scroll.setPreferredSize(new java.awt.Dimension(320, 160));
    getContentPane().add(scroll, c);
    JPanel buttons = new JPanel();
    buttons.add(_okBtn);
    buttons.add(cancelBtn);
    c.gridy = 2;
    c.fill = GridBagConstraints.NONE;
    c.weighty = 0.0;
    c.anchor = GridBagConstraints.EAST;
    c.insets = new Insets(5, 13, 13, 13);
    getContentPane().add(buttons, c);
    pack();
  }

  /** Lists the users and groups that match the typed text. */
  void search()
  {
    SearchFilter f = new SearchFilter();
    // Only the userId key is set; an empty field sends an empty string.
    f.put("userId", _textFld.getText().trim());
    try {
      // The Enumeration that getPrincipals returns is copied into a Vector so the list can show
      // it. The list is replaced only when the call succeeds, so after a ResioXcp it still shows
      // the earlier hits.
      _list.setListData(new Vector(Collections.list(_ff.getPrincipals(_serverId, f, null))));
    } catch (ResioXcp ex) {
      // The user sees the error with the exception's message from ResioXcpHelper appended after a
      // space.
      CoreOptionPane.showMessage(this, ACLEntryDialog._i18N.getString("getPrincipalErrorTitle"),
                                 ACLEntryDialog._i18N.getString("getPrincipalErrorText") + " " + ResioXcpHelper.getErrorMsg(ex),
                                 JOptionPane.ERROR_MESSAGE);
    }
  }

  public int showDlg()
  {
    show();
    // This is CANCEL_SELECTED unless OK was the last button pressed; only the two buttons change
    // it.
    return _selection;
  }

  public Principal getSelection()
  {
    // This is null when no row is selected, for example after Cancel with nothing picked.
    return (Principal) _list.getSelectedValue();
  }

  /** Shows a principal by its friendly name, with a user or a group icon. */
  public static class PrincipalCellRenderer extends DefaultListCellRenderer
  {
    public PrincipalCellRenderer()
    {
      // loads the icons of PrincipalLabel
      new ACLEntryDialog.PrincipalLabel();
    }

    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean hasFocus)
    {
      super.getListCellRendererComponent(list, value, index, isSelected, hasFocus);
      // Each list value is cast to Principal. A Group gets the group icon; any other principal
      // gets the individual icon.
      Principal p = (Principal) value;
      setText(ACLDialog.getUserFriendlyName(p));
      setIcon(p instanceof Group ? ACLEntryDialog.PrincipalLabel._groupIcon : ACLEntryDialog.PrincipalLabel._individualIcon);
      return this;
    }
  }

  private ObjectId _serverId;
  private FolderFetcher _ff;
  private JTextField _textFld;
  private JList _list;
  private JButton _okBtn;
  private int _selection = ACLEntryDialog.CANCEL_SELECTED;
}
