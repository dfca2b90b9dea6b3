package nlk.exception.resourceViewer;

import edu.uwf.exception.GenericXcp;

/** No viewer is registered that can show resources of a MIME type. */
public class NoResourceViewerXcp extends GenericXcp {

  private static final long serialVersionUID = -2309711864024190243L;

  public NoResourceViewerXcp(String mimeType) {
    super(mimeType);
  }
}
