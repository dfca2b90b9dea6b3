package nlk.exception.dt;

import edu.uwf.exception.GenericXcp;

/**
 * A failure of the discussion thread store. Codes: 2 the thread's file is
 * missing, 3 the thread already exists, 6 a store or I/O failure, 11 no such
 * message, 12 no such folder or path.
 */
public class DTXcp extends GenericXcp {
  private static final long serialVersionUID = 1L;

  public DTXcp(int code) {
    this(code, null);
  }

  public DTXcp(int code, String errorMsg) {
    super(code, errorMsg);
  }
}
