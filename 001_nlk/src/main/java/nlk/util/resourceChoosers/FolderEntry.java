package nlk.util.resourceChoosers;

/**
 * Something offered for adding to a folder: a file or folder of the computer (FileSystemEntry),
 * a folder or resource of a place (ViewEntry), or a link to a resource (LinkEntry).
 */
public abstract class FolderEntry {
}
