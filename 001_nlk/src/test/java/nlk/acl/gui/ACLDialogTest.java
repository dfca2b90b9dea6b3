/*
 * Tests the whole path from the Views window to the server. The map server is started as a
 * separate process on a free port and registered in the client's server list. The test selects it
 * in the place tree, opens Permissions and answers the account prompt. It then adds carol through
 * ACLEntryDialog and polls the server until carol's entry is stored. The finally block stops the
 * client and kills the server whether the test passes or fails.
 */
package nlk.acl.gui;

import static nlk.GuiHelper.*;
import static org.junit.Assert.*;

import edu.uwf.net.HostConnectionInfo;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.Test;

import nlk.GuiHelper;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.base.ObjectId;
import nlk.resio.ResourceServiceComm;
import nlk.serverManager.CmapPingClient;
import nlk.serverManager.ServerEntry;
import nlk.serverManager.SourceInfo;
import nlk.util.ServerList;
import nlk.util.resourceChoosers.PlaceTree;

/**
 * The permissions of a remote place's root folder, from the Views window: the place refuses the
 * anonymous account, the client asks for one (its administrator), and an account added with
 * ACLEntryDialog is stored on the server.
 */
public class ACLDialogTest
{
    @Test(timeout = 60000)
    public void anEntryAddedThroughTheViewsWindowIsStoredOnThePlace() throws Exception
    {
        int port;
        // Binding to port 0 finds a free port. The socket is closed before the server starts, so
        // the server can take that port.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        Process server = startServer(port);
        GuiHelper client = new GuiHelper();
        try {
            // The server process starts asynchronously, so the test waits until it answers a ping.
            until(() -> CmapPingClient.sendPing("cmapV3", new HostConnectionInfo("127.0.0.1", port, 8001, "normal"), 1000) != null);
            ServerInfo si = (ServerInfo) ((Vector) CmapPingClient.sendPing("cmapV3",
                new HostConnectionInfo("127.0.0.1", port, 8001, "normal"), 5000)).get(0);
            ServerEntry place = new ServerEntry(si, new SourceInfo());
            ServerList.getServerList().getServerListManager().addServerEntry(place);
            ServerList.getServerList().getServerListManager().updateServer(place);   // pinged: up
            PlaceTree tree = find(client._views, PlaceTree.class, null);
            // Row 1 should be the place named S1, the server.name written in startServer.
            until(() -> tree.getRowCount() > 1 && "S1".equals(tree.getPathForRow(1).getLastPathComponent().toString()));
            SwingUtilities.invokeAndWait(() -> tree.setSelectionRow(1));
            assertTrue(find(client._views, JMenuItem.class, "Permissions...").isEnabled());

            click(client._views, "Permissions...");
            // The server refuses the anonymous account, so the client shows this prompt for an
            // account.
            JOptionPane prompt = window(JOptionPane.class);
            SwingUtilities.invokeAndWait(() -> {
                find(prompt, JTextField.class, null).setText("admin");
                find(prompt, JPasswordField.class, null).setText("admin");
            });
            click(prompt, "OK");
            click(window(ACLDialog.class), "Add...");
            ACLEntryDialog entry = window(ACLEntryDialog.class);
            SwingUtilities.invokeAndWait(() -> {
                entry._userFld.setText("carol");
                entry._passwordFld.setText("c4rol");
                entry._confirmPasswordFld.setText("c4rol");
                entry._addFolderBox.setSelected(true);
            });
            click(entry, "OK");
            // The entry dialog must be gone before ACLDialog's OK is clicked.
            until(() -> !entry.isShowing());
            click(window(ACLDialog.class), "OK");

            ObjectId serverId = new ObjectId(si.getServerId());
            // Polls until carol appears in the root folder's ACL. The exact check follows.
            until(() -> ResourceServiceComm.getProjectAclInfo(serverId, ResourceServiceComm.getRootFolderId(serverId))
                          .getPermissionsForEntry("carol") != null);
            // read is expected first, then the ticked add_folder.
            assertEquals(Arrays.asList("read", "add_folder"), ResourceServiceComm.getProjectAclInfo(serverId,
                         ResourceServiceComm.getRootFolderId(serverId)).getPermissionsForEntry("carol"));
        } finally {
            client.stop();
            server.destroy();
            server.waitFor();
        }
    }

    /** The map server in a JVM of its own (its permission checks are set up once per JVM). */
    static Process startServer(int port) throws Exception
    {
        // serverconfig.txt goes into the temporary folder, and that folder becomes the server's
        // working directory.
        File dir = Files.createTempDirectory("place").toFile();
        Files.writeString(new File(dir, "serverconfig.txt").toPath(), "server.port=" + port
            + "\nserver.ip.address=127.0.0.1\nserver.bind.address=127.0.0.1\nserver.name=S1\n");
        List<String> cmd = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java"));
        // From this JVM's own arguments, only -Xbootclasspath ones are passed on. The class path
        // follows.
        for (String arg : ManagementFactory.getRuntimeMXBean().getInputArguments())
            if (arg.startsWith("-Xbootclasspath")) cmd.add(arg);
        cmd.addAll(List.of("-cp", System.getProperty("java.class.path"), "nlk.resio.PrivServer"));
        // Standard error is merged into standard output, and both go to server.log in the folder.
        return new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true)
            .redirectOutput(new File(dir, "server.log")).start();
    }
}
