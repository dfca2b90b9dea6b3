package nlk.util.resourceChoosers;

import core.base.CoreDialog;
import core.base.CoreWnd;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

import nlk.base.ResourceInfo;
import nlk.util.FolderFetcher;

/**
 * Chooses one resource of the places: all resources, or only images with mode PlaceTree.IMAGES
 * (4). showDlg returns 1 when a resource was chosen with Open, 0 otherwise.
 */
public class OpenDialog extends CoreDialog {

  /** start: the place or folder the tree opens at, or null. */
  public OpenDialog(FolderFetcher ff, int mode, CoreWnd parent, ViewEntry start) {
    super(parent, PlaceTree._i18n.getString("openTitle"), true);
    _tree = new PlaceTree(ff, mode);
    JScrollPane scroll = new JScrollPane(_tree);
    scroll.setPreferredSize(new Dimension(350, 300));
    getContentPane().add(scroll, BorderLayout.CENTER);
    final JButton open = new JButton(PlaceTree._i18n.getString("open"));
    open.setEnabled(false);
    open.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        _selected = _tree.getEntry(_tree.getSelectionPath()).getResourceInfo();
        dispose();
      }
    });
    _tree.addTreeSelectionListener(new TreeSelectionListener() {
      public void valueChanged(TreeSelectionEvent e) {
        ViewEntry entry = _tree.getEntry(_tree.getSelectionPath());
        open.setEnabled(entry != null && !entry.isDir());
      }
    });
    JButton cancel = new JButton(PlaceTree._i18n.getString("cancel"));
    cancel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        dispose();
      }
    });
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    buttons.add(open);
    buttons.add(cancel);
    getContentPane().add(buttons, BorderLayout.SOUTH);
    try {
      _tree.showPlaces();
      if (start != null)
        _tree.showFolder(start.getResourceInfo().getCachedServerId(), start.getResourceInfo().getResourceId());
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    pack();
  }

  /** Shows the dialog and waits until it is closed. */
  public int showDlg() {
    setVisible(true);
    return (_selected == null) ? 0 : 1;
  }

  /** The chosen resource, or null. */
  public ResourceInfo getSelectedItem() {
    return _selected;
  }

  private final PlaceTree _tree;
  private ResourceInfo _selected;
}
