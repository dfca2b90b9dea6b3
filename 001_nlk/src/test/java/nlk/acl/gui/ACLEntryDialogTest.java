package nlk.acl.gui;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

import nlk.base.ProjectAclInfo;

/** Runs under a display (xvfb-run). */
public class ACLEntryDialogTest
{
    /** Shows the modal dialog; the returned array gets showDlg's result. */
    static int[] show(final ACLEntryDialog d) throws Exception
    {
        final int[] result = { -1 };
        SwingUtilities.invokeLater(() -> result[0] = d.showDlg());
        for (int i = 0; i < 100 && !d.isShowing(); i++) Thread.sleep(50);
        return result;
    }

    static <T extends Component> T find(Container c, Class<T> type, String text, int index)
    {
        int[] n = { index };
        return find(c, type, text, n);
    }

    static <T extends Component> T find(Container c, Class<T> type, String text, int[] n)
    {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child) && (text == null || text.equals(((AbstractButton) child).getText())) && n[0]-- == 0)
                return type.cast(child);
            if (child instanceof Container) {
                T t = find((Container) child, type, text, n);
                if (t != null) return t;
            }
        }
        return null;
    }

    static void onEdt(Runnable r) throws Exception
    {
        SwingUtilities.invokeAndWait(r);
    }

    /** Waits for a message box, returns its text and closes it. */
    static String closeMessage() throws Exception
    {
        for (int i = 0; i < 100; i++) {
            for (Window w : Window.getWindows()) {
                JOptionPane pane = w instanceof JDialog && w.isShowing() ? find(((JDialog) w).getContentPane(), JOptionPane.class, null, 0) : null;
                if (pane != null) {
                    String text = String.valueOf(pane.getMessage());
                    onEdt(() -> w.dispose());
                    return text;
                }
            }
            Thread.sleep(50);
        }
        fail("no message");
        return null;
    }

    static void type(ACLEntryDialog d, String user, String password, String confirmation) throws Exception
    {
        onEdt(() -> {
            d._userFld.setText(user);
            d._passwordFld.setText(password);
            d._confirmPasswordFld.setText(confirmation);
        });
    }

    static void ok(ACLEntryDialog d) throws Exception
    {
        onEdt(() -> find(d.getContentPane(), AbstractButton.class, "OK", 0).doClick());
    }

    @Test(timeout = 20000)
    public void aNewAccountNeedsMatchingPasswordsAndSomePermission() throws Exception
    {
        Vector perms = new Vector(Arrays.asList("read"));
        ACLEntryDialog d = new ACLEntryDialog((String) null, perms, null, true, true);
        int[] result = show(d);
        type(d, "carol", "c4rol", "C4ROL");
        ok(d);
        assertTrue(closeMessage().contains("do not match"));
        SwingUtilities.invokeLater(() -> d._readBox.setSelected(false));
        assertTrue(closeMessage().contains("cannot see the folder"));
        type(d, "carol", "c4rol", "c4rol");
        ok(d);
        assertTrue(closeMessage().contains("at least one permission"));
        onEdt(() -> d._addFolderBox.setSelected(true));
        ok(d);
        for (int i = 0; i < 100 && result[0] < 0; i++) Thread.sleep(50);
        assertEquals(ACLEntryDialog.OK_SELECTED, result[0]);
        assertEquals("carol", d._userId);
        assertEquals("c4rol", d._newPassword);
        assertEquals(Arrays.asList("add_folder"), perms);
    }

    @Test(timeout = 20000)
    public void anonymousAndCreatorEntriesAndAdmin() throws Exception
    {
        Vector perms = new Vector(Arrays.asList("read"));
        ACLEntryDialog d = new ACLEntryDialog((String) null, perms, null, true, true);
        int[] result = show(d);
        onEdt(() -> find(d.getContentPane(), AbstractButton.class, "Creator of folder", 0).doClick());
        onEdt(() -> d._adminBox.setSelected(true));
        ok(d);
        for (int i = 0; i < 100 && result[0] < 0; i++) Thread.sleep(50);
        assertEquals(ProjectAclInfo.DUMMY_OWNER, d._userId);
        assertEquals(Arrays.asList("admin"), perms);

        ACLEntryDialog guest = new ACLEntryDialog((String) null, perms, null, true, false);
        result = show(guest);
        assertNull("creator is offered only where allowed", find(guest.getContentPane(), AbstractButton.class, "Creator of folder", 0));
        onEdt(() -> find(guest.getContentPane(), AbstractButton.class, "Anonymous (guest)", 0).doClick());
        ok(guest);
        for (int i = 0; i < 100 && result[0] < 0; i++) Thread.sleep(50);
        assertEquals("guest", guest._userId);
        assertEquals("guest", guest._newPassword);
    }

    @Test(timeout = 20000)
    public void anExistingAccountGetsNewPermissionsAndPassword() throws Exception
    {
        Vector perms = new Vector(Arrays.asList("read"));
        ACLEntryDialog d = new ACLEntryDialog("alice", perms, null, false, false);
        int[] result = show(d);
        assertFalse(d._userFld.isEditable());
        SwingUtilities.invokeLater(() -> find(d.getContentPane(), AbstractButton.class, "Password...", 0).doClick());
        ACLEntryDialog.NewPasswordDialog[] pwd = { null };
        for (int i = 0; i < 100 && pwd[0] == null; i++) {
            for (Window w : Window.getWindows())
                if (w instanceof ACLEntryDialog.NewPasswordDialog && w.isShowing()) pwd[0] = (ACLEntryDialog.NewPasswordDialog) w;
            Thread.sleep(50);
        }
        onEdt(() -> {
            pwd[0]._passwordFld.setText("n3w");
            pwd[0]._passwordConfirmFld.setText("n3w");
            find(pwd[0].getContentPane(), AbstractButton.class, "OK", 0).doClick();
        });
        onEdt(() -> d._annotateBox.setSelected(true));
        ok(d);
        for (int i = 0; i < 100 && result[0] < 0; i++) Thread.sleep(50);
        assertEquals("n3w", d._newPassword);
        assertEquals(Arrays.asList("read", "annotate"), perms);
    }
}
