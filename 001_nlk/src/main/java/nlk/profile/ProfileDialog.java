/*
 * Builds a dialog around the shared tabbed pane with OK and Cancel buttons. Each button records
 * its result, then hides and disposes the dialog. showDlg returns that recorded result once
 * setVisible returns. Panels queue events through addEvent, and the caller takes them with
 * getEvents.
 */
package nlk.profile;

import core.base.CoreDialog;
import core.base.CoreWnd;
import core.event.ModuleEvt;
import core.util.I18N;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

/** The Preferences dialog over the shared tabbed pane. showDlg returns 1 for OK, 0 otherwise. */
public class ProfileDialog extends CoreDialog {

  public ProfileDialog(ProfileTabbedPane tabbedPane, CoreWnd parent) {
    super(parent, _i18n.getString("dialogTitle"), true);
    getContentPane().add(tabbedPane, BorderLayout.CENTER);
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    buttons.add(button(_i18n.getString("ok"), 1));
    buttons.add(button(_i18n.getString("cancel"), 0));
    getContentPane().add(buttons, BorderLayout.SOUTH);
    JComponent content = (JComponent) getContentPane();
    Dimension size = content.getPreferredSize();
    // Makes the content at least 400 by 300 while keeping larger sizes; for example, a preferred
    // size of 350 by 500 becomes 400 by 500.
    content.setPreferredSize(new Dimension(Math.max(size.width, 400), Math.max(size.height, 300)));
    pack();
  }

  private JButton button(String label, final int result) {
    JButton b = new JButton(label);
    b.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // The result is set before hiding, so showDlg reads it as soon as setVisible returns.
        _result = result;
        setVisible(false);
        dispose();
      }
    });
    return b;
  }

  /** Shows the dialog; when modal, waits until it is closed. */
  public int showDlg() {
    setVisible(true);
    // _result starts at 0, so closing the window without a button reads as cancel.
    return _result;
  }

  /** An event a panel wants posted when the user presses OK. */
  public void addEvent(ModuleEvt evt) {
    _events.addElement(evt);
  }

  public Vector getEvents() {
    return _events;
  }

  private static final I18N _i18n = new I18N("nlk.profile.encodings.ProfileMod");
  private int _result;
  /**
   * The events are kept in the order they were added.
   */
  private final Vector _events = new Vector();
}
