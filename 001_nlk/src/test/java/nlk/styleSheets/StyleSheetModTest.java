package nlk.styleSheets;

import static org.junit.Assert.*;

import core.base.CorePalette;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.util.concurrent.Callable;

import javax.swing.JButton;
import javax.swing.JPopupMenu;
import javax.swing.MenuSelectionManager;

import nlk.base.ExtInsets;
import nlk.base.GraphicalNode;
import nlk.base.LocalStyleInfo;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The style palette of a map window, from the client as ./run client starts it. */
public class StyleSheetModTest {

  @BeforeClass
  public static void start() throws Exception {
    _client = new StylesClient();
    StylesClient.choose(_client._wnd, "Format", "Styles...");
    _palette = (CorePalette) StylesClient.window(CorePalette.class, null);
    _text = (TextPanel) StylesClient.find(_palette, TextPanel.class, 0);
  }

  @AfterClass
  public static void stop() {
    _client.stop();
  }

  private static Object style(int concept, String attr) {
    return _client._concepts[concept].getStyle(attr);
  }

  private static void until(final int concept, final String attr, final Object value) throws Exception {
    StylesClient.until(new Callable() {
      public Object call() {
        return Boolean.valueOf(value.equals(style(concept, attr)));
      }
    });
  }

  private static void click(final JButton b) throws Exception {
    StylesClient.onEdt(new Runnable() {
      public void run() {
        b.doClick();
      }
    });
  }

  private static void set(final Runnable r) throws Exception {
    StylesClient.onEdt(r);
    StylesClient.onEdt(null);
  }

  /** Font family and size of the two selected nodes; a negative or non-numeric size is refused. */
  @Test
  public void fontFamilyAndSize() throws Exception {
    _client.select(new GraphicalNode[] {_client._concepts[0], _client._concepts[1]});
    set(new Runnable() {
      public void run() {
        _text._fontNameCb.setSelectedItem("Serif");
      }
    });
    until(1, "text.font.name", "Serif");
    assertEquals("Serif", style(0, "text.font.name"));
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
    until(1, "text.font.size", new Integer(20));
  }

  /** Bold, italic and underline are the bits 1, 2 and 4 of the font style, each toggled alone. */
  @Test
  public void fontStyleBits() throws Exception {
    _client.select(new GraphicalNode[] {_client._concepts[2]});
    click(_text._boldBtn);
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
    StylesClient.pick(5);
    until(3, "text.color", Color.red);
    set(new Runnable() {
      public void run() {
        _text._paddingFld.setText("-1");
        _text._paddingFld.postActionEvent();
      }
    });
    assertEquals("8", _text._paddingFld.getText());   // the default insets 4,8,4,8 shown by their left side
    set(new Runnable() {
      public void run() {
        _text._paddingFld.setText("6");
        _text._paddingFld.postActionEvent();
      }
    });
    until(3, "insets", new ExtInsets(6, 6, 6, 6));
    click(_text._alignLeftBtn);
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
    final PopupButton equality = (PopupButton) _text._vMathButtons.elementAt(0);
    StylesClient.until(new Callable() {
      public Object call() {
        return Boolean.valueOf(equality.isEnabled());
      }
    });
    click(equality);
    final ImageGridButton grid = (ImageGridButton) ((JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0]).getComponent(0);
    set(new Runnable() {
      public void run() {
        grid.dispatchEvent(new MouseEvent(grid, MouseEvent.MOUSE_PRESSED, 0, 0, 1, 1, 1, false));
        grid.doClick();
      }
    });
    assertEquals("c0\u2264", gn.getNodeLabel());
    LocalStyleInfo ls = (LocalStyleInfo) gn.getLocalStyles().nextElement();
    assertEquals("Lucida Sans", ls._value);
    assertEquals(2, ls._startIndex);
  }

  /** The panels show what the selection shares, and are disabled without a selection. */
  @Test
  public void palettesFollowTheSelection() throws Exception {
    _client.select(new GraphicalNode[] {});
    StylesClient.until(new Callable() {
      public Object call() {
        return Boolean.valueOf(!_text.isEnabled() && !_text._boldBtn.isEnabled() && !_text._underlineBtn.isEnabled());
      }
    });
    _client.select(new GraphicalNode[] {_client._concepts[0], _client._concepts[3]});
    final Object shared = style(0, "text.font.name").equals(style(3, "text.font.name")) ? style(0, "text.font.name") : " ";
    StylesClient.until(new Callable() {
      public Object call() {
        return Boolean.valueOf(_text.isEnabled() && shared.equals(_text._fontNameCb.getSelectedItem()));
      }
    });
  }

  private static StylesClient _client;
  private static CorePalette _palette;
  private static TextPanel _text;
}
