package nlk.synCollab.client.gui;

import core.util.CoreOptionPane;
import core.util.I18N;

import javax.swing.JOptionPane;
import javax.swing.JTextField;

import nlk.cmap.CMapWnd;
import nlk.util.CMapSettings;

/**
 * Asks the user who edits a map whether to accept another user's request to collaborate on it and,
 * unless the user already collaborates on the map (createLockForClient), the name to show in the
 * session. The constructor returns when the user answered; closing the dialog denies.
 */
public class CollaborationResponseDialog
{
    public CollaborationResponseDialog(CMapWnd wnd, CMapSettings settings, String mapName, String requestingClientName,
                                       boolean createLockForClient)
    {
        I18N i18n = new I18N(CollaborationRequestDialog.BUNDLE);
        JTextField name = CollaborationRequestDialog.nameField(settings);
        String[] options = {i18n.getString("accept"), i18n.getString("deny")};
        int choice = CoreOptionPane.showMessage(wnd, i18n.getString("responseDlgTitle"),
                                                i18n.getString("responseDlgText", new Object[] {requestingClientName, mapName}),
                                                options, options[0], JOptionPane.QUESTION_MESSAGE,
                                                createLockForClient ? null : CollaborationRequestDialog.namePanel(i18n, name));
        _userResponse = (choice == 0) ? "collaboration_accepted" : "collaboration_denied";
        _userId = CollaborationRequestDialog.userId(name, settings);
    }

    /** "collaboration_accepted" or "collaboration_denied". */
    public String getUserResponse()
    {
        return _userResponse;
    }

    /** The name the user gave for the session. */
    public String getUserId()
    {
        return _userId;
    }

    private final String _userResponse;
    private final String _userId;
}
