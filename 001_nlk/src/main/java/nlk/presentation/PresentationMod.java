package nlk.presentation;

import core.base.Core;
import core.base.CorePalette;
import core.base.MenuItemParams;
import core.base.Module;
import core.event.MenuItemChosenEvt;
import core.event.WndClosedEvt;
import core.util.I18N;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.ActionMap;
import javax.swing.Box;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import nlk.base.ConceptMap;
import nlk.base.GraphicalEntity;
import nlk.cmap.CMapWnd;
import nlk.event.cmap.CMapDeselectAllEntitiesEvt;
import nlk.event.cmap.CMapVectorOfEntitiesDeletedEvt;
import nlk.util.CMapComponent;

/**
 * Presentations of concept maps: "Presentations..." in a map window's menu opens the builder for
 * that window in a palette. It shows a presentation full screen, turns the map's editing off while
 * a presentation plays, drops deleted entities from the slides, and keeps a map's presentations in
 * the map's stored data, so that they are saved and opened with it.
 */
public class PresentationMod implements Module {

  public void initialize(Core core) {
    _core = core;
    _i18n = new I18N("nlk.presentation.encodings.PresentationMod");
  }

  public String getName() {
    return "Presentation Module";
  }

  public String getVersion() {
    return "1.0";
  }

  public String getDescription() {
    return "Builds and shows presentations of concept maps";
  }

  public void registerDSTypes() {
  }

  public void registerPopupTypes() {
  }

  public void addMenus() {
    _core.addWndMenuItem(this, "CMapWnd", PRESENTATION_MENU, new MenuItemParams(_i18n.getString("presentationMenu"), 200));
  }

  public void addEvtHandlers() {
    _core.registerForWndMenuItemEvt(this, "CMapWnd", PRESENTATION_MENU, new MenuItemChosenEvt(), this,
                                    "handleOpenBuilder", 17);
    _core.registerForWndEvt(this, "CMapWnd", new WndClosedEvt(), this, "handleWndClosed", 5);
    _core.registerForModuleEvt(this, new CMapVectorOfEntitiesDeletedEvt(), this, "handleEntitiesDeleted", 5);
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

  /** Opens (or brings forward) the builder of the window's map, beside the window. */
  public void handleOpenBuilder(MenuItemChosenEvt evt) {
    final CMapWnd cwnd = (CMapWnd) evt.menuContainer;
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        CorePalette palette = (CorePalette) _palettes.get(cwnd);
        if (palette == null) {
          ConceptMap cmap = cwnd.getCMapComponentInFocus().getGraphicalConceptMapRef().getConceptMapRef();
          if (cmap.getTrans(PRESENTATION_KEY) == null && cmap.get(PRESENTATION_KEY) != null)
            cmap.putTrans(PRESENTATION_KEY, cmap.get(PRESENTATION_KEY));
          palette = new CorePalette();
          palette.setTitle(_i18n.getString("paletteTitle") + " - " + cwnd.getTitle());
          palette.getContentPane().add(new PresentationBuilderPanel(cwnd, _core, PresentationMod.this));
          palette.setSize(PresentationBuilderPanel.WIDTH, PresentationBuilderPanel.HEIGHT);
          Rectangle r = cwnd.getBounds();
          palette.setLocation(r.x + r.width, r.y);
          _palettes.put(cwnd, palette);
        }
        palette.setVisible(true);
        palette.toFront();
      }
    });
  }

  public void handleWndClosed(WndClosedEvt evt) {
    CorePalette palette = (CorePalette) _palettes.remove(evt._coreWnd);
    if (palette != null) {
      closeFullScreen(builder(palette), false);
      palette.dispose();
    }
  }

  /** Drops the deleted entities from the slides of the map's presentations. */
  public void handleEntitiesDeleted(CMapVectorOfEntitiesDeletedEvt evt) {
    for (Enumeration e = _palettes.elements(); e.hasMoreElements(); ) {
      PresentationBuilderPanel panel = builder((CorePalette) e.nextElement());
      if (panel._cwnd.getCMapComponentInFocus() == evt._cmapComp)
        panel.removeGEsFromSlides(evt._vEntities);
    }
  }

  private static PresentationBuilderPanel builder(CorePalette palette) {
    return (PresentationBuilderPanel) palette.getContentPane().getComponent(0);
  }

  /** Keeps the map's presentations in its stored data, which marks the map modified. */
  public void postPresModified(CMapComponent comp) {
    ConceptMap cmap = comp.getGraphicalConceptMapRef().getConceptMapRef();
    cmap.put(PRESENTATION_KEY, cmap.getTrans(PRESENTATION_KEY));
  }

  /** The map shows only what a slide holds: no selection, and no editing. */
  public void postDisableEditMode(CMapComponent comp) {
    try {
      CMapDeselectAllEntitiesEvt evt = new CMapDeselectAllEntitiesEvt(this);
      evt._cmapComp = comp;
      _core.postModuleEvt(evt);
    } catch (Exception e) {
      e.printStackTrace();
    }
    comp.setEnabled(false);
  }

  public void postEnableEditMode(CMapComponent comp) {
    comp.setEnabled(true);
  }

  /**
   * Shows the panel's map in a window over the whole screen: what is visible of it, scaled to
   * fill the screen when the presentation asks so. The keys of the preview step through it, T goes
   * back to the preview; a click shows the next slide; the buttons at the bottom step and stop.
   */
  public void showFullScreen(final PresentationBuilderPanel panel) {
    disposeFullScreen();
    final CMapComponent comp = panel._cwnd.getCMapComponentInFocus();
    _fullScreen = new JFrame();
    _fullScreen.setUndecorated(true);
    _fullScreen.setBounds(GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice()
                          .getDefaultConfiguration().getBounds());
    JComponent slide = new JComponent() {
      protected void paintComponent(Graphics g) {
        paintSlide((Graphics2D) g, comp, getWidth(), getHeight(), panel.isScaleToWndChecked());
      }
    };
    slide.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        panel.selectNext();
      }
    });
    Box buttons = Box.createHorizontalBox();
    buttons.add(Box.createHorizontalGlue());
    buttons.add(fullScreenButton(PresentationBuilderPanel.previousIcon, "PrevSlide", panel));
    buttons.add(fullScreenButton(PresentationBuilderPanel.stopIcon, "StopPresentation", panel));
    buttons.add(fullScreenButton(PresentationBuilderPanel.nextIcon, "NextSlide", panel));
    _fullScreen.getContentPane().add(slide);
    _fullScreen.getContentPane().add(buttons, BorderLayout.SOUTH);
    ActionMap actions = new ActionMap();
    actions.setParent(panel.getPresentationTree().getActionMap());
    actions.put("ToWindow", new javax.swing.AbstractAction() {
      public void actionPerformed(ActionEvent e) {
        panel.selectInWindowsPlay();
      }
    });
    _fullScreen.getRootPane().setActionMap(actions);
    InputMap keys = _fullScreen.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
    int[][] bindings = {{39, 0}, {40, 0}, {34, 0}, {34, 2}, {35, 2}, {32, 0}};
    for (int i = 0; i < bindings.length; i++)
      keys.put(KeyStroke.getKeyStroke(bindings[i][0], bindings[i][1]), "NextSlide");
    int[][] back = {{37, 0}, {38, 0}, {33, 0}, {33, 2}, {36, 2}, {8, 0}};
    for (int i = 0; i < back.length; i++)
      keys.put(KeyStroke.getKeyStroke(back[i][0], back[i][1]), "PrevSlide");
    keys.put(KeyStroke.getKeyStroke(27, 0), "StopPresentation");
    keys.put(KeyStroke.getKeyStroke(84, 0), "ToWindow");
    keys.put(KeyStroke.getKeyStroke(84, 1), "ToWindow");
    _fullScreenPanel = panel;
    _fullScreen.setVisible(true);
    _fullScreen.toFront();
  }

  private static JButton fullScreenButton(javax.swing.Icon icon, final String action, final PresentationBuilderPanel panel) {
    JButton b = new JButton(icon);
    b.setFocusable(false);
    b.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        panel.getPresentationTree().getActionMap().get(action).actionPerformed(e);
      }
    });
    return b;
  }

  /** Draws the visible entities of the map, centered, scaled to the size when scale is set. */
  static void paintSlide(Graphics2D g, CMapComponent comp, int width, int height, boolean scale) {
    g.setColor(Color.white);
    g.fillRect(0, 0, width, height);
    Rectangle r = null;
    for (Enumeration e = comp.getGraphicalEntities(); e.hasMoreElements(); ) {
      GraphicalEntity ge = (GraphicalEntity) e.nextElement();
      if (ge.isVisible())
        r = (r == null) ? ge.getBounds(comp.getDrawingContext()) : r.union(ge.getBounds(comp.getDrawingContext()));
    }
    if (r == null)
      return;
    r.grow(10, 10);
    double f = scale ? Math.min((double) width / r.width, (double) height / r.height) : 1;
    g.translate((width - r.width * f) / 2, (height - r.height * f) / 2);
    g.scale(f, f);
    g.translate(-r.x, -r.y);
    comp.paint(g);
  }

  public void updateFullScreen(PresentationBuilderPanel panel) {
    if (_fullScreen != null && _fullScreenPanel == panel)
      _fullScreen.repaint();
  }

  /** Closes the panel's full screen window, if it shows one, and shows the palettes again. */
  public void closeFullScreen(PresentationBuilderPanel panel, boolean toPreview) {
    if (_fullScreenPanel == panel)
      disposeFullScreen();
    CorePalette.enablePalettes(true);
    if (toPreview)
      panel.getPresentationTree().requestFocusInWindow();
  }

  private void disposeFullScreen() {
    if (_fullScreen != null)
      _fullScreen.dispose();
    _fullScreen = null;
    _fullScreenPanel = null;
  }

  public I18N _i18n;
  protected Core _core;
  private final Hashtable _palettes = new Hashtable();   // CMapWnd -> CorePalette holding its builder
  private JFrame _fullScreen;
  private PresentationBuilderPanel _fullScreenPanel;
  static final String PRESENTATION_MENU = "Tools/Presentations";
  static final String PRESENTATION_KEY = "presentation";
}
