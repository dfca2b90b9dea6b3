package nlk.refactor;

import core.base.Core;

import java.util.Enumeration;

import nlk.base.ConceptMap;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalNode;
import nlk.base.GraphicalResourceGroup;
import nlk.base.MIMEType;
import nlk.base.Node;
import nlk.base.ObjectId;
import nlk.base.ResourceGroup;
import nlk.base.ResourceInfo;
import nlk.base.ResourceLink;
import nlk.base.ResourceReference;
import nlk.cmap.CMapWnd;
import nlk.util.CMapComponent;
import nlk.util.UserInfo;

/**
 * Makes maps for other code: a new map in a folder, shown in a map window, and resources attached
 * to its nodes (CMapExpander builds an imported CXL map through it).
 */
public class RefactorMod implements core.base.Module {

  public RefactorMod() {
    _refactorMod = this;
  }

  public static RefactorMod getRefactorMod() {
    return _refactorMod;
  }

  public void initialize(Core core) throws Exception {
    _core = core;
  }

  public String getName() {
    return "Refactor Module";
  }

  public String getVersion() {
    return "1.0";
  }

  public String getDescription() {
    return "Makes new maps and attaches resources to their nodes";
  }

  public void registerDSTypes() throws Exception {
  }

  public void registerPopupTypes() throws Exception {
  }

  public void addMenus() throws Exception {
  }

  public void addEvtHandlers() throws Exception {
  }

  public void addDSInstances() throws Exception {
  }

  public void getFromCore() throws Exception {
  }

  public void initCompleted() {
  }

  public boolean okToTerminate() {
    return true;
  }

  public void preliminaryCleanup() throws Exception {
  }

  public void finalCleanup() {
  }

  public String getAuthorAddress() {
    return "";
  }

  public CMapComponent newMap(String title, ObjectId serverId, ObjectId folderId) {
    return newMap(title, serverId, folderId, new MIMEType("x-cmap", "x-storable"), true);
  }

  /**
   * Makes an empty map named title that belongs in the folder (folderId) of the place (serverId),
   * in a new map window, shown when show is true.
   */
  public CMapComponent newMap(String title, ObjectId serverId, ObjectId folderId, MIMEType mimeType, boolean show) {
    ConceptMap map = new ConceptMap();
    UserInfo user = (UserInfo) _core.getAppSettings().get("userInfo");
    String userName = (user == null) ? System.getProperty("user.name") : user.getName();
    ResourceInfo ri = new ResourceInfo(map, title, "", userName, userName, mimeType);
    ri.cacheServerId(serverId);
    ri.cacheProjectId(folderId);
    map.setResourceInfoRef(ri);
    return showMap(map, show);
  }

  /**
   * Opens a map window on the map's first view (a new view when it has none). The map's
   * propositions are listed first, so that the editor keeps them from then on.
   */
  public CMapComponent showMap(ConceptMap map, boolean show) {
    map.getPropositionRefs();
    Enumeration views = map.getGraphicalRepRefs();
    GraphicalConceptMap gcm = views.hasMoreElements() ? (GraphicalConceptMap) views.nextElement()
                                                      : new GraphicalConceptMap(map);
    CMapWnd wnd = new CMapWnd(_core, new CMapComponent(_core, this, gcm));
    if (show)
      wnd.openWindow();
    return wnd.getCMapComponentInFocus();
  }

  /**
   * Attaches the resource (rid in folder pid of place sid) to the node, in the node's resource
   * group of the resource's kind (its major MIME type), and shows the group under the node.
   */
  public void addResourceToNode(CMapComponent cmapComp, GraphicalNode gn, ObjectId sid, ObjectId pid, ObjectId rid,
                                String name, String desc, MIMEType mimeType, String label) throws Exception {
    Node node = gn.getNodeRef();
    ResourceGroup group = null;
    for (Enumeration e = node.getResourceGroupRefs(); e.hasMoreElements(); ) {
      ResourceGroup rg = (ResourceGroup) e.nextElement();
      if (rg.getGroupKey().equals(mimeType.getMajorType()))
        group = rg;
    }
    ResourceLink link = new ResourceLink(new ResourceReference(sid, pid, rid), label, desc, name, mimeType, null);
    if (group != null) {
      group.addResourceLinkRef(link);
      cmapComp.redrawAll();
      return;
    }
    group = new ResourceGroup(mimeType.getMajorType());
    group.addResourceLinkRef(link);
    node.addResourceGroupRef(group);
    cmapComp.getGraphicalConceptMapRef().addGraphicalEntityRef(new GraphicalResourceGroup(group, gn));
    cmapComp.redrawAll();
  }

  public Core _core;
  private static RefactorMod _refactorMod;
}
