package core.util;

import java.awt.Rectangle;

/** One screen: its bounds less the task bars, and 0 when it is the only display, 1 when there are several. */
public class ScreenInfo {

  public Rectangle rUsableBnds;
  public int iDSType;
}
