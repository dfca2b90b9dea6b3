package nlk.event.synCollab;

import core.base.Module;
import core.event.ModuleEvt;

import nlk.base.ObjectId;

/** Posted when another member became the master of the session on a map. */
public class CollaborationSessionMasterChangedEvt extends ModuleEvt
{
    private static final long serialVersionUID = 276767734228098767L;

    public CollaborationSessionMasterChangedEvt(Module src, ObjectId newMasterClientId, ObjectId cmapResId)
    {
        super(src);
        _newMasterClientId = newMasterClientId;
        _cmapResId = cmapResId;
    }

    public final ObjectId _newMasterClientId;
    public final ObjectId _cmapResId;
}
