package nlk.event.resourceManager;

import core.event.ModuleEvt;

import nlk.base.ResourceReader;
import nlk.exception.resio.ResioXcp;

/** The answer to GetResourceReaderEvt: _resourceReader, or the _exception. */
public class GetResourceReaderRepEvt extends ModuleEvt {

  public GetResourceReaderRepEvt() {
    super(null);
  }

  public ResourceReader _resourceReader;
  public ResioXcp _exception;
}
