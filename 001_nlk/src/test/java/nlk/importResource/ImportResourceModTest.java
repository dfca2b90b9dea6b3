/*
 * Drives the import module of a running client through its menus and dialogs. Files and folders
 * are picked in the add dialog, web addresses are typed into the URL dialog, and each ends up as
 * an entry of the local place's root folder, read back through the resource manager. Source files
 * are written to a fresh temporary directory for each test. Imports finish asynchronously, so
 * results are polled with until, and a clash with an existing name brings up a JOptionPane whose
 * buttons the tests press. Requests from other modules reach the same code through events and
 * block until the dialog is answered, so they are asked on a separate thread.
 */
package nlk.importResource;

import static nlk.GuiHelper.*;
import static org.junit.Assert.*;

import core.base.CorePopup;
import core.event.ModuleEvt;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import nlk.GuiHelper;
import nlk.base.ResourceInfo;
import nlk.event.importResource.AddResourcesEvt;
import nlk.event.importResource.AddResourcesRepEvt;
import nlk.event.importResource.AddURLEvt;
import nlk.event.importResource.AddURLRepEvt;
import nlk.resourceManager.ResourceManagerMod;
import nlk.util.resourceChoosers.AddDialog;
import nlk.util.resourceChoosers.FileSystemEntry;
import nlk.util.resourceChoosers.ResourceIdentity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Adding files, folders and web addresses to the selected folder of the Views window. */
public class ImportResourceModTest {

  private GuiHelper _client;
  private ResourceManagerMod _rm;
  private ResourceInfo _root;
  private File _src;

  @Before
  public void start() throws Exception {
    _client = new GuiHelper();
    _rm = ResourceManagerMod.getResourceManager();
    _root = _rm.getLocalInfo();
    // A new directory for each test, so the files written below never mix with those of earlier
    // runs.
    _src = Files.createTempDirectory("src").toFile();
  }

  @After
  public void stop() throws Exception {
    _client.stop();
  }

  private File write(String path, String text) throws Exception {
    File f = new File(_src, path);
    // Creates missing parent folders, so paths such as docs/inner.txt work.
    f.getParentFile().mkdirs();
    try (FileWriter w = new FileWriter(f)) {
      w.write(text);
    }
    return f;
  }

  /** The entry of that name in a folder of the local place, or null. */
  private ResourceInfo entry(ResourceInfo folder, String name) throws Exception {
    // Scans the folder's entries in order; if names repeat, the first match is returned.
    Vector toc = _rm.getFolderTOC(folder.getCachedServerId(), folder.getResourceId());
    for (int i = 0; i < toc.size(); i++)
      if (((ResourceInfo) toc.elementAt(i)).getResourceName().equals(name))
        return (ResourceInfo) toc.elementAt(i);
    return null;
  }

  private String content(ResourceInfo ri) throws Exception {
    // Decoded with the platform charset; the tests only store ASCII text.
    return new String(_rm.readResourceBytes(ri.getCachedServerId(), ri.getResourceId()));
  }

  /** File/Add...: the files are chosen in the add dialog, added to its list and added. */
  private void add(File... files) throws Exception {
    click(_client._views.getJMenuBar(), "Add Resources...");
    AddDialog dlg = window(AddDialog.class);
    JFileChooser chooser = find(dlg, JFileChooser.class, null);
    // The chooser is set on the event thread, and several files, a folder among them, are selected
    // at once.
    SwingUtilities.invokeAndWait(() -> {
      chooser.setCurrentDirectory(_src);
      chooser.setSelectedFiles(files);
    });
    click(dlg, "Add to List");
    click(dlg, "Add");
  }

  @Test
  public void addFilesAndAFolderThenReplaceThemWithYesToAll() throws Exception {
    // Entries are named without their extension: a.png is found as a, and site.url as site.
    File png = write("a.png", "png"), url = write("site.url", "[InternetShortcut]\r\nURL=http://127.0.0.1:1/x\r\n");
    write("docs/inner.txt", "inner");
    add(png, url, new File(_src, "docs"));
    // The folder arrives with its contents, so both the folder entry and the file inside it are
    // awaited.
    until(() -> entry(_root, "docs") != null && entry(entry(_root, "docs"), "inner") != null);
    assertEquals("image/png", entry(_root, "a").getResourceMIMETypeRef().toString());
    assertTrue(content(entry(_root, "site")).contains("URL=http://127.0.0.1:1/x"));   // a fresh URL file
    assertEquals("inner", content(entry(entry(_root, "docs"), "inner")));

    // The sources change, and adding them again clashes with both existing names.
    write("a.png", "png2");
    write("site.url", "[InternetShortcut]\r\nURL=http://127.0.0.1:1/y\r\n");
    add(png, url);
    JOptionPane prompt = window(JOptionPane.class);
    assertEquals(4, prompt.getOptions().length);   // Yes, Yes to All, No, Cancel
    click(prompt, "Yes to All");                   // no prompt for the second one
    until(() -> content(entry(_root, "site")).contains("/y"));
    assertEquals("png2", content(entry(_root, "a")));
    // Replacing keeps the count at three, a, site and docs, with no duplicate entries.
    assertEquals(3, _rm.getFolderTOC(_root.getCachedServerId(), _root.getResourceId()).size());
  }

  @Test
  public void duplicateNamesAskNoCancelOrKeepTheOldDescription() throws Exception {
    File a = write("a.txt", "1"), b = write("b.txt", "1");
    add(a, b);
    until(() -> entry(_root, "b") != null);
    write("a.txt", "2");
    write("b.txt", "2");
    add(a, b);
    // No skips a and moves on to the next clash, the prompt for b; Cancel there stops the add, so
    // both entries keep their first content.
    click(window(JOptionPane.class), "No");
    until(() -> window(JOptionPane.class).getMessage().toString().contains("named b."));
    click(window(JOptionPane.class), "Cancel");
    // No event marks the end of a cancelled add, so a short pause gives any wrong write time to
    // show before the check.
    Thread.sleep(500);
    assertEquals("1", content(entry(_root, "a")));
    assertEquals("1", content(entry(_root, "b")));

    // A web address is stored as text/x-url content holding an Internet shortcut with its URL
    // line.
    addURL("Site", "http://127.0.0.1:1/x", "old description");
    until(() -> entry(_root, "Site") != null);
    assertEquals("text/x-url", entry(_root, "Site").getResourceMIMETypeRef().toString());
    assertTrue(content(entry(_root, "Site")).contains("URL=http://127.0.0.1:1/x"));
    // Re-adding the same title with an empty description replaces the content but, as checked
    // below, keeps the old description.
    addURL("Site", "http://127.0.0.1:1/y", "");
    JOptionPane prompt = window(JOptionPane.class);
    assertEquals(2, prompt.getOptions().length);   // one resource: Yes, No
    click(prompt, "Yes");
    until(() -> content(entry(_root, "Site")).contains("/y"));
    assertEquals("old description", entry(_root, "Site").getResourceDescription());
  }

  /** File/Add URL...: OK is refused while the URL is empty. */
  private void addURL(String title, String url, String description) throws Exception {
    click(_client._views.getJMenuBar(), "Add Web Address...");
    URLDialog dlg = window(URLDialog.class);
    // Fields are reached by position among the siblings of the first text field: 1 is the title, 3
    // the URL and 5 the description, with labels between them; another layout breaks these
    // indexes.
    Component[] c = find(dlg, JTextField.class, null).getParent().getComponents();   // label, field, ...
    JButton ok = find(dlg, JButton.class, "OK");
    SwingUtilities.invokeAndWait(() -> {
      ((JTextField) c[1]).setText(title);
      ((JTextField) c[5]).setText(description);
    });
    // Title and description alone leave OK disabled; it enables once the URL field has text.
    assertFalse(ok.isEnabled());
    SwingUtilities.invokeAndWait(() -> ((JTextField) c[3]).setText(url));
    assertTrue(ok.isEnabled());
    click(dlg, "OK");
  }

  @Test
  public void thePopupItemsAreEnabledOnlyWhileAFolderIsSelected() throws Exception {
    JTree tree = find(_client._views, JTree.class, null);
    assertTrue(popupItem(tree).isEnabled());          // the local place is selected at start
    SwingUtilities.invokeAndWait(tree::clearSelection);
    // Clearing the selection disables the menu item as well as the popup item.
    assertFalse(find(_client._views.getJMenuBar(), JMenuItem.class, "Add Resources...").isEnabled());
    assertFalse(popupItem(tree).isEnabled());
  }

  private JMenuItem popupItem(JTree tree) throws Exception {
    // A right-button press at (5,5) with the popup-trigger flag set opens the tree's popup; it is
    // sent on the event thread like a real click.
    SwingUtilities.invokeAndWait(() -> tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED,
      System.currentTimeMillis(), 0, 5, 5, 1, true, MouseEvent.BUTTON3)));
    CorePopup[] popup = new CorePopup[1];
    // The popup appears asynchronously; the array lets the lambda both search for it and keep it.
    until(() -> (popup[0] = find(_client._views, CorePopup.class, null)) != null && popup[0].isShowing());
    JMenuItem item = find(popup[0], JMenuItem.class, "Resources...");
    // The popup is hidden again so later steps start with none open; the returned item keeps its
    // enabled state for the caller to check.
    SwingUtilities.invokeAndWait(() -> popup[0].setVisible(false));
    return item;
  }

  @Test
  public void otherModulesGetTheirReplies() throws Exception {
    // With title and URL preset by the event, the URL dialog opens already filled in, so pressing
    // OK is enough.
    AddURLEvt addURL = new AddURLEvt();
    addURL._title = "Site";
    addURL._url = "http://127.0.0.1:1/x";
    addURL._serverId = _root.getCachedServerId();
    addURL._folderId = _root.getResourceId();
    ModuleEvt[] reply = new ModuleEvt[1];
    // ask blocks until the dialog is answered, hence the second thread and the join of at most 20
    // seconds.
    Thread t = new Thread(() -> reply[0] = _client.ask(addURL, new AddURLRepEvt(null)));
    t.start();
    click(window(URLDialog.class), "OK");
    t.join(20000);
    assertEquals("Site", ((AddURLRepEvt) reply[0])._resourceInfo.getResourceName());

    AddResourcesEvt addResources = new AddResourcesEvt();
    addResources._serverId = _root.getCachedServerId();
    addResources._folderId = _root.getResourceId();
    addResources._folderEntries = new Vector();
    // The entry stands for a file chosen in the dialog; the add dialog still opens and must be
    // confirmed.
    addResources._folderEntries.addElement(new FileSystemEntry(write("c.txt", "c"), null, ""));
    t = new Thread(() -> reply[0] = _client.ask(addResources, new AddResourcesRepEvt(null)));
    t.start();
    click(window(AddDialog.class), "Add");
    t.join(20000);
    Vector added = ((AddResourcesRepEvt) reply[0])._resourceIdentities;
    assertEquals("c", ((ResourceIdentity) added.elementAt(0))._resourceInfo.getResourceName());
    assertNotNull(entry(_root, "c"));
  }

  @Test
  public void aURLFileGivesItsAddress() throws Exception {
    File good = write("good.url", "[InternetShortcut]\r\nURL=http://127.0.0.1:1/x\r\n");
    File bad = write("bad.url", "[InternetShortcut]\r\n");
    // createIdentity takes the address from the URL line of a .url file.
    assertEquals("http://127.0.0.1:1/x", ImportResourceMod.createIdentity(new FileSystemEntry(good, null, ""), "", null,
                                                                          false, null)._urlString);
    // A shortcut with no URL line keeps its file name as label and gets no address.
    ResourceIdentity id = ImportResourceMod.createIdentity(new FileSystemEntry(bad, null, ""), "", null, false, null);
    assertEquals("bad", id._label);
    assertNull(id._urlString);
  }
}
