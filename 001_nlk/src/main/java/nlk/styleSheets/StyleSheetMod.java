package nlk.styleSheets;

import core.base.Core;
import core.base.CorePalette;
import core.base.CoreWnd;
import core.base.MenuItemParams;
import core.base.Module;
import core.event.MenuItemChosenEvt;
import core.event.WndClosedEvt;
import core.util.I18N;

import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import nlk.base.ExtColor;
import nlk.base.ExtIcon;
import nlk.base.ExtInsets;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalNode;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.base.StyleSheet;
import nlk.cmap.CMapWnd;
import nlk.event.cmap.CMapAddStylesEvt;
import nlk.event.cmap.CMapChangedEvt;
import nlk.event.cmap.CMapModifyEntityEvt;
import nlk.event.cmap.CMapRemoveStylesEvt;
import nlk.util.CMapComponent;
import nlk.util.FolderFetcher;

/**
 * The style palette: a Box and a Text page for the selection of the active map window.
 * "Styles..." in a map window's menu shows it. It follows the map window that is active and the
 * changes of its map, showing the style values the selected nodes share, and writes a style to
 * every selected entity with the map editor's style events.
 */
public class StyleSheetMod implements Module {

  public void initialize(Core core) {
    _core = core;
    _i18n = new I18N("nlk.styleSheets.encodings.StyleSheetMod");
  }

  public String getName() {
    return "Style Sheet Module";
  }

  public String getVersion() {
    return "1.0";
  }

  public String getDescription() {
    return "Edits the styles of the selected map entities";
  }

  public void registerDSTypes() {
  }

  public void registerPopupTypes() {
  }

  public void addMenus() {
    _core.addWndMenuItem(this, "CMapWnd", STYLES_MENU, new MenuItemParams(_i18n.getString("stylesMenu"), 100));
  }

  public void addEvtHandlers() {
    _core.registerForWndMenuItemEvt(this, "CMapWnd", STYLES_MENU, new MenuItemChosenEvt(), this, "handleShowStyles", 17);
    _core.registerForWndEvt(this, "CMapWnd", new WndClosedEvt(), this, "handleWndClosed", 5);
    _core.registerForModuleEvt(this, new CMapChangedEvt(), this, "handleCMapChanged", 5);
    KeyboardFocusManager.getCurrentKeyboardFocusManager().addPropertyChangeListener("activeWindow",
      new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent e) {
          if (e.getNewValue() instanceof CMapWnd)
            setCurrent((CMapWnd) e.getNewValue());
          else if (e.getNewValue() != null && e.getNewValue() == _palette)
            refresh();   // a map may have gone into text editing meanwhile
        }
      });
  }

  public void addDSInstances() {
  }

  public void getFromCore() {
  }

  public void initCompleted() {
  }

  public boolean okToTerminate() {
    return true;
  }

  public void preliminaryCleanup() {
  }

  public void finalCleanup() {
  }

  public String getAuthorAddress() {
    return "";
  }

  /** Shows the palette for the window the menu item was chosen in. */
  public void handleShowStyles(MenuItemChosenEvt evt) {
    final CMapWnd wnd = (CMapWnd) evt.menuContainer;
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        if (_palette == null) {
          _palette = new CorePalette();
          _palette.setTitle(_i18n.getString("paletteTitle"));
          _boxPanel = new BoxPanel(StyleSheetMod.this);
          _textPanel = new TextPanel(StyleSheetMod.this);
          JTabbedPane tabs = new JTabbedPane();
          tabs.addTab(_i18n.getString("boxTab"), _boxPanel);
          tabs.addTab(_i18n.getString("textTab"), _textPanel);
          _palette.getContentPane().add(tabs);
          _palette.pack();
          Rectangle r = wnd.getBounds();
          _palette.setLocation(r.x + r.width, r.y);
        }
        setCurrent(wnd);
        _palette.setVisible(true);
      }
    });
  }

  public void handleWndClosed(WndClosedEvt evt) {
    if (evt._coreWnd == _coreWnd) {
      _coreWnd = null;
      _currentCMap = null;
      refresh();
    }
  }

  public void handleCMapChanged(CMapChangedEvt evt) {
    refresh();
  }

  void setCurrent(CMapWnd wnd) {
    _coreWnd = wnd;
    _currentCMap = wnd.getCMapComponentInFocus();
    refresh();
  }

  public CMapComponent getCurrentCMapComponent() {
    return _currentCMap;
  }

  /**
   * Shows in the panels the values that all selected nodes share (null where they differ);
   * without a selection the panels are disabled.
   */
  void refresh() {
    if (_palette == null)
      return;
    Vector nodes = new Vector();
    boolean any = false;
    for (Enumeration e = (_currentCMap == null) ? new Vector().elements() : _currentCMap.getSelectedGraphicalEntitys();
         e.hasMoreElements(); any = true) {
      Object ge = e.nextElement();
      if (ge instanceof GraphicalNode)
        nodes.add(ge);
    }
    _boxPanel.setEnabled(any);
    _textPanel.setEnabled(any);
    if (!any)
      return;
    _boxPanel.setAttributes((ExtColor) shared(nodes, "background.color"), (Icon) shared(nodes, "background.bitmap"),
                            (Integer) shared(nodes, "background.bitmap.draw_mode"),
                            (ExtColor) shared(nodes, "border.shadow.color"), (Integer) shared(nodes, "border.shape"));
    _textPanel.setAttributes((Integer) shared(nodes, "text.font.style"), (Integer) shared(nodes, "text.font.size"),
                             (String) shared(nodes, "text.font.name"),
                             (Integer) shared(nodes, "text.horizontal_alignment"),
                             (Integer) shared(nodes, "text.vertical_alignment"), (ExtColor) shared(nodes, "text.color"),
                             (ExtInsets) shared(nodes, "insets"));
  }

  /** The value of the style all nodes have, or null when they differ or there is none. */
  private static Object shared(Vector nodes, String attr) {
    Object value = null;
    for (int i = 0; i < nodes.size(); i++) {
      Object v = ((GraphicalNode) nodes.elementAt(i)).getStyle(attr);
      if (i > 0 && (v == null ? value != null : !v.equals(value)))
        return null;
      value = v;
    }
    return value;
  }

  public void setSelectedEntitiesAttribute(String key, Object value) {
    setSelectedEntitiesAttribute(key, value, new ObjectId());
  }

  /**
   * Writes the style to each selected node of the current map with one style event each, under
   * one action id; a null value removes the style.
   */
  public void setSelectedEntitiesAttribute(String key, Object value, ObjectId actionId) {
    CMapComponent comp = _currentCMap;
    for (Enumeration e = comp.getSelectedGraphicalEntitys(); e.hasMoreElements(); ) {
      Object ge = e.nextElement();
      if (!(ge instanceof GraphicalNode))
        continue;
      GraphicalNode gn = (GraphicalNode) ge;
      StyleSheet styles = new StyleSheet();
      if (value == null) {
        Object old = gn.getStyleSheet().get(gn.getStyleKey(key));
        if (old == null)
          continue;
        styles.put(gn.getStyleKey(key), old);
      }
      else
        styles.put(gn.getStyleKey(key), value);
      CMapModifyEntityEvt evt;
      if (value == null) {
        CMapRemoveStylesEvt remove = new CMapRemoveStylesEvt(this);
        remove._styles = styles;
        evt = remove;
      }
      else {
        CMapAddStylesEvt add = new CMapAddStylesEvt(this);
        add._styles = styles;
        evt = add;
      }
      evt._actionId = actionId;
      evt._cmapComp = comp;
      evt._ge = gn;
      try {
        _core.postModuleEvt(evt);
      } catch (Exception x) {
        x.printStackTrace();
      }
    }
  }

  /** The folder fetcher the background image chooser browses with. */
  public FolderFetcher getFolderFetcher() {
    if (_folderFetcher == null)
      _folderFetcher = new FolderFetcher(_core, this);
    return _folderFetcher;
  }

  /** The image of the resource, or null when it cannot be read. */
  public Object getImage(ResourceInfo ri) {
    try {
      InputStream in = getFolderFetcher().getResourceReader(ri.getCachedServerId(), ri.getCachedProjectId(),
                                                            ri.getResourceId()).getURLToResource().openStream();
      try {
        return new ExtIcon(in.readAllBytes());
      } finally {
        in.close();
      }
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  public Core _core;
  public CoreWnd _coreWnd;
  public CMapComponent _currentCMap;
  I18N _i18n;
  private CorePalette _palette;
  private BoxPanel _boxPanel;
  private TextPanel _textPanel;
  private FolderFetcher _folderFetcher;
  static final String STYLES_MENU = "Format/Styles";
}
