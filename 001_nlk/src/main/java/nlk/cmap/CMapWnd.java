package nlk.cmap;

import core.base.Core;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JScrollPane;

import nlk.cmapSidePanel.CMapSidePanel;
import nlk.resourceViewers.ResourceWnd;
import nlk.util.CMapComponent;

/**
 * A map window (window type "CMapWnd"): it shows one map in a CMapComponent, titled with the
 * map's name (its ResourceInfo is the map's), with the modules' side panel on its right. Its
 * menus are those the modules add for "CMapWnd".
 */
public class CMapWnd extends ResourceWnd {

  public CMapWnd(Core core, CMapComponent cmapComp) {
    super(core, "CMapWnd");
    _cmapComp = cmapComp;
    JScrollPane scroll = new JScrollPane(cmapComp);
    scroll.getViewport().setBackground(Color.white);
    getContentPane().add(scroll, BorderLayout.CENTER);
    getContentPane().add(_sidePanel, BorderLayout.EAST);
    setSize(720, 540);
    setResourceInfo(cmapComp.getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef());
    setTitle(getResourceInfo().getResourceName());
  }

  public CMapComponent getCMapComponentInFocus() {
    return _cmapComp;
  }

  /** The panels that modules show beside the map (e.g. the collaboration panel). */
  public CMapSidePanel getSidePanel() {
    return _sidePanel;
  }

  private final CMapComponent _cmapComp;
  private final CMapSidePanel _sidePanel = new CMapSidePanel();
}
