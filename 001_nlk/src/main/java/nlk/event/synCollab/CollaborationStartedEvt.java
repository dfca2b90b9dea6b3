package nlk.event.synCollab;

import core.base.Module;
import core.event.ModuleEvt;

import nlk.base.ObjectId;

/** Posted when a collaboration session on a map starts in this client, with the client it started with. */
public class CollaborationStartedEvt extends ModuleEvt
{
    private static final long serialVersionUID = 2766316842733387462L;

    public CollaborationStartedEvt(Module src, ObjectId cmapResId, ObjectId initialClientId)
    {
        super(src);
        _cmapResId = cmapResId;
        _initialClientId = initialClientId;
    }

    public final ObjectId _cmapResId;
    public final ObjectId _initialClientId;
}
