package nlk.util;

import java.awt.Font;

/**
 * Shared helpers of the client's windows.
 */
public class GeneralUtils {

  /** The small font of notes under dialog fields. */
  public static final Font FONT_TAHOMA_9 = new Font("Tahoma", Font.PLAIN, 9);
}
