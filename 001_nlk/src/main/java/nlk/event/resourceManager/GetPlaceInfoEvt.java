package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;

import nlk.cmapSrvLoc.ServerInfo;

/** Asks the resource manager for the PlaceInfo of the place a ServerInfo describes. */
public class GetPlaceInfoEvt extends ModuleEvt {

  public GetPlaceInfoEvt() {
    super(null);
  }

  /** The user, password and place are not needed by the places here. */
  public GetPlaceInfoEvt(Module src, ServerInfo serverInfo, String userId, String password, Object place) {
    super(src);
    _serverInfo = serverInfo;
  }

  public ServerInfo _serverInfo;
}
