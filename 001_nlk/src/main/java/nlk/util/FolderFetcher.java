package nlk.util;

import core.base.Core;
import core.base.Module;
import core.event.ModuleEvt;
import core.util.EventSynchronizer;

import java.util.Enumeration;
import java.util.Vector;

import nlk.acl.directory.SearchFilter;
import nlk.base.AliasResource;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReader;
import nlk.event.resourceManager.GetResourceInfoEvt;
import nlk.event.resourceManager.GetResourceInfoRepEvt;
import nlk.event.resourceManager.GetResourceReaderEvt;
import nlk.event.resourceManager.GetResourceReaderRepEvt;
import nlk.exception.resio.ResioXcp;
import nlk.resio.ResourceServiceComm;
import nlk.resourceManager.ResourceManagerMod;

/**
 * Reads the folders and resources of the places for a module: resource infos and readers are
 * asked of the resource manager with its events, listings and paths directly. Paths are the
 * names of the folders from the root folder of the place down, written with "/".
 */
public class FolderFetcher {

  public FolderFetcher(Core core, Module module) {
    _core = core;
    _module = module;
  }

  /** The root folder of the local place. */
  public ResourceInfo getLocalInfo() throws ResioXcp {
    return rm().getLocalInfo();
  }

  /** The user, password and place are not needed by the places here. */
  public ResourceInfo getResourceInfo(ObjectId serverId, ObjectId projectId, ObjectId resourceId, String userId,
                                      String password, Object place) throws ResioXcp {
    GetResourceInfoRepEvt rep = (GetResourceInfoRepEvt) ask(new GetResourceInfoEvt(_module, serverId, projectId,
      resourceId, userId, password, place), new GetResourceInfoRepEvt());
    if (rep._exception != null)
      throw rep._exception;
    return rep._resourceInfo;
  }

  public ResourceReader getResourceReader(ObjectId serverId, ObjectId projectId, ObjectId resourceId)
    throws ResioXcp {
    GetResourceReaderRepEvt rep = (GetResourceReaderRepEvt) ask(new GetResourceReaderEvt(_module, serverId, projectId,
      resourceId, "guest", "guest", null), new GetResourceReaderRepEvt());
    if (rep._exception != null)
      throw rep._exception;
    return rep._resourceReader;
  }

  /** The ResourceInfos of the folders and resources in a folder. */
  public Vector getFolderTOC(ObjectId serverId, ObjectId folderId, String userId, String password, Object place)
    throws ResioXcp {
    return rm().getFolderTOC(serverId, folderId);
  }

  public AliasResource getAliasResource(ObjectId serverId, ObjectId projectId, ObjectId resourceId) throws ResioXcp {
    return (AliasResource) rm().readResource(serverId, resourceId);
  }

  /** The principals of a place's directory that match the filter; the last argument is not needed here. */
  public Enumeration getPrincipals(ObjectId serverId, SearchFilter filter, Object unused) throws ResioXcp {
    return ResourceServiceComm.getPrincipals(serverId, filter).elements();
  }

  /**
   * The names of the folders from the root folder of the place down to the one holding id, and
   * id's own name when withEntry; null (after printing why) when they cannot be read.
   */
  public Vector getFolderPath(ObjectId serverId, ObjectId projectId, ObjectId id, boolean withEntry) {
    Vector path = new Vector();
    try {
      ResourceInfo ri = rm().getResourceInfo(serverId, id);
      if (withEntry)
        path.addElement(ri.getResourceName());
      while (ri.getCachedProjectId() != null) {
        ri = rm().getResourceInfo(serverId, ri.getCachedProjectId());
        path.insertElementAt(ri.getResourceName(), 0);
      }
      return path;
    }
    catch (ResioXcp e) {
      e.printStackTrace();
      return null;
    }
  }

  /** The path written with "/" between the names, and after the last one when endWithSeparator. */
  public String getFolderPathStr(Vector path, boolean endWithSeparator) {
    StringBuffer buf = new StringBuffer();
    for (int i = 0; path != null && i < path.size(); i++) {
      if (i > 0)
        buf.append('/');
      buf.append(path.elementAt(i));
    }
    if (endWithSeparator && buf.length() > 0)
      buf.append('/');
    return buf.toString();
  }

  /**
   * The path of the knowledge model (a folder of type x-nlk-project/x-nlk-knowledgemodel) that
   * holds the folder, or is the folder; the folder's own path when no knowledge model holds it.
   */
  public String getKnowledgeModelPathStr(ObjectId serverId, ObjectId projectId, ObjectId folderId,
                                         boolean endWithSeparator) {
    ObjectId modelId = folderId;
    try {
      for (ResourceInfo ri = rm().getResourceInfo(serverId, folderId); ri != null; ) {
        if (ri.getResourceMIMETypeRef().getMinorType().equals("x-nlk-knowledgemodel")) {
          modelId = ri.getResourceId();
          break;
        }
        ri = (ri.getCachedProjectId() == null) ? null : rm().getResourceInfo(serverId, ri.getCachedProjectId());
      }
    }
    catch (ResioXcp e) {
      e.printStackTrace();
    }
    return getFolderPathStr(getFolderPath(serverId, projectId, modelId, true), endWithSeparator);
  }

  private ModuleEvt ask(ModuleEvt request, ModuleEvt replyPrototype) throws ResioXcp {
    EventSynchronizer synchronizer = new EventSynchronizer(_core, _module);
    synchronizer.addEventToPost(request);
    synchronizer.addExpectedReplyEvent(replyPrototype);
    synchronizer.setNrExpectedReplies(1);
    synchronizer.setTimeout(-1);
    try {
      synchronizer.go(0L, 17);
    }
    catch (Exception e) {
      throw (e instanceof ResioXcp) ? (ResioXcp) e : new ResioXcp(ResioXcp.GENERIC_EXCEPTION, e);
    }
    return synchronizer.getReplyEvent();
  }

  private static ResourceManagerMod rm() {
    return ResourceManagerMod.getResourceManager();
  }

  private final Core _core;
  private final Module _module;
}
