package nlk.util.resourceChoosers;

import core.base.CoreDialog;
import core.base.CoreWnd;
import core.util.I18N;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.border.TitledBorder;
import javax.swing.plaf.basic.BasicFileChooserUI;

import nlk.importResource.ImportResourceMod;
import nlk.util.FolderFetcher;

/**
 * Chooses what to add to a folder: files and folders of the computer and, with a folder fetcher,
 * folders and resources of the places. "Add to List" puts the chosen items, folders with
 * everything in them, into the list of what will be added; "Add" adds the list (or, when it is
 * empty, what is chosen). showDlg returns ADD_SELECTED, BACKGROUND_SELECTED or 0 for Cancel.
 */
public class AddDialog extends CoreDialog {

  public static final int ADD_SELECTED = 1, BACKGROUND_SELECTED = 2;

  /**
   * ff: the places to choose from, or null for no chooser; identities: what the list starts with,
   * or null; linkMode: links and shortcuts are made instead of copies, so folders are not offered;
   * editMode is not needed by this dialog; kmPathStr: the path of the knowledge model added to;
   * startPlace: the place or folder the places tab opens at, or null.
   */
  public AddDialog(FolderFetcher ff, Vector identities, boolean linkMode, boolean editMode, String kmPathStr,
                   CoreWnd parent, ViewEntry startPlace, boolean backgroundCapable) {
    super(parent, _i18n.getString("addTitle"), true);
    _ff = ff;
    _linkMode = linkMode;
    _kmPathStr = kmPathStr;
    for (int i = 0; identities != null && i < identities.size(); i++)
      _listModel.addElement(identities.elementAt(i));
    JPanel center = new JPanel(new BorderLayout());
    if (ff != null) {
      _fileChooser.setControlButtonsAreShown(false);
      _fileChooser.setMultiSelectionEnabled(true);
      _fileChooser.setFileSelectionMode(linkMode ? JFileChooser.FILES_ONLY : JFileChooser.FILES_AND_DIRECTORIES);
      // Enter on a typed folder opens it, as in the file dialog; Enter or a double-click on files adds them to the list.
      _fileChooser.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("ENTER"), "approve");
      _fileChooser.getActionMap().put("approve", ((BasicFileChooserUI) _fileChooser.getUI()).getApproveSelectionAction());
      _fileChooser.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          if (JFileChooser.APPROVE_SELECTION.equals(e.getActionCommand()))
            addChosen();
        }
      });
      _tabs.addTab(_i18n.getString("computerTab"), _fileChooser);
      _placeTree = new PlaceTree(ff, PlaceTree.ALL);
      _tabs.addTab(_i18n.getString("placesTab"), new JScrollPane(_placeTree));
      addPlaces(startPlace);
      center.add(_tabs, BorderLayout.CENTER);
      JPanel addRow = new JPanel(new FlowLayout(FlowLayout.CENTER));
      addRow.add(button("addToList", new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          addChosen();
        }
      }));
      center.add(addRow, BorderLayout.SOUTH);
    }
    JPanel listPanel = new JPanel(new BorderLayout());
    listPanel.setBorder(new TitledBorder(_i18n.getString("listTitle")));
    JScrollPane listScroll = new JScrollPane(_list);
    listScroll.setPreferredSize(new Dimension(450, 120));
    listPanel.add(listScroll, BorderLayout.CENTER);
    JPanel removeRow = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    removeRow.add(button("remove", new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        int[] selected = _list.getSelectedIndices();
        for (int i = selected.length - 1; i >= 0; i--)
          _listModel.remove(selected[i]);
      }
    }));
    listPanel.add(removeRow, BorderLayout.SOUTH);
    JPanel south = new JPanel(new BorderLayout());
    south.add(listPanel, BorderLayout.CENTER);
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    if (backgroundCapable)
      buttons.add(closeButton("useAsBackground", BACKGROUND_SELECTED));
    buttons.add(closeButton("add", ADD_SELECTED));
    buttons.add(closeButton("cancel", 0));
    south.add(buttons, BorderLayout.SOUTH);
    getContentPane().add(center, BorderLayout.CENTER);
    getContentPane().add(south, BorderLayout.SOUTH);
    pack();
  }

  /** Shows the dialog and waits until it is closed. */
  public int showDlg() {
    setVisible(true);
    return _result;
  }

  /** The ResourceIdentity objects in the list, each folder before what it holds. */
  public Vector getSelectedResources() {
    Vector v = new Vector();
    for (int i = 0; i < _listModel.size(); i++)
      v.addElement(_listModel.elementAt(i));
    return v;
  }

  /** The local place, then the places of the place list; the places tab opens at startPlace. */
  private void addPlaces(ViewEntry startPlace) {
    try {
      _placeTree.showPlaces();
      if (startPlace != null)
        _placeTree.showFolder(startPlace.getResourceInfo().getCachedServerId(),
                              startPlace.getResourceInfo().getResourceId());
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  /** Puts what is chosen in the open tab into the list. */
  private void addChosen() {
    Vector entries = new Vector();
    try {
      if (_tabs.getSelectedComponent() == _fileChooser) {
        File[] files = _fileChooser.getSelectedFiles();
        if (files.length == 0 && _fileChooser.getSelectedFile() != null)
          files = new File[] {_fileChooser.getSelectedFile()};
        for (int i = 0; i < files.length; i++)
          if (!_linkMode || !files[i].isDirectory())
            ImportResourceMod.getFileSystemEntries(files[i], entries, "");
      }
      else {
        Vector chosen = _placeTree.getSelectedEntries();
        for (int i = 0; i < chosen.size(); i++) {
          ViewEntry entry = (ViewEntry) chosen.elementAt(i);
          if (!_linkMode)
            ImportResourceMod.getViewEntries(entry.getResourceInfo(), entries, "", _ff);
          else if (!entry.isDir())
            entries.addElement(entry);
        }
      }
    }
    catch (Exception e) {
      e.printStackTrace();
      JOptionPane.showMessageDialog(this, e.toString(), getTitle(), JOptionPane.ERROR_MESSAGE);
      return;
    }
    for (int i = 0; i < entries.size(); i++) {
      FolderEntry entry = (FolderEntry) entries.elementAt(i);
      ResourceIdentity identity = ImportResourceMod.createIdentity(entry, _kmPathStr, _ff, _linkMode, _parent);
      if (identity != null) {
        identity._linkToExternalFile = _linkMode && entry instanceof FileSystemEntry;
        _listModel.addElement(identity);
      }
    }
  }

  private JButton button(String key, ActionListener l) {
    JButton b = new JButton(_i18n.getString(key));
    b.addActionListener(l);
    return b;
  }

  private JButton closeButton(String key, final int result) {
    return button(key, new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if (result != 0 && _listModel.isEmpty() && _ff != null)
          addChosen();
        _result = result;
        setVisible(false);
        dispose();
      }
    });
  }

  private static final I18N _i18n = PlaceTree._i18n;

  private final FolderFetcher _ff;
  private final boolean _linkMode;
  private final String _kmPathStr;
  private final JTabbedPane _tabs = new JTabbedPane();
  private final JFileChooser _fileChooser = new JFileChooser();
  private PlaceTree _placeTree;
  private final DefaultListModel _listModel = new DefaultListModel();
  private final JList _list = new JList(_listModel);
  private int _result;
}
