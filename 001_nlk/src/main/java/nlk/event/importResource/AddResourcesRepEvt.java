package nlk.event.importResource;

import core.base.Module;
import core.event.ModuleEvt;

import java.util.Vector;

/**
 * The answer to AddResourcesEvt: the ResourceIdentity objects added, the ResioXcps of those that
 * failed, or _UseAsBackground when the user chose to use the resource as a background.
 */
public class AddResourcesRepEvt extends ModuleEvt {

  public AddResourcesRepEvt(Module src) {
    super(src);
  }

  public Vector _resourceIdentities, _exceptions;
  public boolean _UseAsBackground;
}
