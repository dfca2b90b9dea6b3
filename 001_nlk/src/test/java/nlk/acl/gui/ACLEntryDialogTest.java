/*
 * Drives ACLEntryDialog from the test thread. show() opens the modal dialog with invokeLater so
 * the test thread is not blocked, and result[0] stays -1 until showDlg returns. The tests type
 * into fields and click through the event thread, and read the text of the message boxes the
 * dialog raises. The permissions Vector given to the constructor is changed in place to the chosen
 * permissions.
 */
package nlk.acl.gui;

import static nlk.GuiHelper.*;
import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

import nlk.base.ProjectAclInfo;

/** Runs under a display (xvfb-run). */
public class ACLEntryDialogTest
{
    /** Shows the modal dialog; the returned array gets showDlg's result. */
    static int[] show(final ACLEntryDialog d) throws Exception
    {
        // A one-element array so the lambda can store showDlg's result. -1 means the dialog is
        // still open.
        final int[] result = { -1 };
        SwingUtilities.invokeLater(() -> result[0] = d.showDlg());
        until(d::isShowing);
        return result;
    }

    static void onEdt(Runnable r) throws Exception
    {
        SwingUtilities.invokeAndWait(r);
    }

    /** Waits for a message box, returns its text and closes it. */
    static String closeMessage() throws Exception
    {
        JOptionPane pane = window(JOptionPane.class);
        // The window is disposed on the event thread; the message object can still be read
        // afterward.
        onEdt(() -> SwingUtilities.getWindowAncestor(pane).dispose());
        return String.valueOf(pane.getMessage());
    }

    static void type(ACLEntryDialog d, String user, String password, String confirmation) throws Exception
    {
        onEdt(() -> {
            d._userFld.setText(user);
            d._passwordFld.setText(password);
            d._confirmPasswordFld.setText(confirmation);
        });
    }

    @Test(timeout = 20000)
    public void aNewAccountNeedsMatchingPasswordsAndSomePermission() throws Exception
    {
        Vector perms = new Vector(Arrays.asList("read"));
        // The last argument being true offers "Creator of folder"; the second test shows it is
        // absent when that argument is false.
        ACLEntryDialog d = new ACLEntryDialog((String) null, perms, null, true, true);
        int[] result = show(d);
        type(d, "carol", "c4rol", "C4ROL");
        click(d, "OK");
        // A confirmation that differs only in case still counts as a mismatch.
        assertTrue(closeMessage().contains("do not match"));
        // invokeLater, not invokeAndWait, because unticking read raises a modal message that would
        // block the call until it closes.
        SwingUtilities.invokeLater(() -> d._readBox.setSelected(false));
        assertTrue(closeMessage().contains("cannot see the folder"));
        type(d, "carol", "c4rol", "c4rol");
        click(d, "OK");
        // With read unticked and no other box ticked, OK is refused.
        assertTrue(closeMessage().contains("at least one permission"));
        onEdt(() -> d._addFolderBox.setSelected(true));
        click(d, "OK");
        until(() -> result[0] >= 0);
        assertEquals(ACLEntryDialog.OK_SELECTED, result[0]);
        assertEquals("carol", d._userId);
        assertEquals("c4rol", d._newPassword);
        // perms now holds only add_folder, replacing the read it started with.
        assertEquals(Arrays.asList("add_folder"), perms);
    }

    @Test(timeout = 20000)
    public void anonymousAndCreatorEntriesAndAdmin() throws Exception
    {
        Vector perms = new Vector(Arrays.asList("read"));
        ACLEntryDialog d = new ACLEntryDialog((String) null, perms, null, true, true);
        int[] result = show(d);
        click(d, "Creator of folder");
        onEdt(() -> d._adminBox.setSelected(true));
        click(d, "OK");
        until(() -> result[0] >= 0);
        // The creator choice stores ProjectAclInfo.DUMMY_OWNER as the user id rather than a real
        // name.
        assertEquals(ProjectAclInfo.DUMMY_OWNER, d._userId);
        assertEquals(Arrays.asList("admin"), perms);

        // The same perms is reused, and it now holds admin from the first dialog.
        ACLEntryDialog guest = new ACLEntryDialog((String) null, perms, null, true, false);
        int[] guestResult = show(guest);
        assertNull("creator is offered only where allowed", find(guest, AbstractButton.class, "Creator of folder"));
        click(guest, "Anonymous (guest)");
        click(guest, "OK");
        until(() -> guestResult[0] >= 0);
        assertEquals("guest", guest._userId);
        // The anonymous entry uses "guest" as both user id and password.
        assertEquals("guest", guest._newPassword);
    }

    @Test(timeout = 20000)
    public void anExistingAccountGetsNewPermissionsAndPassword() throws Exception
    {
        Vector perms = new Vector(Arrays.asList("read"));
        // An existing account: the user field is locked, and only the password and permissions can
        // change.
        ACLEntryDialog d = new ACLEntryDialog("alice", perms, null, false, false);
        int[] result = show(d);
        assertFalse(d._userFld.isEditable());
        click(d, "Password...");
        ACLEntryDialog.NewPasswordDialog pwd = window(ACLEntryDialog.NewPasswordDialog.class);
        onEdt(() -> {
            pwd._passwordFld.setText("n3w");
            pwd._passwordConfirmFld.setText("n3w");
            find(pwd, AbstractButton.class, "OK").doClick();
        });
        onEdt(() -> d._annotateBox.setSelected(true));
        click(d, "OK");
        until(() -> result[0] >= 0);
        assertEquals("n3w", d._newPassword);
        // Ticking annotate appends it after the read that was already there.
        assertEquals(Arrays.asList("read", "annotate"), perms);
    }
}
