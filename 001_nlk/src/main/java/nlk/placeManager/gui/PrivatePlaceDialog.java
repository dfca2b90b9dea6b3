/*
 * A modal dialog that adds a place given its host, port and web-server port, which it reads from a
 * PrivatePlacePanel. OK validates the values and passes them to the place list manager, then
 * closes; Cancel closes the dialog without adding anything.
 */
package nlk.placeManager.gui;

import core.util.I18N;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

import nlk.serverManager.ServerListManager;

/**
 * Adds a place by address: the host, port and web-server port of PrivatePlacePanel; OK adds it to
 * the place list, which pings it.
 */
public class PrivatePlaceDialog extends JDialog {

  public PrivatePlaceDialog(Frame owner, ServerListManager slm) {
    super(owner, _i18n.getString("addPlaceDlgTitle"), true);
    _slm = slm;
    _panel = new PlacePanel();
    // Preset port values the user can change before pressing OK.
    _panel.setPort(4447);
    _panel.setWebServerPort(8001);
    _okBtn = new JButton(_i18n.getString("ok"));
    JButton cancelBtn = new JButton(_i18n.getString("cancel"));
    _okBtn.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        _panel.doOK();
      }
    });
    cancelBtn.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        dispose();
      }
    });
    JPanel buttons = new JPanel();
    buttons.add(_okBtn);
    buttons.add(cancelBtn);
    getContentPane().add(_panel, BorderLayout.CENTER);
    getContentPane().add(buttons, BorderLayout.SOUTH);
    // Enter in the dialog presses OK.
    getRootPane().setDefaultButton(_okBtn);
    pack();
    setLocationRelativeTo(owner);
    // Called last, after _okBtn has been assigned, so any enableOKBtn call it makes reaches the
    // button.
    _panel.reset();
  }

  private class PlacePanel extends PrivatePlacePanel {
    protected void enableOKBtn(boolean e) {
      // The panel is created before _okBtn is assigned, so an early call finds no button yet.
      if (_okBtn != null)
        _okBtn.setEnabled(e);
    }

    protected void doOK() {
      // Invalid values leave the dialog open so the user can correct them.
      if (!validateValues())
        return;
      _slm.addPrivateServer(getInetHostName(), getPort(), getWebServerPort());
      dispose();
    }
  }

  private final ServerListManager _slm;
  private final PlacePanel _panel;
  private JButton _okBtn;
  private static final I18N _i18n = new I18N("nlk.placeManager.encodings.PrivatePlacePanel");
}
