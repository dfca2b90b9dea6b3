package nlk.exception.resourceViewer;

import edu.uwf.exception.GenericXcp;

/** The program that was to show a resource outside this one could not be run. */
public class ExternalViewerFailedXcp extends GenericXcp {

  private static final long serialVersionUID = 6427305192280467180L;

  public ExternalViewerFailedXcp(String msg) {
    super(msg);
  }

  public ExternalViewerFailedXcp(Throwable cause) {
    super(cause);
  }
}
