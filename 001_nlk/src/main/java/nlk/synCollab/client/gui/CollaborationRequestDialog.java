package nlk.synCollab.client.gui;

import core.util.CoreOptionPane;
import core.util.I18N;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import nlk.cmap.CMapWnd;
import nlk.resio.Config;
import nlk.util.CMapSettings;

/**
 * Asks the user who opens a map that another user edits whether to ask to collaborate on it or to
 * edit a copy, and the name to show in the session. The constructor returns when the user answered.
 */
public class CollaborationRequestDialog
{
    public CollaborationRequestDialog(CMapWnd wnd, CMapSettings settings, String resourceName)
    {
        I18N i18n = new I18N(BUNDLE);
        JTextField name = nameField(settings);
        String[] options = {i18n.getString("collaborate"), i18n.getString("editCopy"), i18n.getString("cancel")};
        int choice = CoreOptionPane.showMessage(wnd, i18n.getString("requestDlgTitle"),
                                                i18n.getString("requestDlgText", new Object[] {resourceName}), options,
                                                options[0], JOptionPane.QUESTION_MESSAGE, namePanel(i18n, name));
        _userResponse = (choice == 0 || choice == 1) ? choice + 1 : 0;
        _userId = userId(name, settings);
    }

    /** 1: ask to collaborate, 2: edit a copy, 0: neither. */
    public int getUserResponse()
    {
        return _userResponse;
    }

    /** The name the user gave for the session. */
    public String getUserId()
    {
        return _userId;
    }

    /** A field for the user's name in the session, filled with the user's name from the settings. */
    static JTextField nameField(CMapSettings settings)
    {
        return new JTextField(defaultName(settings), 16);
    }

    static JPanel namePanel(I18N i18n, JTextField name)
    {
        JPanel panel = new JPanel(new BorderLayout(5, 5));
        panel.add(new JLabel(i18n.getString("yourName")), BorderLayout.WEST);
        panel.add(name, BorderLayout.CENTER);
        return panel;
    }

    /** The name typed, or the user's name from the settings when none was. */
    static String userId(JTextField name, CMapSettings settings)
    {
        String text = name.getText().trim();
        return (text.length() > 0) ? text : defaultName(settings);
    }

    private static String defaultName(CMapSettings settings)
    {
        Object name = settings.get(Config.USER_NAME_KEY);
        return (name != null) ? name.toString() : System.getProperty("user.name");
    }

    static final String BUNDLE = "nlk.synCollab.client.encodings.CollaborationMod";
    private final int _userResponse;
    private final String _userId;
}
