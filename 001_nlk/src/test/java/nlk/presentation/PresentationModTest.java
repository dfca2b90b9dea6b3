/*
 * Drives the PresentationBuilderPanel that Tools/Presentations... opens on a CorePalette for the
 * StylesClient map window, clicking, typing and answering dialogs as a user would. _client,
 * _palette and _panel are set once and shared, and NAME_ASCENDING runs the tests in the order
 * deleted..., edit..., new..., show..., the...; later tests build on what earlier ones left.
 * newRenameDelete ends with a fresh default presentation, and showASlideShow adds the two slides
 * that the save test expects. Calls that open a modal dialog go through clickLater, and the test
 * thread then answers the dialog.
 */
package nlk.presentation;

import static org.junit.Assert.*;

import core.base.CorePalette;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import nlk.GuiHelper;
import nlk.base.ConceptMap;
import nlk.cmap.CMapWnd;
import nlk.base.GraphicalNode;
import nlk.event.cmap.CMapDeleteVectorOfEntitiesEvt;
import nlk.styleSheets.StylesClient;
import nlk.util.resourceChoosers.PlaceTree;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Presentations of a map window, from the client as ./run client starts it. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PresentationModTest {

  @BeforeClass
  public static void start() throws Exception {
    // The client window, its map and its concepts come from StylesClient; the palette is only
    // found after the menu item has opened it.
    _client = new StylesClient();
    StylesClient.choose(_client._wnd, "Tools", "Presentations...");
    _palette = (CorePalette) StylesClient.window(CorePalette.class);
    _panel = (PresentationBuilderPanel) StylesClient.find(_palette, PresentationBuilderPanel.class, 0);
  }

  @AfterClass
  public static void stop() throws Exception {
    _client.stop();
  }

  private static PresentationList list() {
    // The presentations live as the map's transient "presentation" value; newRenameDelete checks
    // that get returns the same object.
    return (PresentationList) map().getTrans("presentation");
  }

  private static ConceptMap map() {
    return _client._comp.getGraphicalConceptMapRef().getConceptMapRef();
  }

  /**
   * Runs the click on the event thread through StylesClient.onEdt.
   */
  private static void click(final AbstractButton b) throws Exception {
    StylesClient.onEdt(new Runnable() {
      public void run() {
        b.doClick();
      }
    });
  }

  /** Clicks b later, for a button that opens a modal dialog. */
  private static void clickLater(final AbstractButton b) {
    // invokeLater returns at once, so the test thread stays free to find and answer the modal
    // dialog that the click opens.
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        b.doClick();
      }
    });
  }

  /** Answers the option pane showing with the value (an option, or OK). */
  private static void answer(final Object value) throws Exception {
    // Polls for up to about 5 seconds; setValue on a JOptionPane that shows in a dialog closes
    // that dialog with the given answer.
    for (int i = 0; i < 100; i++) {
      Window[] all = Window.getWindows();
      for (int j = 0; j < all.length; j++)
        if (all[j].isShowing() && all[j] instanceof javax.swing.JDialog
            && ((javax.swing.JDialog) all[j]).getContentPane().getComponent(0) instanceof JOptionPane) {
          final JOptionPane pane = (JOptionPane) ((javax.swing.JDialog) all[j]).getContentPane().getComponent(0);
          StylesClient.onEdt(new Runnable() {
            public void run() {
              pane.setValue(value);
            }
          });
          return;
        }
      Thread.sleep(50);
    }
    fail("no option pane");
  }

  /** Types the name in the name dialog and presses OK. */
  private static void name(final String name) throws Exception {
    // The first JButton in the dialog is taken as OK, and the 300 ms pause lets the dialog close
    // or show its warning before the next step.
    final PresentationBuilderPanel.EditPresNameDLG dlg =
      (PresentationBuilderPanel.EditPresNameDLG) StylesClient.window(PresentationBuilderPanel.EditPresNameDLG.class);
    StylesClient.onEdt(new Runnable() {
      public void run() {
        dlg._jtfName.setText(name);
      }
    });
    clickLater((JButton) StylesClient.find(dlg, JButton.class, 0));
    Thread.sleep(300);
  }

  private static void key(final Component c, final int code) throws Exception {
    StylesClient.onEdt(new Runnable() {
      public void run() {
        // The event goes straight to the component, so no keyboard focus is needed.
        c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, 0, 0, code, KeyEvent.CHAR_UNDEFINED));
      }
    });
  }

  private static Slide slide(int i) {
    // Slides are read in presentation order, the same order as the tree's children that
    // selectSlide uses.
    return (Slide) _panel.slidesTree._currentPres.elementAt(i);
  }

  private static void selectSlide(final int i) throws Exception {
    StylesClient.onEdt(new Runnable() {
      public void run() {
        _panel.slidesTree.setSelectionPath(new javax.swing.tree.TreePath(((DefaultMutableTreeNode)
          ((DefaultMutableTreeNode) _panel.slidesTree.getModel().getRoot()).getChildAt(i)).getPath()));
      }
    });
  }

  private static boolean visible(int concept) {
    return _client._concepts[concept].isVisible();
  }

  /** New presentations: empty and duplicate names (case ignored) are refused; rename; delete. */
  @Test
  public void newRenameDelete() throws Exception {
    // The new name is refused twice, for a duplicate in another letter case and for a blank, and
    // each refusal shows a warning that must be answered with OK.
    int before = list().size();
    clickLater(_panel.newPresentationButton);
    name("PRESENTATION");              // the default one's name, in other case
    answer(new Integer(JOptionPane.OK_OPTION));
    name(" ");
    answer(new Integer(JOptionPane.OK_OPTION));
    name("Talk");
    assertEquals(before + 1, list().size());
    assertEquals("Talk", list().getSelected().getName());
    assertTrue(map().get("presentation") == list());   // stored with the map

    StylesClient.onEdt(new Runnable() {
      public void run() {
        // Setting a name the chooser does not list renames the selected presentation; the later
        // wait for one presentation depends on this rename not adding one.
        _panel.presentationChooser.setSelectedItem("Short talk");
      }
    });
    assertEquals("Short talk", list().getSelected().getName());

    clickLater(_panel.deletePresentationButton);
    answer("Yes");
    StylesClient.until(new Callable() {
      public Object call() {
        return Boolean.valueOf(list().size() == 1);
      }
    });
    // After deleting Short talk, the only one left is the default Presentation.
    assertEquals("Presentation", list().getSelected().getName());
    final Presentation last = list().getSelected();
    clickLater(_panel.deletePresentationButton);      // the last one: a default one takes its place
    answer("Yes");
    // The replacement has the same name, so the wait compares objects instead.
    StylesClient.until(new Callable() {
      public Object call() {
        return Boolean.valueOf(list().getSelected() != null && list().getSelected() != last);
      }
    });
    assertEquals(1, list().size());
    assertEquals("Presentation", _panel.presentationChooser.getSelectedItem());
  }

  /** Slides from the map's selection: add, add+, insert, update, remove. */
  @Test
  public void editSlides() throws Exception {
    GraphicalNode[] c = _client._concepts;
    _client.select(new GraphicalNode[] {c[0], c[1]});
    // Trace: c0 and c1 give a new last slide with exactly 2 entities; add+ then makes slide n with
    // those 2 plus c2, 3 in all.
    click(_panel.addButton);
    int n = _panel.slidesTree._currentPres.size();
    Slide first = slide(n - 1);
    assertTrue(first.contains(c[0].getId()) && first.contains(c[1].getId()) && first.size() == 2);
    _client.select(new GraphicalNode[] {c[2]});
    click(_panel.addPlusButton);
    assertEquals(3, slide(n).size());
    selectSlide(n - 1);
    _client.select(new GraphicalNode[] {c[2]});
    // Insert adds the selection to the slide selected in the tree, taking the first slide from 2
    // to 3 entities.
    click(_panel.insertButton);
    assertEquals(3, first.size());
    _client.select(new GraphicalNode[] {c[2]});        // the tree's selection selected the slide's entities
    // Update replaces the slide's entities with the selection, so only c2 remains.
    click(_panel.updateButton);
    assertEquals(1, first.size());
    assertTrue(first.contains(c[2].getId()));
    selectSlide(n);
    click(_panel.removeButton);
    // Removing the add+ slide brings the count back to n, the size after the first add.
    assertEquals(n, _panel.slidesTree._currentPres.size());
  }

  /** Preview, full screen, next/previous/stop by keys and buttons, and the fit-to-window flag. */
  @Test
  public void showASlideShow() throws Exception {
    GraphicalNode[] c = _client._concepts;
    _client.select(new GraphicalNode[] {c[0]});
    // Two slides are added, [c0] and then [c1, c2]; last is the index of [c1, c2].
    click(_panel.addButton);
    _client.select(new GraphicalNode[] {c[1], c[2]});
    click(_panel.addButton);
    final int last = _panel.slidesTree._currentPres.size() - 1;
    selectSlide(last - 1);

    click(_panel.startInWindowButton);                // preview from the first slide
    assertEquals(PresentationBuilderPanel.PM_PREVIEW, _panel._iPresMode);
    // Preview starts at slide 0, so last - 1 right arrows land on [c0], where only c0 is shown.
    for (int i = 0; i < last - 1; i++)
      key(_panel.slidesTree, KeyEvent.VK_RIGHT);
    assertTrue(visible(0) && !visible(1) && !visible(2));
    int y = c[0].getY();                              // the map takes no drag while a presentation plays
    // A press at y 60 and a drag to y 110 with button 1 would move the concept if the map accepted
    // it.
    for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_DRAGGED, MouseEvent.MOUSE_RELEASED})
      StylesClient.onEdt(() -> _client._comp.dispatchEvent(new MouseEvent(_client._comp, id, 0,
          MouseEvent.BUTTON1_DOWN_MASK, 100, (id == MouseEvent.MOUSE_PRESSED) ? 60 : 110, 1, false, MouseEvent.BUTTON1)));
    assertEquals(y, c[0].getY());
    click(_panel.nextButton);
    assertTrue(!visible(0) && visible(1) && visible(2));
    key(_panel.slidesTree, KeyEvent.VK_LEFT);
    assertTrue(visible(0) && !visible(1));

    boolean fit = list().getSelected().isScaledToWnd();
    // The checkbox must change the presentation's flag and the panel's state together.
    click(_panel.scaleToWndCheckBox);
    assertEquals(!fit, list().getSelected().isScaledToWnd());
    assertEquals(!fit, _panel.isScaleToWndChecked());

    key(_panel.slidesTree, KeyEvent.VK_T);            // full screen, palettes hidden
    JFrame full = (JFrame) StylesClient.window(JFrame.class);
    assertTrue(full.isUndecorated());
    assertFalse(_palette.isShowing());
    // Space goes to the full-screen frame's first component and advances to [c1, c2].
    key(full.getContentPane().getComponent(0), KeyEvent.VK_SPACE);
    assertTrue(!visible(0) && visible(1));
    click((JButton) StylesClient.find(full, JButton.class, 0));   // previous
    assertTrue(visible(0) && !visible(1));
    key(full.getContentPane().getComponent(0), KeyEvent.VK_ESCAPE);
    // Escape must dispose the frame, show the palettes again, return to edit mode and make every
    // concept visible.
    assertFalse(full.isDisplayable());
    assertTrue(_palette.isShowing());
    assertEquals(PresentationBuilderPanel.PM_EDIT, _panel._iPresMode);
    assertTrue(visible(0) && visible(1) && visible(2));
    // Backspace in the slides tree must again map to DeleteEntity once the show has ended.
    assertEquals("DeleteEntity", _panel.slidesTree.getInputMap().get(KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, 0)));
  }

  /** Deleted entities (the fourth concept, which the other tests leave alone) leave every slide. */
  @Test
  public void deletedEntitiesLeaveTheSlides() throws Exception {
    final GraphicalNode gone = _client._concepts[3];
    _client.select(new GraphicalNode[] {_client._concepts[2], gone});
    click(_panel.addButton);
    // The new slide holds c2 and the fourth concept; the delete event must remove only the latter.
    Slide s = slide(_panel.slidesTree._currentPres.size() - 1);
    CMapDeleteVectorOfEntitiesEvt del = new CMapDeleteVectorOfEntitiesEvt();
    del._cmapComp = _client._comp;
    del._vEntities = new Vector(java.util.Collections.singleton(gone));
    _client._core.postModuleEvt(del);
    assertFalse(s.contains(gone.getId()));
    assertTrue(s.contains(_client._concepts[2].getId()));
  }

  /** Last (the tests run in name order): File/Save, close, a double click in the Views window; the presentations come back. */
  @Test
  public void theSavedMapOpensAgainWithItsPresentations() throws Exception {
    Presentation saved = list().getSelected();
    assertEquals(2, saved.size());                    // the two slides of showASlideShow
    // Save asks for a name, and the window title changing to Talk shows that the save finished.
    StylesClient.choose(_client._wnd, "File", "Save");
    final JOptionPane prompt = GuiHelper.window(JOptionPane.class);
    StylesClient.onEdt(() -> GuiHelper.find(prompt, JTextField.class, null).setText("Talk"));
    GuiHelper.click(prompt, "OK");
    GuiHelper.until(() -> _client._wnd.getTitle().equals("Talk"));
    StylesClient.onEdt(_client._wnd::dispose);

    // The reopened map comes from the Views window's place tree: its first row is expanded and
    // Talk is double-clicked.
    PlaceTree tree = (PlaceTree) StylesClient.find(_client._views, PlaceTree.class, 0);
    StylesClient.onEdt(() -> tree.expandRow(0));
    GuiHelper.doubleClick(tree, "Talk");
    final CMapWnd wnd = (CMapWnd) StylesClient.window(CMapWnd.class);
    StylesClient.choose(wnd, "Tools", "Presentations...");
    // The wait is for the palette bound to the new window, since the first window had its own
    // builder panel.
    GuiHelper.until(() -> builder(wnd) != null);
    PresentationTree slides = builder(wnd).slidesTree;
    assertEquals(saved.getName(), slides._currentPres.getName());
    assertEquals(saved.size(), slides._currentPres.size());
    // Each slide is a tree node whose children are the slide's entities, so the first slide's
    // child count and first child are checked against the saved slide.
    DefaultMutableTreeNode node = (DefaultMutableTreeNode) ((DefaultMutableTreeNode) slides.getModel().getRoot()).getFirstChild();
    assertEquals(((Slide) saved.elementAt(0)).size(), node.getChildCount());
    assertTrue(((Slide) saved.elementAt(0)).contains(((GraphicalNode) ((DefaultMutableTreeNode) node.getFirstChild()).getUserObject()).getId()));
  }

  private static PresentationBuilderPanel builder(CMapWnd wnd) {
    // Scans the showing palettes for a builder panel whose _cwnd is wnd and returns null until one
    // appears.
    Window[] all = Window.getWindows();
    for (int i = 0; i < all.length; i++)
      if (all[i] instanceof CorePalette && all[i].isShowing() && StylesClient.find((CorePalette) all[i], PresentationBuilderPanel.class, 0) != null
          && ((PresentationBuilderPanel) StylesClient.find((CorePalette) all[i], PresentationBuilderPanel.class, 0))._cwnd == wnd)
        return (PresentationBuilderPanel) StylesClient.find((CorePalette) all[i], PresentationBuilderPanel.class, 0);
    return null;
  }

  private static StylesClient _client;
  private static CorePalette _palette;
  private static PresentationBuilderPanel _panel;
}
