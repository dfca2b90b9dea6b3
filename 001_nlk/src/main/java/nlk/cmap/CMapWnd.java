package nlk.cmap;

import core.base.Core;
import core.base.CoreWnd;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JScrollPane;

import nlk.base.ResourceInfo;
import nlk.cmapSidePanel.CMapSidePanel;
import nlk.util.CMapComponent;

/**
 * A map window (window type "CMapWnd"): it shows one map in a CMapComponent, titled with the
 * map's name, with the modules' side panel on its right. Its menus are those the modules add for
 * "CMapWnd".
 */
public class CMapWnd extends CoreWnd {

  public CMapWnd(Core core, CMapComponent cmapComp) {
    super(core, "CMapWnd");
    _cmapComp = cmapComp;
    JScrollPane scroll = new JScrollPane(cmapComp);
    scroll.getViewport().setBackground(Color.white);
    getContentPane().add(scroll, BorderLayout.CENTER);
    getContentPane().add(_sidePanel, BorderLayout.EAST);
    setSize(720, 540);
    ResourceInfo ri = getResourceInfo();
    if (ri != null)
      setTitle(ri.getResourceName());
  }

  public CMapComponent getCMapComponentInFocus() {
    return _cmapComp;
  }

  /** The ResourceInfo of the map shown. */
  public ResourceInfo getResourceInfo() {
    return _cmapComp.getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef();
  }

  /** The panels that modules show beside the map (e.g. the collaboration panel). */
  public CMapSidePanel getSidePanel() {
    return _sidePanel;
  }

  private final CMapComponent _cmapComp;
  private final CMapSidePanel _sidePanel = new CMapSidePanel();
}
