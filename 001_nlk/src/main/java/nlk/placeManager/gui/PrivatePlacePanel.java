/*
 * Builds a form with a host field and two port fields, with right-aligned labels in column 0,
 * stretching fields in column 1, and a small note under the host field. A key listener on each
 * field rechecks the fields after every key release except Enter, passing the result to the
 * subclass's enableOKBtn. validateValues checks the server port, then the web-server port, then
 * the host. At the first bad value it warns, focuses and selects that field, and returns false.
 */
package nlk.placeManager.gui;

import core.util.CoreOptionPane;
import core.util.I18N;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import nlk.util.GeneralUtils;
import nlk.util.IntegerTextField;

public abstract class PrivatePlacePanel extends JPanel {
  public PrivatePlacePanel() {
    //create...
    JLabel lblAddress = new JLabel(_i18n.getString("addressDlgLbl"));
    JLabel lblPort = new JLabel(_i18n.getString("portDlgLbl"));
    JLabel lblWebServerPort = new JLabel(_i18n.getString("wsPortDlgLbl"));
    _hostTxtFld = new JTextField();
    _portTxtFld = new IntegerTextField(_i18n,0,5);
    _wsPortTxtFld = new IntegerTextField(_i18n,0,5);
    GridBagConstraints gbc = new GridBagConstraints();

    //layout...
    setLayout(new GridBagLayout());
    // gridx and gridy are still RELATIVE here, so this first label lands at column 0, row 0.
    gbc.weightx = 0;
    gbc.weighty = 0;
    gbc.anchor = GridBagConstraints.EAST;
    gbc.fill = GridBagConstraints.NONE;
    gbc.insets = new Insets(5,0,5,5);
    add(lblAddress,gbc);
    gbc.anchor = GridBagConstraints.EAST;
    gbc.fill = GridBagConstraints.NONE;
    gbc.insets = new Insets(5,0,5,5);
    // Row 1 gets no label because the note under the host field takes row 1 of column 1.
    gbc.gridy = 2;
    add(lblPort,gbc);
    gbc.anchor = GridBagConstraints.EAST;
    gbc.fill = GridBagConstraints.NONE;
    gbc.insets = new Insets(5,0,5,5);
    gbc.gridy = 3;
    add(lblWebServerPort,gbc);
    _hostTxtFld.addKeyListener(new MyKeyListener(this));
    gbc.weightx = 1;
    gbc.anchor = GridBagConstraints.CENTER;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    // The host field has no top or bottom inset, so the note in row 1 sits directly beneath it.
    gbc.insets = new Insets(0,5,0,0);
    gbc.gridx = 1;
    gbc.gridy = 0;
    add(_hostTxtFld,gbc);
    JLabel lblNote = new JLabel(_i18n.getString("addrDlgNote"));
    lblNote.setFont(GeneralUtils.FONT_TAHOMA_9);
    gbc.insets = new Insets(2,5,5,0);
    gbc.gridy = 1;
    add(lblNote,gbc);
    _portTxtFld.addKeyListener(new MyKeyListener(this));
    gbc.anchor = GridBagConstraints.CENTER;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.insets = new Insets(5,5,5,0);
    gbc.gridx = 1;
    gbc.gridy = 2;
    add(_portTxtFld,gbc);
    _wsPortTxtFld.addKeyListener(new MyKeyListener(this));
    gbc.gridy = 3;
    add(_wsPortTxtFld,gbc);
  }
  
  /**
   * The setters do not call checkOKEnabled, so this recheck makes the OK state match text filled
   * in by them.
   */
  public void reset() {
    _hostTxtFld.requestFocus();
    _hostTxtFld.select(0,0);
    checkOKEnabled();
  }
  
  /**
   * checkOKEnabled tests the untrimmed text, so a host of only spaces enables OK. validateValues
   * then rejects it, because the trimmed empty string matches neither pattern.
   */
  public String getInetHostName() {
    return _hostTxtFld.getText().trim();
  }
  
  public void setInetHostName(String name) {
    _hostTxtFld.setText(name);
  }
  
  public int getPort() {
    return _portTxtFld.getValue();
  }
  
  public void setPort(int port) {
    _portTxtFld.setValue(port);
  }

  public int getWebServerPort() {
    return _wsPortTxtFld.getValue();
  }
  
  public void setWebServerPort(int port) {
    _wsPortTxtFld.setValue(port);
  }
  
  /**
   * OK is enabled only when all three fields hold at least one character; their contents are not
   * checked here.
   */
  public void checkOKEnabled() {
    enableOKBtn( !(_hostTxtFld.getText().equalsIgnoreCase("") ||
               _portTxtFld.getText().equalsIgnoreCase("") ||
               _wsPortTxtFld.getText().equalsIgnoreCase("")) ); 
  }
  
  protected abstract void enableOKBtn(boolean e);
  protected abstract void doOK();
  
  /**
   * The checks stop at the first failure, so at most one warning is shown per call.
   */
  public boolean validateValues() {
    if (!validatePort(getPort())) {
      CoreOptionPane.showMessageDialog(this,
                                       _i18n.getString("invalidPortMsg"),
                                       _i18n.getString("portInfoDlgTitle"),
                                       JOptionPane.WARNING_MESSAGE);
      _portTxtFld.requestFocus();
      _portTxtFld.selectAll();
      return false;
    }
    if (!validatePort(getWebServerPort())) {
      CoreOptionPane.showMessageDialog(this,
                                       _i18n.getString("invalidWsPortMsg"),
                                       _i18n.getString("portInfoDlgTitle"),
                                       JOptionPane.WARNING_MESSAGE);
      _wsPortTxtFld.requestFocus();
      _wsPortTxtFld.selectAll();
      return false;
    }
    final String host = getInetHostName();
    if (!host.matches("[a-zA-Z](-*+[a-zA-Z0-9]++)*+(\\.[a-zA-Z](-*+[a-zA-Z0-9]++)*+)*+") &&   // hostname?
        !host.matches("\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}")) {                  // or IP address?
      CoreOptionPane.showMessageDialog(this,
                                       _i18n.getString("invalidAddrMsg"),
                                       _i18n.getString("addrInfoDlgTitle"),
                                       JOptionPane.WARNING_MESSAGE);
      _hostTxtFld.requestFocus();
      _hostTxtFld.selectAll();
      return false;
    }
    
    return true;
  }
  
  private boolean validatePort(int port) {
    // Accepts 1 to 65535, so 0 and values of 65536 or more are rejected.
    return port > 0 && port < 65536;
  }
  
  @Override
  public void setEnabled(boolean bEnable) {
    // super.setEnabled is not called, so this method leaves the panel's own enabled flag
    // unchanged.
    PKIConfigPanel.setChildrenEnabled(this,bEnable);
  }
  
  private JTextField _hostTxtFld;
  private IntegerTextField _portTxtFld, _wsPortTxtFld;
  
  /**
   * A static nested class, so it holds the panel through an explicit reference instead of an outer
   * instance.
   */
  static class MyKeyListener extends KeyAdapter {
    MyKeyListener(PrivatePlacePanel panel) {
      _panel = panel;
    }
    public void keyReleased(KeyEvent e) {
      if (e.getKeyCode() != KeyEvent.VK_ENTER) {
        _panel.checkOKEnabled();
      }
    }
    private final PrivatePlacePanel _panel;
  }
  
  /**
   * As a static field it is set before any instance exists, so the constructor can already use it
   * for label text.
   */
  private static I18N _i18n = new I18N("nlk.placeManager.encodings.PrivatePlacePanel");
  
}
