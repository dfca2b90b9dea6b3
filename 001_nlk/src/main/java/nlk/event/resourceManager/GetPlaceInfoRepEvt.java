package nlk.event.resourceManager;

import core.event.ModuleEvt;

import nlk.base.PlaceInfo;
import nlk.exception.resio.ResioXcp;

/** The answer to GetPlaceInfoEvt: _placeInfo, or the _exception. */
public class GetPlaceInfoRepEvt extends ModuleEvt {

  public GetPlaceInfoRepEvt() {
    super(null);
  }

  public PlaceInfo _placeInfo;
  public ResioXcp _exception;
}
