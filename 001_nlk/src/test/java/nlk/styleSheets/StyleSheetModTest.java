/*
 * Drives the style palette of a map window opened through StylesClient. The palette is opened once
 * for the class from the Format menu. Each test selects some of the window's concept nodes, works
 * the controls of the TextPanel and BoxPanel on the event thread, and waits until the nodes' style
 * attributes change. The tests cover font, color, padding and alignment, inserting a symbol during
 * text editing, how the panels follow the selection, fill, shadow and shape, a background image,
 * and aligning, spacing and stretching nodes. All tests share one client and its nodes, so styles
 * carry over from test to test.
 */
package nlk.styleSheets;

import static org.junit.Assert.*;

import core.base.CorePalette;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.awt.event.MouseEvent;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.MenuSelectionManager;

import javax.imageio.ImageIO;

import nlk.base.ExtIcon;
import nlk.base.ExtInsets;
import nlk.base.GraphicalNode;
import nlk.base.LocalStyleInfo;
import nlk.base.MIMEType;
import nlk.base.ResourceInfo;
import nlk.resourceManager.ResourceManagerMod;
import nlk.util.resourceChoosers.OpenDialog;
import nlk.util.resourceChoosers.PlaceTree;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The style palette of a map window, from the client as ./run client starts it. */
public class StyleSheetModTest {

  @BeforeClass
  public static void start() throws Exception {
    // One client serves the whole class. The palette and its first TextPanel and BoxPanel are
    // looked up once here and reused by every test.
    _client = new StylesClient();
    StylesClient.choose(_client._wnd, "Format", "Styles...");
    _palette = (CorePalette) StylesClient.window(CorePalette.class);
    _text = (TextPanel) StylesClient.find(_palette, TextPanel.class, 0);
    _box = (BoxPanel) StylesClient.find(_palette, BoxPanel.class, 0);
  }

  @AfterClass
  public static void stop() throws Exception {
    _client.stop();
  }

  /**
   * Reads a style attribute of one concept node, given by its index in the client's concept array.
   */
  private static Object style(int concept, String attr) {
    return _client._concepts[concept].getStyle(attr);
  }

  /**
   * Waits until the node's attribute equals value. The comparison calls value.equals, so value
   * must not be null.
   */
  private static void until(final int concept, final String attr, final Object value) throws Exception {
    StylesClient.until(new Callable() {
      public Object call() {
        return Boolean.valueOf(value.equals(style(concept, attr)));
      }
    });
  }

  /** Clicks the button, on its page of the palette. */
  private static void click(final AbstractButton b) throws Exception {
    // The tab holding the button is selected and the button clicked within one event-thread task.
    StylesClient.onEdt(new Runnable() {
      public void run() {
        ((JTabbedPane) SwingUtilities.getAncestorOfClass(JTabbedPane.class, b))
          .setSelectedComponent(SwingUtilities.getAncestorOfClass(StylePanel.class, b));
        b.doClick();
      }
    });
  }

  /**
   * onEdt is called a second time, with null, after r has run. The refused-size checks rely on
   * this to read styles right after set returns, without waiting through until.
   */
  private static void set(final Runnable r) throws Exception {
    StylesClient.onEdt(r);
    StylesClient.onEdt(null);
  }

  /** Font family and size of the two selected nodes; a negative or non-numeric size is refused. */
  @Test
  public void fontFamilyAndSize() throws Exception {
    // Two nodes are selected, so the change must reach both: the wait is on node 1 and the
    // assertion on node 0.
    _client.select(new GraphicalNode[] {_client._concepts[0], _client._concepts[1]});
    set(new Runnable() {
      public void run() {
        _text._fontNameCb.setSelectedItem("Serif");
      }
    });
    until(1, "text.font.name", "Serif");
    assertEquals("Serif", style(0, "text.font.name"));
    // Each refused size must leave node 0 at size 12 and put 12 back in the combo box.
    String[] refused = {"-3", "abc"};
    for (int i = 0; i < refused.length; i++) {
      final String size = refused[i];
      set(new Runnable() {
        public void run() {
          _text._fontSizeCb.setSelectedItem(size);
        }
      });
      assertEquals(new Integer(12), style(0, "text.font.size"));
      assertEquals("12", _text._fontSizeCb.getSelectedItem());
    }
    set(new Runnable() {
      public void run() {
        _text._fontSizeCb.setSelectedItem("20");
      }
    });
    // A valid size goes through to the other selected node as well.
    until(1, "text.font.size", new Integer(20));
  }

  /** Bold, italic and underline are the bits 1, 2 and 4 of the font style, each toggled alone. */
  @Test
  public void fontStyleBits() throws Exception {
    _client.select(new GraphicalNode[] {_client._concepts[2]});
    click(_text._boldBtn);
    // Bold alone is 1. Adding underline gives 1+4=5, then italic gives 7, and removing bold leaves
    // 2+4=6.
    until(2, "text.font.style", new Integer(1));
    assertTrue(_text._boldBtn.isSelected());
    click(_text._underlineBtn);
    until(2, "text.font.style", new Integer(5));
    click(_text._italicBtn);
    until(2, "text.font.style", new Integer(7));
    click(_text._boldBtn);
    until(2, "text.font.style", new Integer(6));
    assertFalse(_text._boldBtn.isSelected());
  }

  /** Text color from the color menu, padding on Enter (a negative one refused), alignments. */
  @Test
  public void colorPaddingAndAlignment() throws Exception {
    _client.select(new GraphicalNode[] {_client._concepts[3]});
    click(_text._txtColorBtn);
    // Index 5 of the color menu gives red.
    StylesClient.pick(5);
    until(3, "text.color", Color.red);
    set(new Runnable() {
      public void run() {
        _text._paddingFld.setText("-1");
        _text._paddingFld.postActionEvent();
      }
    });
    // A negative padding is refused, and the field goes back to the node's current left inset.
    assertEquals("8", _text._paddingFld.getText());   // the default insets 4,8,4,8 shown by their left side
    set(new Runnable() {
      public void run() {
        _text._paddingFld.setText("6");
        _text._paddingFld.postActionEvent();
      }
    });
    // A valid padding sets all four insets to the same value.
    until(3, "insets", new ExtInsets(6, 6, 6, 6));
    click(_text._alignLeftBtn);
    // Left alignment stores 2 in the horizontal alignment attribute, and bottom alignment stores 5
    // in the vertical one.
    until(3, "text.horizontal_alignment", new Integer(2));
    click(_text._alignBottomBtn);
    until(3, "text.vertical_alignment", new Integer(5));
  }

  /** While a node's text is edited, a symbol picked from a grid goes into it in the grid's font. */
  @Test
  public void insertSymbol() throws Exception {
    final GraphicalNode gn = _client._concepts[0];
    _client.select(new GraphicalNode[] {gn});
    set(new Runnable() {
      public void run() {
        // Text editing starts on the node and the map window is brought to the front. The test
        // then waits until that window is active, so focus moves to the palette only while editing
        // is under way.
        _client._comp.startTextEdit(gn, false);
        _client._wnd.toFront();
        _client._wnd.requestFocus();
      }
    });
    StylesClient.until(new Callable() {
      public Object call() {
        return Boolean.valueOf(_client._wnd.isActive());
      }
    });
    StylesClient.onEdt(new Runnable() {
      public void run() {
        _palette.toFront();   // the user goes to the palette
        _palette.requestFocus();
      }
    });
    // The equality button is the first of the math buttons. The test waits for it to become
    // enabled before clicking it.
    final PopupButton equality = (PopupButton) _text._vMathButtons.elementAt(0);
    StylesClient.until(new Callable() {
      public Object call() {
        return Boolean.valueOf(equality.isEnabled());
      }
    });
    click(equality);
    // Clicking the popup button opens a menu whose first component is the image grid; the menu is
    // found through the menu selection manager's selected path.
    final ImageGridButton grid = (ImageGridButton) ((JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0]).getComponent(0);
    set(new Runnable() {
      public void run() {
        // The mouse press at 0,0 is dispatched before doClick. The expected result is the symbol
        // U+2264 appended after c0.
        grid.dispatchEvent(new MouseEvent(grid, MouseEvent.MOUSE_PRESSED, 0, 0, 1, 1, 1, false));
        grid.doClick();
      }
    });
    // The label c0 gains the symbol at index 2, and a local style starting at that index sets its
    // font to Lucida Sans.
    assertEquals("c0\u2264", gn.getNodeLabel());
    LocalStyleInfo ls = (LocalStyleInfo) gn.getLocalStyles().nextElement();
    assertEquals("Lucida Sans", ls._value);
    assertEquals(2, ls._startIndex);
  }

  /** The panels show what the selection shares, and are disabled without a selection. */
  @Test
  public void palettesFollowTheSelection() throws Exception {
    // With nothing selected, the text panel and its buttons must become disabled.
    _client.select(new GraphicalNode[] {});
    StylesClient.until(new Callable() {
      public Object call() {
        return Boolean.valueOf(!_text.isEnabled() && !_text._boldBtn.isEnabled() && !_text._underlineBtn.isEnabled());
      }
    });
    _client.select(new GraphicalNode[] {_client._concepts[0], _client._concepts[3]});
    // When the two nodes' font names differ, the combo box is expected to show a single space.
    final Object shared = style(0, "text.font.name").equals(style(3, "text.font.name")) ? style(0, "text.font.name") : " ";
    StylesClient.until(new Callable() {
      public Object call() {
        return Boolean.valueOf(_text.isEnabled() && shared.equals(_text._fontNameCb.getSelectedItem())
                               && button("ObjectAlignTip").isEnabled());
      }
    });
    _client.select(new GraphicalNode[] {_client._concepts[0]});   // one node: no align or stretch
    StylesClient.until(new Callable() {
      public Object call() {
        return Boolean.valueOf(_box.isEnabled() && !button("ObjectAlignTip").isEnabled() && !button("ObjectStretchTip").isEnabled());
      }
    });
  }

  /** The button of the box page whose tool tip is the text of key. */
  private static AbstractButton button(String key) {
    // The loop has no bound, so it relies on a button with the matching localized tool tip being
    // present on the box page.
    for (int i = 0; ; i++) {
      AbstractButton b = (AbstractButton) StylesClient.find(_box, AbstractButton.class, i);
      if (_box._i18n.getString(key).equals(b.getToolTipText()))
        return b;
    }
  }

  private static Rectangle bounds(int concept) {
    // Bounds are computed in the map component's drawing context.
    return _client._concepts[concept].getBounds(_client._comp.getDrawingContext());
  }

  /** Fill color, shadow on and off, border shape of the selected nodes. */
  @Test
  public void fillShadowAndShape() throws Exception {
    _client.select(new GraphicalNode[] {_client._concepts[0], _client._concepts[1]});
    click(button("ObjectColorTip"));
    // Color index 7 gives yellow. In the shadow menu, index 4 turns the shadow on in black and
    // index 0 turns it off.
    StylesClient.pick(7);
    until(1, "background.color", Color.yellow);
    click(button("ObjectShadowColorTip"));
    StylesClient.pick(4);
    until(0, "border.has.shadow", Boolean.TRUE);
    assertEquals(Color.black, style(0, "border.shadow.color"));
    click(button("ObjectShadowColorTip"));
    StylesClient.pick(0);                             // none
    until(0, "border.has.shadow", Boolean.FALSE);
    click(button("ObjectShapeTip"));
    // Shape index 2 stores 3 as the border shape.
    StylesClient.pick(2);
    until(1, "border.shape", new Integer(3));
  }

  /** A background image from the local place, its draw modes, and its removal. */
  @Test
  public void backgroundImage() throws Exception {
    ResourceManagerMod rm = ResourceManagerMod.getResourceManager();
    ResourceInfo root = rm.getLocalInfo();
    File png = File.createTempFile("sky", ".png");
    ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "png", png);
    // An 8 by 6 PNG is saved into the local place so the open dialog can find it under the name
    // sky.
    rm.saveResource(root.getCachedServerId(), root.getResourceId(),
                    new ResourceInfo("sky", "", "me", "me", new MIMEType("image/png")), png, false);
    _client.select(new GraphicalNode[] {_client._concepts[2]});
    click(button("SetBackground"));
    final OpenDialog open = (OpenDialog) StylesClient.window(OpenDialog.class);
    final PlaceTree tree = (PlaceTree) StylesClient.find(open, PlaceTree.class, 0);
    StylesClient.onEdt(new Runnable() {
      public void run() {
        tree.expandRow(0);                            // the local place
      }
    });
    StylesClient.onEdt(new Runnable() {
      public void run() {
        // Selects the row whose entry is named sky, then clicks the first button whose class is
        // exactly JButton; the exact class check skips JButton subclasses.
        for (int i = 0; i < tree.getRowCount(); i++)
          if (tree.getEntry(tree.getPathForRow(i)) != null && "sky".equals(tree.getEntry(tree.getPathForRow(i)).getName()))
            tree.setSelectionRow(i);
        for (int i = 0; ; i++)
          if (StylesClient.find(open, JButton.class, i).getClass() == JButton.class) {   // Open, then Cancel
            ((JButton) StylesClient.find(open, JButton.class, i)).doClick();
            return;
          }
      }
    });
    // Choosing an image sets draw mode 5. The tile button is enabled after that, which is why the
    // next wait is needed.
    until(2, "background.bitmap.draw_mode", new Integer(5));
    final AbstractButton tile = button("tileImageTip");
    StylesClient.until(new Callable() {              // the panel enables it once the image is set
      public Object call() throws Exception {
        // The enabled flag is read on the event thread and passed back through a one-element
        // array, since the anonymous Runnable can only write through a final reference.
        final boolean[] enabled = new boolean[1];
        StylesClient.onEdt(new Runnable() {
          public void run() {
            enabled[0] = tile.isEnabled();
          }
        });
        return Boolean.valueOf(enabled[0]);
      }
    });
    // The stored icon keeps the PNG's width of 8.
    assertEquals(8, ((ExtIcon) style(2, "background.bitmap")).getIconWidth());
    click(tile);
    until(2, "background.bitmap.draw_mode", new Integer(2));
    click(button("RemoveBackground"));
    StylesClient.until(new Callable() {              // the draw mode is reset before the image goes
      public Object call() {
        return Boolean.valueOf(style(2, "background.bitmap") == null);
      }
    });
    // After removal the draw mode is back at 1.
    assertEquals(new Integer(1), style(2, "background.bitmap.draw_mode"));
  }

  /** Align left and top, even spacing with a fixed gap: the first node (by position) stays put. */
  @Test
  public void alignmentGeometry() throws Exception {
    _client.select(new GraphicalNode[] {_client._concepts[0], _client._concepts[2]});
    // Node 0's bounds are taken before aligning left. Node 2 must move to node 0's x, while node 0
    // keeps these exact bounds.
    final Rectangle master = bounds(0);
    click(button("ObjectAlignTip"));
    StylesClient.pick(BoxPanel.AH_LEFT);
    StylesClient.until(new Callable() {
      public Object call() {
        return Boolean.valueOf(bounds(2).x == master.x);
      }
    });
    assertEquals(master, bounds(0));
    // With even spacing and a fixed gap turned on, top alignment must put the three nodes on one
    // y, in x order 0, 1, 3, with a gap of 22 between neighbours.
    _client.select(new GraphicalNode[] {_client._concepts[1], _client._concepts[0], _client._concepts[3]});
    final JCheckBox even = (JCheckBox) StylesClient.find(_box, JCheckBox.class, 0);
    final JCheckBox fixed = (JCheckBox) StylesClient.find(_box, JCheckBox.class, 1);
    click(even);
    click(fixed);
    click(button("ObjectAlignTip"));
    StylesClient.pick(BoxPanel.AV_TOP);               // in a row from the leftmost, 22 apart
    StylesClient.until(new Callable() {
      public Object call() {
        Rectangle a = bounds(0), b = bounds(1), c = bounds(3);
        return Boolean.valueOf(a.y == b.y && b.y == c.y && b.x - (a.x + a.width) == 22 && c.x - (b.x + b.width) == 22);
      }
    });
  }

  /** Stretch by 10 % moves each node away from the center of the selection's bounds. */
  @Test
  public void stretchGeometry() throws Exception {
    _client.select(new GraphicalNode[] {_client._concepts[1], _client._concepts[3]});
    Rectangle all = bounds(1).union(bounds(3));
    // Expected positions use the same integer truncation as the check. For example, a node at x
    // 100 with center 150 goes to (int)((100-150)*1.1)+150 = 95.
    final int cx = (int) all.getCenterX(), x1 = _client._concepts[1].getX(), x3 = _client._concepts[3].getX();
    final int cy = (int) all.getCenterY(), y1 = _client._concepts[1].getY();
    click(button("ObjectStretchTip"));
    StylesClient.until(new Callable() {
      public Object call() {
        return Boolean.valueOf(_client._concepts[1].getX() == (int) ((x1 - cx) * 1.1) + cx
                               && _client._concepts[3].getX() == (int) ((x3 - cx) * 1.1) + cx
                               && _client._concepts[1].getY() == (int) ((y1 - cy) * 1.1) + cy);
      }
    });
  }

  /**
   * These are set once in start and read by every test and helper.
   */
  private static BoxPanel _box;
  private static StylesClient _client;
  private static CorePalette _palette;
  private static TextPanel _text;
}
