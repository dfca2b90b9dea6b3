/*
 * Builds a form for a web link's title, URL, description and keywords, with OK and Cancel buttons.
 * The constructor fills the fields, joining the keyword Vector with ", ". A document listener on
 * the title and URL fields enables OK only while both are non-empty once trimmed. Either button
 * stores its result code in _result and disposes the dialog, and showDlg returns that code; if
 * neither button is pressed, _result keeps its starting 0. Callers read the fields through the
 * getters after showDlg returns, and getKeywords splits the keyword text back into a Vector.
 */
package nlk.importResource;

import core.base.CoreDialog;
import core.base.CoreWnd;
import core.util.I18N;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Asks for a web address to add: its title, the URL, a description and keywords (separated by
 * commas). OK stays disabled while the title or the URL is empty. showDlg returns OK_SELECTED or 0.
 */
public class URLDialog extends CoreDialog {

  public static final int OK_SELECTED = 1;

  public URLDialog(CoreWnd parent) {
    this("", "", "", new Vector(), null, null, null, parent);
  }

  /** The fifth to seventh arguments are not needed by this dialog. */
  public URLDialog(String title, String url, String description, Vector keywords, Object unused1, Object unused2,
                   Object unused3, CoreWnd parent) {
    super(parent, _i18n.getString("urlDialogTitle"), true);
    JPanel fields = new JPanel(new GridBagLayout());
    row(fields, 0, "urlTitle", _title);
    row(fields, 1, "url", _url);
    row(fields, 2, "description", _description);
    row(fields, 3, "keywords", _keywords);
    _title.setText(title);
    _url.setText(url);
    _description.setText(description);
    StringBuffer kws = new StringBuffer();
    // The keywords are joined with ", " so that getKeywords, which splits on commas and trims each
    // piece, gives the same list back; a null Vector leaves the field empty.
    for (int i = 0; keywords != null && i < keywords.size(); i++)
      kws.append((i > 0) ? ", " : "").append(keywords.elementAt(i));
    _keywords.setText(kws.toString());
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    buttons.add(button(_ok, OK_SELECTED));
    buttons.add(button(new JButton(_i18n.getString("cancel")), 0));
    DocumentListener check = new DocumentListener() {
      public void insertUpdate(DocumentEvent e) {
        changedUpdate(e);
      }

      public void removeUpdate(DocumentEvent e) {
        changedUpdate(e);
      }

      public void changedUpdate(DocumentEvent e) {
        _ok.setEnabled(getURLTitle().length() > 0 && getURL().length() > 0);
      }
    };
    _title.getDocument().addDocumentListener(check);
    _url.getDocument().addDocumentListener(check);
    // Sets OK's state for the starting text; without this call OK would start enabled even with an
    // empty title or URL. changedUpdate never reads its event, so passing null is accepted.
    check.changedUpdate(null);
    getContentPane().add(fields, BorderLayout.CENTER);
    getContentPane().add(buttons, BorderLayout.SOUTH);
    pack();
  }

  /**
   * Adds a label and its field to row y. The label keeps its own width at the left, and the field
   * stretches over the spare width, because fill and weightx are set only before the second add.
   */
  private static void row(JPanel panel, int y, String key, JTextField field) {
    GridBagConstraints c = new GridBagConstraints();
    c.gridy = y;
    c.insets = new Insets(4, 6, 4, 6);
    c.anchor = GridBagConstraints.WEST;
    panel.add(new JLabel(_i18n.getString(key)), c);
    c.fill = GridBagConstraints.HORIZONTAL;
    c.weightx = 1;
    panel.add(field, c);
  }

  private JButton button(JButton b, final int result) {
    b.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        _result = result;
        dispose();
      }
    });
    return b;
  }

  /** Shows the dialog; when modal, waits until it is closed. */
  public int showDlg() {
    setVisible(true);
    return _result;
  }

  public String getURLTitle() {
    return _title.getText().trim();
  }

  public String getURL() {
    return _url.getText().trim();
  }

  public String getDescription() {
    return _description.getText().trim();
  }

  /** The keywords, as Strings. */
  public Vector getKeywords() {
    Vector v = new Vector();
    // For example, "maps, , concept" gives ["maps", "concept"], since each piece is trimmed and
    // empty pieces are dropped.
    for (StringTokenizer st = new StringTokenizer(_keywords.getText(), ","); st.hasMoreTokens(); ) {
      String kw = st.nextToken().trim();
      if (kw.length() > 0)
        v.addElement(kw);
    }
    return v;
  }

  private static final I18N _i18n = new I18N("nlk.importResource.encodings.ImportResourceMod");
  private final JTextField _title = new JTextField(30), _url = new JTextField(30), _description = new JTextField(30),
    _keywords = new JTextField(30);
  private final JButton _ok = new JButton(_i18n.getString("ok"));
  private int _result;
}
