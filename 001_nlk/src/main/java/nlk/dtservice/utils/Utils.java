package nlk.dtservice.utils;

import nlk.base.MIMEType;

/**
 * Constants of the discussion thread service.
 */
public class Utils {
  /** The MIME type of a discussion thread resource. */
  public static final MIMEType DT_MIMETYPE = new MIMEType("x-nlk-dt", "x-discussion-thread");

  /** Whether the service logs what it does. */
  public static final boolean DEBUG = false;
}
