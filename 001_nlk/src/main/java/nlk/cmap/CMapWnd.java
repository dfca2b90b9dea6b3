package nlk.cmap;

import core.base.Core;
import core.base.CoreWnd;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JScrollPane;

import nlk.base.ResourceInfo;
import nlk.util.CMapComponent;

/**
 * A map window (window type "CMapWnd"): it shows one map in a CMapComponent, titled with the
 * map's name. Its menus are those the modules add for "CMapWnd".
 */
public class CMapWnd extends CoreWnd {

  public CMapWnd(Core core, CMapComponent cmapComp) {
    super(core, "CMapWnd");
    _cmapComp = cmapComp;
    JScrollPane scroll = new JScrollPane(cmapComp);
    scroll.getViewport().setBackground(Color.white);
    getContentPane().add(scroll, BorderLayout.CENTER);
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

  private final CMapComponent _cmapComp;
}
