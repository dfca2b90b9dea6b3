/*
 * Builds the panel's three areas in the constructor; after that, calls from the collaboration
 * client drive it. addContact and removeContact change the member list, and receiveMessage adds
 * chat lines. The list model and the transcript are changed only through
 * SwingUtilities.invokeLater, so these calls may come from any thread. A name table and a chat
 * buffer are updated at once on the calling thread. Sending a line and switching audio on or off
 * go back to the client.
 */
package nlk.synCollab.client.gui;

import core.util.I18N;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import nlk.base.ExtHashtable;
import nlk.base.ObjectId;
import nlk.cmap.CMapWnd;
import nlk.synCollab.client.CollaborationClient;
import nlk.synCollab.common.ClientSessionInfo;
import nlk.synCollab.messages.ChatMessage;

/**
 * The collaboration panel beside a map under collaboration: the members of the session, the chat
 * and a line to type in (a line is sent to the session and shows when the service passes it back,
 * in the order all members see), and, when the service offers audio, buttons to talk and listen.
 */
public class CollaborationSidePanel extends JPanel
{
    public CollaborationSidePanel(CMapWnd wnd, CollaborationClient client, ExtHashtable sessionClients)
    {
        super(new BorderLayout(0, 5));
        _client = client;
        I18N i18n = new I18N(CollaborationRequestDialog.BUNDLE);
        setPreferredSize(new Dimension(220, 300));

        // The list shows each ClientSessionInfo through its toString, which is the member's name.
        JScrollPane contacts = new JScrollPane(new JList(_contacts));
        contacts.setBorder(BorderFactory.createTitledBorder(i18n.getString("participants")));
        contacts.setPreferredSize(new Dimension(200, 90));
        add(contacts, BorderLayout.NORTH);

        _transcript.setEditable(false);
        _transcript.setLineWrap(true);
        _transcript.setWrapStyleWord(true);
        JScrollPane chat = new JScrollPane(_transcript);
        chat.setBorder(BorderFactory.createTitledBorder(i18n.getString("chat")));
        add(chat, BorderLayout.CENTER);

        JPanel south = new JPanel(new BorderLayout(5, 5));
        JButton send = new JButton(i18n.getString("send"));
        ActionListener sender = new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                sendLine();
            }
        };
        // Pressing Enter in the line and clicking Send run the same listener, so both go through
        // sendLine's checks.
        _line.addActionListener(sender);
        send.addActionListener(sender);
        south.add(_line, BorderLayout.CENTER);
        south.add(send, BorderLayout.EAST);
        // The talk and listen buttons exist only when the client has a communication handler that
        // reports the audio capability. Otherwise the south area holds only the line and Send.
        if (client.getClientCommunicationHandler() != null
            && client.getClientCommunicationHandler().hasCollaborativeCapability("audio"))
        {
            JPanel audio = new JPanel(new GridLayout(1, 2, 5, 0));
            audio.add(audioButton(i18n.getString("talk"), true));
            audio.add(audioButton(i18n.getString("listen"), false));
            south.add(audio, BorderLayout.SOUTH);
        }
        add(south, BorderLayout.SOUTH);

        // Each initial member goes through addContact, so its name is known at once while the list
        // model fills later on the event thread.
        for (Enumeration e = sessionClients.elements(); e.hasMoreElements();)
            addContact((ClientSessionInfo) e.nextElement());
    }

    public void addContact(final ClientSessionInfo info)
    {
        // The name is stored at once so that a chat line arriving before the list updates still
        // shows the name. The list model itself is changed only on the event thread.
        _names.put(info.getClientId(), info.getClientName());
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                _contacts.addElement(info);
            }
        });
    }

    public void removeContact(final ObjectId clientId)
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                // Counting down lets removeElementAt drop every entry with the id without skipping
                // the entry that moves into the removed index.
                for (int i = _contacts.size() - 1; i >= 0; i--)
                    if (((ClientSessionInfo) _contacts.elementAt(i)).getClientId().equals(clientId))
                        _contacts.removeElementAt(i);
            }
        });
    }

    /** Adds a chat line of the member senderClientId. */
    public void receiveMessage(ObjectId senderClientId, String body)
    {
        Object name = _names.get(senderClientId);
        // An unknown sender falls back to its id. For example, Ann sending hi gives "Ann: hi"
        // followed by a newline.
        final String line = (name != null ? name : senderClientId) + ": " + body + "\n";
        // The buffer is appended under its own lock on the caller's thread, so getCompleteChatText
        // returns only whole lines. The text area gets the same line later, on the event thread.
        synchronized (_chat)
        {
            _chat.append(line);
        }
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                _transcript.append(line);
            }
        });
    }

    /** The chat so far, a line each, ended by "\n". */
    public String getCompleteChatText()
    {
        synchronized (_chat)
        {
            return _chat.toString();
        }
    }

    private void sendLine()
    {
        // Blank or whitespace-only input sends nothing. The field is cleared before sending, and
        // the line is not added to the transcript here.
        String text = _line.getText().trim();
        if (text.length() == 0)
            return;
        _line.setText("");
        _client.sendMessageToServer(new ChatMessage(_client.getCmapResId(), _client.getCollaborationMod().getClientId(), text));
    }

    /** A button that starts and stops sending (talk) or receiving the session's audio. */
    private JToggleButton audioButton(String text, final boolean talk)
    {
        final JToggleButton button = new JToggleButton(text);
        button.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // The selection is read on the event thread before the worker starts. The client
                // calls run on a thread of their own, so the event thread does not wait for them.
                final boolean on = button.isSelected();
                new Thread("CollaborationSidePanel audio")
                {
                    public void run()
                    {
                        if (talk && on)
                            _client.startAudioTransmission();
                        else if (talk)
                            _client.stopAudioTransmission();
                        else if (on)
                            _client.startAudioReception();
                        else
                            _client.stopAudioReception();
                    }
                }.start();
            }
        });
        return button;
    }

    private final CollaborationClient _client;
    private final DefaultListModel _contacts = new DefaultListModel();
    private final Hashtable _names = new Hashtable();       // client id -> name, kept after a member leaves
    private final JTextArea _transcript = new JTextArea();
    private final StringBuffer _chat = new StringBuffer();
    private final JTextField _line = new JTextField();
}
