package nlk.event.folderBrowser;

import core.event.ModuleEvt;

import java.util.Vector;

/** The answer to FixAndCopyResourcesEvt: the ResourceInfos of the copies made, or null. */
public class FixAndCopyResourcesRepEvt extends ModuleEvt {

  public FixAndCopyResourcesRepEvt() {
    super(null);
  }

  public Vector _destRIs;
}
