package nlk.event.folderBrowser;

import core.base.Module;
import core.event.ModuleEvt;
import core.util.ProgressReporter;

import java.util.Hashtable;

import nlk.base.ObjectId;

public class FixAndCopyResourcesEvt extends ModuleEvt
{
    /**
     * Every field stays null with this constructor, so handlers cannot assume the tables or the
     * reporter are present.
     */
    public FixAndCopyResourcesEvt() {super(null);}
    public FixAndCopyResourcesEvt(Module src, 
                                  Hashtable cmapsToCopy, 
                                  Hashtable shortcutsToCopy, 
                                  Hashtable foldersToFix, 
                                  Hashtable idMap, 
                                  ObjectId dstServerId, 
                                  ObjectId dstFolderId,
                                  ProgressReporter pr) 
    { 
        super(src); 
        
        // The tables are stored by reference, not copied, so changes made by the sender or by a
        // handler after construction are seen by both.
        _cmapsToCopy=cmapsToCopy;
        _shortcutsToCopy=shortcutsToCopy;
        _foldersToFix=foldersToFix;
        _idMap=idMap;
        _dstServerId=dstServerId;
        _dstFolderId=dstFolderId;
        _pr = pr;
    }
    
    /**
     * Resources that need to be fixed and copied to the 
     * folder with id _dstServerId/_dstFolderId
     */
    public Hashtable _cmapsToCopy, _shortcutsToCopy;
    
    /**
     * Folders whose names have to be fixed.
     */
    public Hashtable _foldersToFix;
    
    /**
     * Maps original folder ids to the folder ids to use at the destination.
     */
    public Hashtable _idMap;
    
    /** The destination for the copy/fix operation */
    public ObjectId _dstServerId,_dstFolderId;
    
    public ProgressReporter _pr;    
}
