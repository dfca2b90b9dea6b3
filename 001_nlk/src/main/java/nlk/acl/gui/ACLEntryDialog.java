package nlk.acl.gui;

import core.base.CoreDialog;
import core.base.CoreWnd;
import core.util.CoreOptionPane;
import core.util.CoreProgressDialog;
import core.util.I18N;
import core.util.ImageLoader;

import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.security.Principal;
import java.security.acl.Group;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import nlk.acl.directory.SearchFilter;
import nlk.acl.directory.ldap.LDAPPrincipal;
import nlk.base.ObjectId;
import nlk.exception.resio.ResioXcp;
import nlk.exception.resio.ResioXcpHelper;
import nlk.util.BusinessCardPanel;
import nlk.util.FolderFetcher;

/**
 * Modal dialog for adding or editing one ACL entry. Results stay in the public fields: _selection,
 * _userId and _newPassword (new entries or a password change), _principal (directory mode), and
 * the caller's _permissions vector.
 */
public class ACLEntryDialog extends CoreDialog 
{
  public static final int CANCEL_SELECTED = 0;
  public static final int OK_SELECTED = 1;
  
  static I18N _i18N = new I18N("nlk.acl.gui.encodings.ACLDialog");
	
  /* SELECTION indicates if "OK" or "CANCEL" was clicked.*/
  public int _selection = CANCEL_SELECTED;
  /* NEWPASSWORD contains the new password when user clicked "OK" */
  public String _newPassword =  null;
  /* USER contains the User ID */
  public String _userId;
  /* PERMISSIONS contains the selected permissions */
  public Vector _permissions;
  /* Principal */
  public java.security.Principal _principal;
  boolean _directoryEnabled;
  
  int _minWidth;
  int _minHeight;
  CoreDialog _thisDlg;
  JTextField _userFld;
  JTextField _passwordFld;
  JTextField _confirmPasswordFld;
  private JPanel _newUserPanel;
  JCheckBox _adminBox;
  JCheckBox _readBox;
  JCheckBox _writeResourceBox;
  JCheckBox _addFolderBox;
  JCheckBox _writeFolderBox;
  JCheckBox _annotateBox;
  boolean _newEntry;
  JRadioButton _newUserBtn;
  JRadioButton _anonymousBtn;
  private JRadioButton _creatorBtn;
  private Vector _newUserComponents;
  PrincipalLabel  _principalLbl;
  private JButton _browseUsersBtn;
  private ObjectId _serverId;
  private FolderFetcher _ff;
  private volatile boolean _okInProgress;
    
  /** ctor used when managing local permissions. 
   * @param creatorAllowed if true, then "creator" is an option (only valid for NEW ACL entries)
   */
  public ACLEntryDialog(String userId, Vector permissions, CoreWnd parent, 
                        boolean newEntry, boolean creatorAllowed )
  {
    // Local mode: the browse button and the directory lookup are never laid out or reached, so ff
    // and serverId may be null.
    this(userId, null, permissions, parent, newEntry, creatorAllowed, 
         false, /* directoryEnabled */
         null, null /* FolderFetcher, serverId*/
        );
  }
 
  /** ctor used when managing LDAP permissions 
   */
  public ACLEntryDialog(Principal p, Vector permissions, CoreWnd parent, 
                        boolean newEntry, boolean creatorAllowed,
                        FolderFetcher ff, ObjectId serverId )
  {
    // Directory mode: the entry is identified by a Principal. _userId stays null unless a new
    // entry is made anonymous or creator.
    this( null, p, permissions, parent, newEntry, creatorAllowed, 
          true, /* directoryEnabled */ ff, serverId
        );
  }

  /** where the real work gets done.
   */
  private ACLEntryDialog(String userId, Principal principal, Vector permissions, CoreWnd parent, 
                         boolean newEntry, boolean creatorAllowed,
                         boolean directoryEnabled, FolderFetcher ff, ObjectId serverId)
  {
    super( parent);
    _ff = ff;
    _serverId = serverId;
    // The caller's Vector is kept by reference. OK empties and refills this same object on every
    // attempt, including one rejected for having no permissions, and the caller reads the result
    // from it.
    _permissions = permissions;
    _principal = principal;
    _directoryEnabled = directoryEnabled;
    _userId = userId;
    _newEntry = newEntry;
    _thisDlg = this;
    // Modal, so show() in showDlg blocks until a handler calls hide().
    _thisDlg.setModal(true);
    
    JLabel         userLbl         = new JLabel(_i18N.getString("userLbl"));
    JLabel         userInfoLbl      = new JLabel(_i18N.getString("userInfoLbl"));
    userInfoLbl.setFont(new Font("Dialog", Font.PLAIN, 9));
    
    JLabel         passwdLbl       = new JLabel(_i18N.getString("passwordLbl"));
    JLabel         passwdConfirmLbl= new JLabel(_i18N.getString("passwordConfirmLbl"));
    
    _passwordFld        = new JPasswordField(10);
    _confirmPasswordFld = new JPasswordField(10);
    
    _newUserBtn = new JRadioButton( _i18N.getString("newUserBtn"));
    if( _directoryEnabled)
    {
      _newUserBtn.setText( _i18N.getString("directoryUserBtn"));
    }
    // A ChangeListener on a button fires on every change of its model (arming, pressing,
    // rollover), not only on selection. The selected branch below therefore runs only when the
    // button changes from unselected to selected. The radio buttons are laid out only for new
    // entries, the only case where _newUserComponents is created.
    _newUserBtn.addChangeListener( new ChangeListener() {
        private boolean _wasSelected = false;
        public void stateChanged(ChangeEvent e) {
          boolean isSelected = _newUserBtn.isSelected();
          boolean becameSelected = isSelected && !_wasSelected;
          _wasSelected = isSelected;
          if( becameSelected)
          {
             _principalLbl.setVisible(false);
             _principalLbl.setPrincipal( null);
             _userFld.setVisible(true);
             _userFld.setText("");
             _browseUsersBtn.setVisible(true);
          }
          
          // Only "new user" allows typing a name; anonymous and creator fill in fixed text.
          _userFld.setEditable( isSelected);
          
          /* turn the password fields on or off */
          for(Iterator i = _newUserComponents.iterator(); i.hasNext(); )
          {
            ((Component)i.next()).setEnabled(isSelected);
          }
        }
    });
    _anonymousBtn = new JRadioButton(_i18N.getString("anonymous"));
    _anonymousBtn.addChangeListener( new ChangeListener() {
      public void stateChanged(ChangeEvent e) {
        if( _anonymousBtn.isSelected())
        {
          if( _directoryEnabled)
          {
              // Directory mode has no password fields; only the browse button is hidden.
              _browseUsersBtn.setVisible( false);
          }
          else
          {
            // Only clear the password fields when not using LDAP
            _passwordFld.setText("");
            _confirmPasswordFld.setText("");
          }
          // Display text only; OK maps the anonymous choice to "guest".
          _userFld.setText( _i18N.getString("anonymous"));
        }
      }
    });
    _creatorBtn = new JRadioButton(_i18N.getString("creatorOfFolder"));
    _creatorBtn.addChangeListener( new ChangeListener() {
        public void stateChanged(ChangeEvent e) {
          
          if( _creatorBtn.isSelected())
          {
            if( _directoryEnabled)
            {
              _userFld.setVisible(false);
              _principalLbl.setVisible(true);
              _browseUsersBtn.setVisible(false);
            }
            else
            {
              _userFld.setText( _i18N.getString("creatorOfFolder"));
              _passwordFld.setText("");
              _confirmPasswordFld.setText("");
            }
          }
        }
      });
    ButtonGroup newUserGroup = new  ButtonGroup();
    newUserGroup.add( _newUserBtn);
    newUserGroup.add( _anonymousBtn);
    newUserGroup.add( _creatorBtn);
    
    JLabel         permLbl         = new JLabel(_i18N.getString("permissionsLbl"));

    // Create "user" text fields
    _userFld = new JTextField( 13);
    if( userId != null)
    {
      // "guest" and "dummy_owner" are the stored ids for anonymous and folder creator. They are
      // matched ignoring case and shown as localized text. OK writes them back in lower case, and
      // only for new entries.
      if( userId.equalsIgnoreCase( "guest"))
      {
        _userFld.setText( _i18N.getString("anonymous"));
      }
      else if( userId.equalsIgnoreCase( "dummy_owner"))
      {
        _userFld.setText( _i18N.getString("creatorOfFolder"));
      }
      else
      {
        _userFld.setText( userId);
      }
    }

    // When editing, the user cannot be changed, and OK leaves _userId untouched.
    if( newEntry == false)
    {
      // Can't change user
      _userFld.setEditable( false);
    }

    // component which is visible when it is a Principal.
    _principalLbl = new PrincipalLabel();
    _principalLbl.setVisible( false);
    
    // Create "permissions" checkboxes
    _adminBox = new JCheckBox(_i18N.getString("adminPerm"));
    _adminBox.setToolTipText( _i18N.getString("adminBoxTooltip"));
    _readBox = new JCheckBox(_i18N.getString("readPerm"));
    _writeResourceBox = new JCheckBox(_i18N.getString("writeResourcesPerm"));
    _writeFolderBox = new JCheckBox(_i18N.getString("writeFolderPerm"));
    _addFolderBox = new JCheckBox(_i18N.getString("addFolderPerm"));
    _annotateBox = new JCheckBox(_i18N.getString("annotatePerm"));
    // Fires for programmatic changes as well as clicks, but the code here only ever sets read to
    // true, so the prompt appears only when the user unchecks it. Option index 1 is "no", which
    // re-checks the box. That fires this listener again with read selected, so it does not loop.
    _readBox.addItemListener( new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        // has just been deselected? 
        if( _readBox.isSelected() == false)
        {   
          String[] okayOptions  = { _i18N.getString("yes"),
                                    _i18N.getString("no") };

          int selected = CoreOptionPane.showMessage( ACLEntryDialog.this,
                                                      _i18N.getString("uncheckReadPermTitle"),
                                                      _i18N.getString("uncheckReadPermText"),
                                                      okayOptions,
                                                      okayOptions[1] /* default is "no" */);

          // Were we wrong and they wanted this option?
          if( selected == 1)
          {
            // Yes. That "Darn Read Perm" is back!
            _readBox.setSelected( true);
          }
        } /* end if(_readBox.isSelected()) */
      } /* end itemStateChanged() */
    } );
    // Runs on both check and uncheck. Read is forced on either way, so clearing admin never leaves
    // read off and never triggers the uncheck prompt. Clearing admin also clears the other four
    // boxes, so earlier individual choices are not restored. Example: admin off gives read on, the
    // rest off, all enabled.
    _adminBox.addItemListener( new ItemListener() { 
      public void itemStateChanged(ItemEvent e) {
        // if "admin" it selected then we won't let them touch any of the 
        // other options.
        boolean isSelected = _adminBox.isSelected();
        
        // need to set this separately so that if the read perm was not
        // already set, it will be set:
        _readBox.setSelected( true);
        
        _readBox.setEnabled( !isSelected);
        _writeResourceBox.setSelected( isSelected);
        _writeResourceBox.setEnabled( !isSelected);
        _writeFolderBox.setSelected( isSelected);
        _writeFolderBox.setEnabled( !isSelected);
        _addFolderBox.setSelected( isSelected);
        _addFolderBox.setEnabled( !isSelected);
        _annotateBox.setSelected( isSelected);
        _annotateBox.setEnabled( !isSelected);
      }
    });
    
    // The item listeners are already attached, so checking a box here triggers them. Selecting
    // admin checks and disables every other box, which makes the remaining entries irrelevant,
    // hence the break. Entries read before "admin" are overwritten the same way. Names are matched
    // case-sensitively, and unknown names are ignored.
    for(int i=0;i<_permissions.size();i++)
    {
      String s = (String)_permissions.elementAt(i);
      if(s.equals("admin"))
      {
        _adminBox.setSelected(true);
        break; /* looks like we gotta have this */
      }
      else if(s.equals("read"))
      {
        _readBox.setSelected(true);
      }
      else if(s.equals("add_modify_delete_resources"))
      {
        _writeResourceBox.setSelected(true);
      }
      else if(s.equals("add_folder"))
      {
        _addFolderBox.setSelected(true);
      }
      else if(s.equals("modify_delete_folder"))
      { /* note that this includes "modify" */
        _writeFolderBox.setSelected(true);
      }
      else if(s.equals("annotate")) 
      {
        _annotateBox.setSelected(true);
      }
    }
    
    // Create "cancel" and "ok" buttons
    JButton changePasswordBtn = new JButton(_i18N.getString("passwordBtn"));
    _browseUsersBtn = new JButton(_i18N.getString("browse"));
    JButton cancelBtn = new JButton(_i18N.getString("cancel"));
    JButton okBtn     = new JButton(_i18N.getString("ok"));
    
    // With a Principal, the label replaces the text field, and browse is hidden because the user
    // is already set.
    if( principal != null)
    { 
      // Adding to an existing Principal.
      _userFld.setVisible( false);
      _principalLbl.setPrincipal( principal);
      _principalLbl.setVisible( true);
      _browseUsersBtn.setVisible( false);
    }
    
    _browseUsersBtn.addActionListener( new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // The picked principal goes into the label and its name into the text field. OK later
        // compares the two to detect edits.
        PrincipalSearchDialog d = new PrincipalSearchDialog( _serverId, _ff, 
                                        ACLEntryDialog.this); 
        d.centerOnScreen();
        int returnOption = d.showDlg();
        if( returnOption == OK_SELECTED)
        {
          Principal p = d.getSelection();
          String friendlyName = p.getName();
          if( p instanceof LDAPPrincipal)
          {
            // Hey, we can get the friendly name!
            friendlyName = ((LDAPPrincipal)p).getUserFriendlyName();
          }
          _userFld.setText( friendlyName);
          _principalLbl.setPrincipal( p);
        }
      }
    });
    
    changePasswordBtn.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // _newPassword stays null unless a password dialog ends with OK; the stored value is
        // trimmed.
        NewPasswordDialog d = new NewPasswordDialog(ACLEntryDialog.this, _parent);
        d.centerOnScreen();
        int returnOption = d.showDlg();
        if(returnOption==OK_SELECTED)
        {
          _newPassword = d._passwordFld.getText().trim();
        }
      }
    });
    
    cancelBtn.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        _selection = CANCEL_SELECTED;
        _thisDlg.hide();
      }
    });
    
    okBtn.addActionListener( new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        doOKBtnPressed(); 
      }
    });
    
    
    // Layout
    GridBagLayout gb = new GridBagLayout();
    _thisDlg.getContentPane().setLayout(gb);
    GridBagConstraints c = new GridBagConstraints();
    JPanel buttonsPnl = new JPanel( new GridBagLayout());
    {
      buttonsPnl.add( okBtn, c);
      c.gridx = 1;
      c.insets = new Insets(0, 10, 0, 0);
      buttonsPnl.add( cancelBtn, c);

      if(newEntry)
      {
        JLabel         userTypeLbl         = new JLabel(_i18N.getString("userType"));        
        JPanel newUserPanel  = new JPanel(new GridBagLayout());
        GridBagConstraints bc = new GridBagConstraints();
        newUserPanel.add( _newUserBtn, bc);
        bc.gridx = 1;
        bc.insets = new Insets(0, 5, 0, 0);
        newUserPanel.add( _anonymousBtn, bc);
        if( creatorAllowed)
        {
          bc.gridx = 2;
          newUserPanel.add( _creatorBtn, bc);
        }        
        
        // User Type:
        c = new GridBagConstraints();
        c.insets = new Insets(13, 13, 5, 5);
        c.anchor = c.NORTHEAST;
        // Rows are spaced (0, 10, 11, 20, 30, then 50 to 75 and 90). GridBagLayout uses the
        // numbers only for order and gives empty rows no height, so the gaps cost nothing.
        add( userTypeLbl, c, 0, 0, 1, 1);
        c.insets = new Insets(5, 13, 5, 5);
        // User Information:
        add( userLbl, c, 0, 10, 1, 1);
        if( _directoryEnabled == false)
        {
          // Password:
          add( passwdLbl, c, 0, 20, 1, 1);
          // Password Confirmation:
          add( passwdConfirmLbl, c, 0, 30, 1, 1);
        }
        c.anchor = c.NORTHWEST;

        // User Type:
        c.insets = new Insets(13, 5, 5, 13);
        add( newUserPanel, c, 1, 0, 2, 1);

        c.fill = c.HORIZONTAL;
        c.weightx = 1.0;

        // User Information:
        c.insets = new Insets(5, 5, 0, 5);
        add( _userFld, c, 1, 10, 1, 1);
        c.insets = new Insets(5, 5, 0, 13);
        // Shares the cell of _userFld. The constructor and the radio listeners keep only one of
        // the two visible.
        add( _principalLbl, c, 1, 10, 1, 1);

        // Tag on the "userInfoLbl" for entering distinguished names.
        c.insets = new Insets(2, 5, 5, 13);
        add( userInfoLbl, c, 1, 11, 1, 1);

        if( _directoryEnabled)
        {
          // if we're using the directory, then add the "brows ..." button
          c.insets = new Insets(5, 0, 0, 13);
          c.fill = c.NONE;
          c.weightx = 0.0;
          add( _browseUsersBtn, c, 2, 10, 1, 1);
        }
        else
        {
          // Only add password fields if we're not using the directory:
          // Password:
          c.insets = new Insets(5, 5, 5, 13);
          add( _passwordFld, c, 1, 20, 1, 1);
          // Password Confirmation:
          add( _confirmPasswordFld, c, 1, 30, 1, 1);
        }
        _newUserComponents = new Vector();
        // Password fields are only enabled while "new user" is selected:
        _newUserComponents.addElement( _passwordFld);
        _newUserComponents.addElement( _confirmPasswordFld);

        // select "new user" 
        _newUserBtn.setSelected( true);
      }
      else // newEntry
      {
        // User Information:
        c.insets = new Insets(13, 13, 5, 5);
        c.fill = 0;
        c.anchor = c.NORTHEAST;
        c.weightx = 0;
        c.weighty = 0;
        add( userLbl, c, 0, 0, 1, 1);

        c.anchor = c.NORTHWEST;
       
        // The order of this test matters. The directory constructor passes a null userId, so
        // _directoryEnabled must be checked first; the short-circuit then skips the
        // equalsIgnoreCase calls on null.
        if( _directoryEnabled || _userId.equalsIgnoreCase( "guest")
        || _userId.equalsIgnoreCase( "dummy_owner"))
        {
          // if we're using the directory, or the user is guest or dummy_owner 
          // then don't add the "change password ..."  button
          c.insets = new Insets(13, 5, 5, 13);
        }
        else
        {
          // Change "Password" button.
          c.insets = new Insets(13, 5, 5, 13);
          add( changePasswordBtn, c, 2, 0, 1, 1);

          c.insets = new Insets(13, 5, 5, 5);
        }
        
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.NORTHWEST;
         
        add( _userFld, c, 1, 0, 1, 1);
        // Same cell as _userFld; which one shows depends on whether a Principal was passed in.
        add( _principalLbl, c, 1, 0, 1, 1);
      }
    }
   
    // Permissions:
    c.weightx = 0.0;
    c.fill = c.NONE;
    c.anchor = c.NORTHEAST;
    c.insets = new Insets(5, 13, 5, 5);
    add( permLbl, c, 0, 50, 1, 1);
    /* permission options, upper left */
    c.insets = new Insets(0, 5, 0, 13);
    c.anchor = c.NORTHWEST;
 
    add( _readBox, c, 1, 50, 2, 1);
    add( _annotateBox, c, 1, 55, 2, 1);
    add( _writeResourceBox, c, 1, 60, 2, 1);
    add( _addFolderBox, c, 1, 65, 2, 1);
    add( _writeFolderBox, c, 1, 70, 2, 1);
    add( _adminBox, c, 1, 75, 2, 1);

    // OK/Cancel buttons:
    c.insets = new Insets(13, 5, 13, 13);
    c.anchor = c.SOUTHEAST;
    add( buttonsPnl, c, 0, 90, 3, 1);
    // Set the minimum size of the dialog
    _minHeight = _thisDlg.getContentPane().getPreferredSize().height;
    _minWidth = _thisDlg.getContentPane().getPreferredSize().width;
    _thisDlg.setSize(_minWidth, _minHeight);
    _thisDlg.pack();

    // Reset the size if the window gets smaller
    _thisDlg.getContentPane().addComponentListener(new ComponentAdapter() {
        public void componentResized(ComponentEvent e) {
          if( _thisDlg.getSize().width < _minWidth)
          {
            _thisDlg.setSize(_minWidth, _thisDlg.getSize().height);
            _thisDlg.pack();
          }
          if( _thisDlg.getSize().height < _minHeight)
          {
            _thisDlg.setSize(_thisDlg.getSize().width, _minHeight);
            _thisDlg.pack();
          }
        }
      });

  } 

  public int showDlg()
  {
    // Returns whatever the handlers set, CANCEL_SELECTED by default.
    show();
    return _selection;
  }

  /**
   * Performs the OK handling on a new thread, since it may have to look up
   * principals on the server.
   **/
  private void doOKBtnPressed()
  {
    // OK handling runs on its own thread so the directory search and its progress dialog do not
    // hold up event handling. Each early return leaves the dialog open for correction. _selection
    // is set before hide() so that showDlg, released by hide(), returns OK_SELECTED.
    if( _okInProgress)
    {
      return;
    }
    _okInProgress = true;
    new Thread()
    {
      public void run()
      {
        try
        {
        if(_newEntry)
        {
          if( _newUserBtn.isSelected())
          {
             if( _directoryEnabled)
             {
               // go look up the user name in the directory
               Principal p = _principalLbl.getPrincipal();
               // A null principal means nothing was picked with Browse, or choosing "new user"
               // cleared it.
               if( p == null)
               {
                 if( _userFld.getText().trim().length() == 0)
                 {
                   CoreOptionPane.showMessage( ACLEntryDialog.this,
                                                 _i18N.getString("noAccountTitle"),
                                                 _i18N.getString("noAccountText"),
                                                JOptionPane.INFORMATION_MESSAGE);
                    return;
                 }
                 p = getPrincipal( _userFld.getText().trim());
               }
               else
               {
                 // lookup the Principal's friendly name
                 String userFriendlyName = ACLDialog.getUserFriendlyName(p);
                 // The field still holds the name chosen with Browse unless the user edited it.
                 // Any difference triggers a fresh search on the typed text.
                 if( ! _userFld.getText().trim().equals( userFriendlyName))
                 {
                   // hmmmm.... user has changed it. Go search for it again.
                   p = getPrincipal( _userFld.getText().trim());
                 }
               }
                 
               // Null means no match, a search error, a cancelled choice or a declined name
               // mismatch. getPrincipal has already shown any message, so the dialog just stays
               // open.
               if( p != null)
               {
                 _principal = p;
               }
               else
               {
                  // no account found!
                  return;
               }
             }
             else
             {
               // get the new user name and password
               String userName = _userFld.getText().trim();
               String password = _passwordFld.getText().trim();
               String passwordConfirmation = _confirmPasswordFld.getText().trim();
               if( ACLDialog.checkAccountPassword( _thisDlg, userName, password,
                                                   passwordConfirmation)==false)
               {
                 return;
               }
               _userId = userName;
               _newPassword = password;
             }
          }
          else if( _anonymousBtn.isSelected())
          {
            // Anonymous and creator entries use their fixed id as the password too.
            _userId = "guest";
            _newPassword = "guest";
          }
          else // creator is selected.
          {
            _userId = "dummy_owner";
            _newPassword = "dummy_owner";
          }
        }


        // Collect the permission information
        _permissions.removeAllElements();
        // Admin is written alone: with admin checked the result is just ["admin"], though every
        // box shows checked. Otherwise the order is fixed whatever the click order. For example,
        // read plus annotate gives ["read", "annotate"].
        if(_adminBox.isSelected())
        {
          _permissions.addElement("admin");
        }
        else
        {
          if(_readBox.isSelected())
          {
            _permissions.addElement("read");
          }
          if(_writeResourceBox.isSelected())
          {
            _permissions.addElement("add_modify_delete_resources");
          }
          if(_addFolderBox.isSelected())
          {
            _permissions.addElement("add_folder");
          }
          if(_writeFolderBox.isSelected())
          {
            _permissions.addElement("modify_delete_folder");
          }
          if(_annotateBox.isSelected())
          {
            _permissions.addElement("annotate");
          }
        }
    
        // The user must specify at least one permission
        if(_permissions.size()==0)
        {
          CoreOptionPane.showMessage(_thisDlg,
                                      _i18N.getString("emptyPermissionsTitle"),
                                      _i18N.getString("emptyPermissionsText"),
                                      JOptionPane.INFORMATION_MESSAGE);
          return;
        }
        _selection = OK_SELECTED;
        _thisDlg.hide();
        }
        finally
        {
          _okInProgress = false;
        }
      }
    }.start();
      
   }



  final Principal getPrincipal( String principalText)
  {
    return getPrincipal( principalText, _serverId, _ff, this);
  }

  /**
   * Go search the server for the given String and return the matching Principal.
   * return null on error or if user cancels.
   */
  public static Principal getPrincipal( String principalText, 
            ObjectId serverId, 
            FolderFetcher ff,
            CoreDialog errorDialog
            )
  {
    CoreProgressDialog cpd = new CoreProgressDialog(
      _i18N.getString("getPrincipalTitle"),
      _i18N.getString("getPrincipalText", new String[]{ principalText}),
      null, /* action button */
      1,
      errorDialog.getParentWnd(),
      true
    );
    SearchFilter f = new SearchFilter();
    // The search key is "userId" with the text as given; the callers in this class pass it
    // trimmed.
    f.put( "userId", principalText);
    cpd.showDialog( 0, true);
    try
    {
      Enumeration e = ff.getPrincipals( serverId, f, null);
      // Disposed before any message or choice dialog appears, and likewise in the ResioXcp
      // handler, so on both paths the progress dialog is gone before the user is asked anything.
      cpd.dispose();
      // Drains the enumeration into a list so its size can be checked.
      java.util.List list = Collections.list( e);
      if( list.isEmpty())
      {
        CoreOptionPane.showMessage( errorDialog,
                  _i18N.getString( "principalNotFoundTitle"),
                  _i18N.getString( "principalNotFoundText",
                    new String[] { principalText }),
                  JOptionPane.ERROR_MESSAGE);
        return null;
      }
      else if( list.size() > 1)
      {
        // found more than one.
        // for now we will present a dialog which allows the user to choose
        // from the list...
        SelectPrincipalDialog d = new SelectPrincipalDialog( principalText,
                                                             list, errorDialog);
        d.centerOnScreen();
        int selection = d.showDlg();
        // Several matches: the user picks one, and cancelling returns null.
        return (selection == OK_SELECTED) ? d.getSelection() : null;
      }
      else
      {
        // is only one, then let's move on!
        Principal p = (Principal) list.get( 0);
        // make sure that the typed name matches exactly the name found
        // in the directory
        
        String friendlyName = ACLDialog.getUserFriendlyName(p);
        // Exact, case-sensitive comparison. A typed name that differs from the directory's
        // friendly name only in case still asks for confirmation.
        if( principalText.equals( friendlyName))
        {
          // matches! move on.
          return p;
        }
        else
        {
          // they don't match! Warn the user.
          int selection = CoreOptionPane.showConfirmDialog( 
            errorDialog,
            _i18N.getString( "confirmUserIdText",
              new String[] { principalText, friendlyName}));
          
          // Only OK accepts the match; any other answer returns null.
          if( selection == JOptionPane.OK_OPTION)
          {
            return p;
          }
          // else NO --> so return null.
          return null;
        }
      }
    }
    catch( ResioXcp ex)
    {
      cpd.dispose();
      // display error dialog:
      CoreOptionPane.showMessage( errorDialog,
        _i18N.getString( "getPrincipalErrorTitle"),
        new StringBuffer().append(  _i18N.getString( "getPrincipalErrorText"))
                          .append(" ").append( ResioXcpHelper.getErrorMsg( ex))
                          .toString(),
        JOptionPane.ERROR_MESSAGE);
    }
    return null;
  }


  /* A dialog used just like a ConfirmDialog except it gets a list
   * of options from which to choose.
   */
  static public class SelectPrincipalDialog extends CoreDialog
  {
    /**
     * Lets the user pick one of several principals matching the typed text. showDlg returns
     * OK_SELECTED or CANCEL_SELECTED.
     */
    public SelectPrincipalDialog( String principalText, java.util.List principals,
                               CoreDialog parent)
    {
      super( parent.getParentWnd(), 
             _i18N.getString("selectPrincipalTitle"),
             true);
      _principalList = new JList( new Vector( principals));
      _principalList.setSelectionMode( ListSelectionModel.SINGLE_SELECTION);
      _principalList.setCellRenderer( new PrincipalSearchDialog.PrincipalCellRenderer());
      JScrollPane principalScrollPane = new JScrollPane( _principalList);
      // OK is enabled only while a row is selected, so getSelection is non-null after showDlg
      // returns OK_SELECTED.
      _principalList.addListSelectionListener( new ListSelectionListener() {
        public void valueChanged(ListSelectionEvent e) {
          /* only enable the OK button if there is a valid selection. */
          _okBtn.setEnabled( !_principalList.isSelectionEmpty());
        }
      });

      _okBtn = new JButton( _i18N.getString( "ok"));
      _okBtn.setEnabled( false);
      _okBtn.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          _selection = ACLEntryDialog.OK_SELECTED;
          hide();
        }
      });
      JButton cancelBtn = new JButton( _i18N.getString( "cancel"));
      cancelBtn.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          _selection = ACLEntryDialog.CANCEL_SELECTED;
          hide();
        }
      });

      JPanel buttonsPanel = new JPanel( new GridBagLayout());
      GridBagConstraints c = new GridBagConstraints();
      c.gridx = 0;
      buttonsPanel.add( _okBtn, c);
      c.gridx = 1;
      c.insets = new Insets(0, 10, 0, 0);
      buttonsPanel.add( cancelBtn, c);

      // Never added to the dialog; it only supplies the font for the text area below.
      JLabel msg = new JLabel( _i18N.getString( "selectPrincipalText",
          new String[] { principalText}));
      // A read-only, word-wrapped text area with no border, the parent's background and a
      // 30-column preferred width, so a long message wraps instead of widening the dialog.
      JTextArea msgText = new JTextArea( 
        _i18N.getString( "selectPrincipalText",
          new String[] { principalText}));
      msgText.setEditable( false);
      msgText.setLineWrap( true);
      msgText.setWrapStyleWord( true);
      msgText.setBorder( null);
      msgText.setFont( msg.getFont());
      msgText.setBackground( null);
      msgText.setColumns( 30);

      getContentPane().setLayout( new GridBagLayout());
      GridBagConstraints constraints = new GridBagConstraints();
      constraints.anchor = GridBagConstraints.WEST;
      constraints.fill = GridBagConstraints.HORIZONTAL;
      constraints.weightx = 1.0;
      constraints.gridx = 0;
      constraints.insets = new Insets( 13, 13, 5, 13);

      // Add the text message:
      constraints.gridy = 5;
      getContentPane().add( msgText, constraints);

      constraints.fill = GridBagConstraints.BOTH;
      constraints.weightx = 1.0;
      constraints.weighty = 1.0;

      // Add the list
      constraints.gridy = 10;
      constraints.insets = new Insets( 5, 13, 5, 13);
      getContentPane().add( principalScrollPane, constraints);

      // Add the "OK" and "Cancel" buttons ...
      constraints.gridy = 20;
      constraints.fill = GridBagConstraints.NONE;
      constraints.weightx = 0.0;
      constraints.weighty = 0.0;
      constraints.anchor = GridBagConstraints.EAST;
      constraints.insets = new Insets(5, 13, 13, 13);
      getContentPane().add( buttonsPanel, constraints);

      pack();
    }

    public int showDlg()
    {
      show();
      return _selection;
    }

    /* returns the selected Principal */
    public Principal getSelection()
    {
      return (Principal) _principalList.getSelectedValue();
    }

    private int _selection = ACLEntryDialog.CANCEL_SELECTED;
    private JList _principalList;
    private JButton _okBtn;
  }

	/**
	 * Sets only grid position and span. Insets, fill, anchor and weights carry over from the
	 * previous call on the shared constraints, which is why callers reset them explicitly.
	 * GridBagLayout copies the constraints on add, so reusing the object afterwards does not
	 * affect placed components.
	 */
	private void add(Component c, GridBagConstraints gc, int gridx, int gridy, int gridwidth, int gridheight)
	{
		gc.gridx = gridx;
		gc.gridy = gridy;
		gc.gridwidth = gridwidth;
		gc.gridheight = gridheight;

		getContentPane().add(c, gc);
	}

/*
 * A label which has a Principal and text and will look like pressable TextField or JComboBox.
 * NOTE: currently, this only looks like a text border which can be clicked on.
 */
public static class PrincipalLabel extends JLabel
{
  public PrincipalLabel()
  {
    // The border comes from a throwaway JTextField so the label looks like a text field, with
    // padding inside.
    setBorder( new CompoundBorder( new JTextField().getBorder(),
                                   new EmptyBorder( 1,4, 2,4)));
    // The icons are static and loaded on the first construction. A load failure is printed and
    // leaves an icon null; only a null individual icon causes a retry on a later construction.
    if( _individualIcon == null)
    {
      try{
      _individualIcon = ImageLoader.getImageAsImageIcon( this, "user_individual.gif");
      _groupIcon = ImageLoader.getImageAsImageIcon( this, "user_group.gif");
      }catch( Exception e) { e.printStackTrace(); }
    }
  }

  /** sets the Principal and sets the text and the icon. */
  public void setPrincipal( Principal p)
  {
    _p = p;
    
    if( p == null)
    {
      setText("");
      setIcon( null);
    }
    else // else p != null 
    {
      // Set the icon
      if( p instanceof Group)
      {
        setIcon( _groupIcon);
      }
      else
      {
        // Assume it's an Individual: This should be a good bet, anyways.
        setIcon( _individualIcon);
      }

      // Set the label
      setText( ACLDialog.getUserFriendlyName( p));
    }
  }

  /** gets the set Principal */
  public Principal getPrincipal()
  {
    return _p;
  }

  /* will be set to the selected Principal. */
  private Principal _p;

  static public Icon _individualIcon = null, _groupIcon = null;
};

/**
 * Asks for a password twice. OK closes only when the trimmed password is non-empty, passes
 * BusinessCardPanel.isPasswordValid and matches the confirmation exactly, case included, as
 * passwords are compared. A mismatch clears both fields and returns focus to the first.
 */
static class NewPasswordDialog extends CoreDialog
{
  public NewPasswordDialog(ACLEntryDialog parent, CoreWnd w)
  {
    super(w);
    owner = parent;
    _selection = ACLEntryDialog.CANCEL_SELECTED;
    _thisDlg = this;
    
		_thisDlg.setTitle(_i18N.getString("newPasswordTitle"));
    
    _thisDlg.setModal(true);
    
    JButton cancelBtn = new JButton(_i18N.getString("cancel"));
    JButton okBtn = new JButton(_i18N.getString("ok"));
    
    
    JLabel passwdLbl = new JLabel(_i18N.getString("passwordLbl"));
    JLabel passwdConfirmLbl = new JLabel(_i18N.getString("passwordConfirmLbl"));
    
    _passwordFld = new JPasswordField(10);
    _passwordConfirmFld = new JPasswordField(10);
    
    okBtn.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Make sure the password fields aren't empty, valid and 
        // match
        String password = _passwordFld.getText().trim();
        if(password.length()==0)
        {
          CoreOptionPane.showMessage(_thisDlg,
                                      _i18N.getString("noPasswordTitle"),
                                      _i18N.getString("noPasswordText"),
                                      JOptionPane.INFORMATION_MESSAGE);
        }
        else if( ! BusinessCardPanel.isPasswordValid( password))
        {
          CoreOptionPane.showMessage( _thisDlg,
                                      _i18N.getString("invalidPasswordTitle"),
                                      _i18N.getString("invalidPasswordText"),
                                      JOptionPane.INFORMATION_MESSAGE);
        }
        else if(!password.
                equals(_passwordConfirmFld.getText().trim()))
        {
          CoreOptionPane.showMessage(_thisDlg,
                                      _i18N.getString("passwordsDontMatchTitle"),
                                      _i18N.getString("passwordsDontMatchText"),
                                      JOptionPane.INFORMATION_MESSAGE);

          _passwordFld.setText("");
          _passwordConfirmFld.setText("");
          _passwordFld.requestFocus();
        }
        else 
        {
          // All is ok. We passed thru the gauntlet
          _selection = ACLEntryDialog.OK_SELECTED;
          _thisDlg.hide();
        }
      }
    });
    cancelBtn.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        _selection = ACLEntryDialog.CANCEL_SELECTED;
        _thisDlg.hide();
      }
    });
    
    // Layout
    GridBagLayout gb = new GridBagLayout();
    _thisDlg.getContentPane().setLayout(gb);
    GridBagConstraints c = new GridBagConstraints();
    {
      /* change pwd */

      // Password:
      c.insets = new Insets(13, 13, 0, 5);
      c.fill = 0;
      c.anchor = c.NORTHEAST;
      c.weightx = 0;
      c.weighty = 0;
      add( passwdLbl, c, 0, 0, 1, 1);
      // Confirm password:
      c.insets = new Insets(10, 13, 0, 5);
      add( passwdConfirmLbl, c, 0, 1, 1, 1);

      // Password:
      c.insets = new Insets(13, 5, 0, 13);
      c.weightx = 1;
      c.fill = c.HORIZONTAL;
      add( _passwordFld, c, 1, 0, 1, 1);
      // Confirm password:
      c.insets = new Insets(10, 5, 0, 13);
      add( _passwordConfirmFld, c, 1, 1, 1, 1);
    }
   
    
    c.fill = 0;
    c.weightx = 0;
    c.weighty = 0;
    
    // OK/Cancel buttons:
    JPanel buttonsPnl = new JPanel( new GridBagLayout());
    GridBagConstraints bc = new GridBagConstraints();
    
    bc.gridx = 0;
    buttonsPnl.add( okBtn, bc);
    bc.gridx = 1;
    bc.insets = new Insets(0, 10, 0, 0);
    buttonsPnl.add( cancelBtn, bc);
    c.insets = new Insets(13, 5, 13, 13);
    c.anchor = c.NORTHEAST;
    add( buttonsPnl, c, 1, 2, 1, 1);

    // Set the minimum size of the dialog
    _minHeight = _thisDlg.getContentPane().getPreferredSize().height;
    _minWidth = _thisDlg.getContentPane().getPreferredSize().width;
    _thisDlg.setSize(_minWidth, _minHeight);
    _thisDlg.pack();

    // Reset the size if the window gets smaller
    _thisDlg.getContentPane().addComponentListener(new ComponentAdapter() {
        public void componentResized(ComponentEvent e) {
          if( _thisDlg.getSize().width < _minWidth)
          {
            _thisDlg.setSize(_minWidth, _thisDlg.getSize().height);
            _thisDlg.pack();
          }
          if( _thisDlg.getSize().height < _minHeight)
          {
            _thisDlg.setSize(_thisDlg.getSize().width, _minHeight);
            _thisDlg.pack();
          }
        }
      });
  } 

  public int showDlg()
  {
    _thisDlg.show();
    return _selection;
  }

  int _minWidth;
  int _minHeight;
  final private ACLEntryDialog owner;
  CoreDialog _thisDlg;
  public int _selection;
  public JPasswordField _passwordFld;
  JPasswordField _passwordConfirmFld;

	private void add(Component c, GridBagConstraints gc, int gridx, int gridy, int gridwidth, int gridheight)
	{
		gc.gridx = gridx;
		gc.gridy = gridy;
		gc.gridwidth = gridwidth;
		gc.gridheight = gridheight;

		getContentPane().add(c, gc);
	}
};

};/* end ACLEntryDialog */
