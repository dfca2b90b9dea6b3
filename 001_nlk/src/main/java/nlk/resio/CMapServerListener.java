package nlk.resio;

import java.util.Hashtable;

import nlk.base.ObjectId;

/**
 * Receives server-side change notices for projects, resources, clients and reindexing. Most calls
 * carry a Hashtable of extra attributes. Implementations must supply both resourceDeleted
 * overloads, one with an includeChildren flag and one without.
 */
public interface CMapServerListener {
  
  /**
   * Fired when a project's ACL is modified.
   * @param projectId the id of the project whose ACL is modified
   * @param aclId the modified ACL
   */
  public void projectAclModified(ObjectId projectId, ObjectId aclId);
  /**
   * Fired when a resource is read.
   * @param projectId the id of the project containing the resource
   * @param folderId the id of the parent folder of the read resource
   * @param resourceId the id of the resource being read
   * @param attributes additional event attributes
   */
  void resourceRead(ObjectId projectId, ObjectId folderId, 
                    ObjectId resourceId, Hashtable attributes);
  
  /**
   * Fired when a resource is added to a folder.
   * @param projectId the id of the project containing the resource
   * @param folderId the id of the parent folder of the added resource
   * @param resourceId the id of the resource being added
   * @param attributes additional event attributes
   */
    void resourceAdded(ObjectId projectId, ObjectId folderId,
                       ObjectId resourceId, Hashtable attributes);
    
  /**
   * Fired when a resource is moved to a different folder.
   * @param projectId the id of the project containing the resource
   * @param resourceId the id of the moved resource
   * @param fromFolderId the id of the previous parent folder
   * @param toFolderId the id of the new parent folder
   * @param attributes additional event attributes
   */
    void resourceMoved(ObjectId projectId, ObjectId resourceId, 
                       ObjectId fromFolderId, ObjectId toFolderId, 
                       Hashtable attributes);
                       
  /**
   * Fired when a resource is deleted from a folder.
   * @param projectId the id of the project containing the resource
   * @param folderId the id of the parent folder of the deleted
   * resource
   * @param resourceId the id of the deleted resource
   * @param attributes additional event attributes
   */
    void resourceDeleted(ObjectId projectId, ObjectId folderId, 
                         ObjectId resourceId, Hashtable attributes);
                         
  /**
   * Fired when a resource is deleted, optionally along with its children.
   * @param projectId the id of the project containing the resource
   * @param folderId the id of the parent folder of the deleted
   * resource
   * @param resourceId the id of the deleted resource
   * @param includeChildren whether the resource's children are included
   * @param attributes additional event attributes
   */
    void resourceDeleted(ObjectId projectId, ObjectId folderId, 
                         ObjectId resourceId, boolean includeChildren, 
                         Hashtable attributes);
  /**
   * Fired when a resource is modified.
   * @param projectId the id of the project containing the resource
   * @param folderId the id of the parent folder of the modified
   * resource
   * @param resourceId the id of the modified resource
   * @param attributes additional event attributes
   */
    void resourceModified(ObjectId projectId, ObjectId folderId,
                          ObjectId resourceId, Hashtable attributes);
  /**
   * Fired when a resource is replaced.
   * @param projectId the id of the project containing the resource
   * @param folderId the id of the parent folder of the replaced
   * resource
   * @param resourceId the id of the replaced resource
   * @param attributes additional event attributes
   */
    void resourceReplaced(ObjectId projectId, ObjectId folderId,
                          ObjectId resourceId, Hashtable attributes);
  /**
   * Fired when a resource's info changes.
   * @param projectId the id of the project containing the resource
   * @param folderId the id of the parent folder of the changed
   * resource
   * @param resourceId the id of the changed resource
   * @param attributes additional event attributes
   */
    void resourceInfoChanged(ObjectId projectId, ObjectId folderId,
                             ObjectId resourceId, Hashtable attributes);
  /**
   * Fired when a client's collaboration mode is switched on/off.
   * @param bOn true if the client switched on collaboration mode,
   * false if it switched the mode off.
   * @param clientId The client's id
   * @param attributes additional event attributes
   */
  void clientCollaborationChanged(boolean bOn, ObjectId clientId,
                                  Hashtable attributes);
                                  
  /**
   * Fired when a client sends a collaboration chat.
   * @param clientId The client's id
   * @param attributes additional event attributes
   */
  void clientCollaborationChatSent(ObjectId clientId, Hashtable attributes);
  
  /**
   * Fired when a reindexing operation completes.
   * @param table an up-to-date resource table
   */
  public void reindexingComplete(ResourceTable table);
  
  /**
   * Fired when the server's root directory changes.
   */
  public void rootDirectoryChanged();
}
