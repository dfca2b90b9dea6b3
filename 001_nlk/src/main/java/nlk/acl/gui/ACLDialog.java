package nlk.acl.gui;

import core.base.CoreDialog;
import core.base.CoreWnd;
import core.util.CoreOptionPane;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.security.Principal;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

import nlk.acl.directory.ldap.LDAPPrincipal;
import nlk.acl.xml.XmlProfileHelper;
import nlk.base.Authentication;
import nlk.base.ObjectId;
import nlk.base.ProjectAclInfo;
import nlk.exception.resio.ResioXcp;
import nlk.resio.PrivServer;
import nlk.resio.ResourceServiceComm;
import nlk.resourceManager.ResourceManagerMod;
import nlk.util.BusinessCardPanel;
import nlk.util.FolderFetcher;

/**
 * The permissions of a folder: its entries (accounts with passwords, directory users and groups,
 * anonymous and the folder's creator) with their permissions, whether it inherits the
 * permissions of the folder above, and the same for the new folders made in it. Entries are
 * added and edited with ACLEntryDialog.
 */
public class ACLDialog extends CoreDialog
{
  /**
   * Edits the permissions of a folder of a place (the local one too), as its administrator:
   * reads them from the place and stores them back on OK.
   */
  public static void editFolderPermissions(CoreWnd parent, FolderFetcher ff, ObjectId serverId, ObjectId folderId)
    throws ResioXcp
  {
    ResourceManagerMod rm = ResourceManagerMod.getResourceManager();
    ProjectAclInfo pai = rm.getProjectAclInfo(serverId, folderId);
    String modes = rm.isLocal(serverId) ? Authentication.getModesAsString() : ResourceServiceComm.getAuthenticationModes(serverId);
    ACLDialog d = new ACLDialog(pai, Authentication.modeSupported(modes, Authentication.AUTHENTICATION_STANDARD_STR),
                                Authentication.modeSupported(modes, Authentication.AUTHENTICATION_LDAP_STR), ff, serverId, parent);
    d.centerOnScreen();
    if (d.showDlg() == ACLEntryDialog.OK_SELECTED)
    {
      rm.setProjectAclInfo(serverId, folderId, pai);
    }
  }

  /**
   * @param pai the permissions to edit; OK leaves the changes in it.
   * @param accountsEnabled whether entries may be accounts with passwords.
   * @param directoryEnabled whether entries may be users and groups of the place's directory.
   */
  public ACLDialog(ProjectAclInfo pai, boolean accountsEnabled, boolean directoryEnabled,
                   FolderFetcher ff, ObjectId serverId, CoreWnd parent)
  {
    super(parent, _i18N.getString("title"), true);
    _pai = pai;
    _edited = pai;
    _ff = ff;
    _serverId = serverId;

    _scopeBox = new JComboBox(new String[] { _i18N.getString("thisFolder"), _i18N.getString("newFolders") });
    _entryList = new JList();
    _entryList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    _entryList.setCellRenderer(new DefaultListCellRenderer() {
      public Component getListCellRendererComponent(JList list, Object value, int index, boolean sel, boolean focus) {
        super.getListCellRendererComponent(list, value, index, sel, focus);
        setText(entryName(value) + "  " + _edited.getPermissionsForEntry(value));
        return this;
      }
    });
    _inheritBox = new JCheckBox(_i18N.getString("inherit"));
    JButton addBtn = new JButton(_i18N.getString("add"));
    JButton addDirectoryBtn = new JButton(_i18N.getString("addFromDirectory"));
    JButton editBtn = new JButton(_i18N.getString("edit"));
    JButton removeBtn = new JButton(_i18N.getString("remove"));
    JButton okBtn = new JButton(_i18N.getString("ok"));
    JButton cancelBtn = new JButton(_i18N.getString("cancel"));

    _scopeBox.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        showScope();
      }
    });
    _inheritBox.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        _edited.setInherit(_inheritBox.isSelected());
      }
    });
    addBtn.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        addEntry(false);
      }
    });
    addDirectoryBtn.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        addEntry(true);
      }
    });
    editBtn.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        editEntry(_entryList.getSelectedValue());
      }
    });
    removeBtn.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        Object key = _entryList.getSelectedValue();
        if (key instanceof String) _edited.removeEntry((String) key);
        else if (key != null) _edited.removeEntry((Principal) key);
        showScope();
      }
    });
    okBtn.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        _selection = ACLEntryDialog.OK_SELECTED;
        hide();
      }
    });
    cancelBtn.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        hide();
      }
    });

    JPanel entryButtons = new JPanel(new GridLayout(0, 1, 0, 5));
    if (accountsEnabled) entryButtons.add(addBtn);
    if (directoryEnabled) entryButtons.add(addDirectoryBtn);
    entryButtons.add(editBtn);
    entryButtons.add(removeBtn);
    JPanel east = new JPanel(new BorderLayout());
    east.add(entryButtons, BorderLayout.NORTH);
    JPanel center = new JPanel(new BorderLayout(10, 10));
    center.setBorder(BorderFactory.createEmptyBorder(13, 13, 5, 13));
    center.add(_scopeBox, BorderLayout.NORTH);
    JScrollPane scroll = new JScrollPane(_entryList);
    scroll.setPreferredSize(new java.awt.Dimension(360, 180));
    center.add(scroll, BorderLayout.CENTER);
    center.add(east, BorderLayout.EAST);
    center.add(_inheritBox, BorderLayout.SOUTH);
    JPanel buttons = new JPanel();
    buttons.add(okBtn);
    buttons.add(cancelBtn);
    getContentPane().add(center, BorderLayout.CENTER);
    getContentPane().add(buttons, BorderLayout.SOUTH);
    showScope();
    pack();
  }

  public int showDlg()
  {
    show();
    return _selection;
  }

  /** Shows the entries of the folder, or of the new folders made in it. */
  void showScope()
  {
    if (_scopeBox.getSelectedIndex() == 0) {
      _edited = _pai;
    } else {
      if (_pai.getDefaultProjectAclInfo(1) == null)
        _pai.setDefaultProjectAclInfo(1, ProjectAclInfo.createDefaultRootLevel1ProjectAclInfo());
      _edited = _pai.getDefaultProjectAclInfo(1);
    }
    _inheritBox.setSelected(_edited.getInherit());
    _entryList.setListData(new Vector(_edited.getPermissions().keySet()));
  }

  /** Adds an account, anonymous or the folder's creator, or a user or group of the directory. */
  void addEntry(boolean directory)
  {
    Vector perms = new Vector();
    perms.addElement("read");
    boolean creatorAllowed = _edited != _pai;
    ACLEntryDialog d = directory
      ? new ACLEntryDialog((Principal) null, perms, _parent, true, creatorAllowed, _ff, _serverId)
      : new ACLEntryDialog((String) null, perms, _parent, true, creatorAllowed);
    d.centerOnScreen();
    if (d.showDlg() != ACLEntryDialog.OK_SELECTED) return;
    if (d._userId != null)
      _edited.addEntry(d._userId, d._newPassword, perms);
    else
      _edited.addEntry(d._principal, perms);
    showScope();
  }

  /** Changes the permissions of an entry, and the password of an account. */
  void editEntry(Object key)
  {
    if (key == null) return;
    Vector perms = new Vector(_edited.getPermissionsForEntry(key));
    ACLEntryDialog d = key instanceof String
      ? new ACLEntryDialog((String) key, perms, _parent, false, false)
      : new ACLEntryDialog((Principal) key, perms, _parent, false, false, _ff, _serverId);
    d.centerOnScreen();
    if (d.showDlg() != ACLEntryDialog.OK_SELECTED) return;
    if (key instanceof String) {
      _edited.setPermissionsForEntry((String) key, perms);
      if (d._newPassword != null) _edited.setPasswordForEntry((String) key, d._newPassword);
    } else {
      _edited.setPermissionsForEntry((Principal) key, perms);
    }
    showScope();
  }

  static String entryName(Object key)
  {
    if (ProjectAclInfo.GUEST.equals(key)) return _i18N.getString("anonymous");
    if (ProjectAclInfo.DUMMY_OWNER.equals(key)) return _i18N.getString("creatorOfFolder");
    return key instanceof Principal ? getUserFriendlyName((Principal) key) : String.valueOf(key);
  }

  /** The name people know a principal by: a directory entry's friendly name, else its name. */
  public static String getUserFriendlyName(Principal p)
  {
    return p instanceof LDAPPrincipal ? ((LDAPPrincipal) p).getUserFriendlyName() : p.getName();
  }

  /**
   * Checks a new account: the name must not be empty, and the password must be valid and match
   * its confirmation, as the password dialog checks it. Tells the user what is wrong.
   */
  public static boolean checkAccountPassword(CoreDialog dlg, String user, String password, String confirmation)
  {
    String problem = null;
    if (user.length() == 0) problem = "noAccount";
    else if (password.length() == 0) problem = "noPassword";
    else if (!BusinessCardPanel.isPasswordValid(password)) problem = "invalidPassword";
    else if (!password.equals(confirmation)) problem = "passwordsDontMatch";
    if (problem == null) return true;
    CoreOptionPane.showMessage(dlg, _i18N.getString(problem + "Title"), _i18N.getString(problem + "Text"),
                               JOptionPane.INFORMATION_MESSAGE);
    return false;
  }

  /**
   * Asks the user of the client for an account when a place refuses the accounts the client has
   * for it, and keeps it for the place (XmlProfileHelper), so the next requests carry it. False
   * when cancelled, or where no client runs.
   */
  public static boolean askAccount(ObjectId serverId)
  {
    if (ResourceManagerMod.getResourceManager() == null) return false;
    JTextField user = new JTextField(15);
    JPasswordField password = new JPasswordField(15);
    JPanel fields = new JPanel(new GridLayout(0, 2, 5, 5));
    fields.add(new JLabel(_i18N.getString("userLbl")));
    fields.add(user);
    fields.add(new JLabel(_i18N.getString("passwordLbl")));
    fields.add(password);
    if (JOptionPane.showConfirmDialog(null, new Object[] { _i18N.getString("accountText"), fields },
          _i18N.getString("accountTitle"), JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION
        || user.getText().trim().length() == 0) return false;
    XmlProfileHelper.getXmlProfileHelper(PrivServer.getWorkingDirectory())
      .addPrincipal(serverId, user.getText().trim(), new String(password.getPassword()));
    return true;
  }

  static final core.util.I18N _i18N = ACLEntryDialog._i18N;

  private ProjectAclInfo _pai;
  private ProjectAclInfo _edited;
  private FolderFetcher _ff;
  private ObjectId _serverId;
  private JComboBox _scopeBox;
  private JList _entryList;
  private JCheckBox _inheritBox;
  private int _selection = ACLEntryDialog.CANCEL_SELECTED;
}
