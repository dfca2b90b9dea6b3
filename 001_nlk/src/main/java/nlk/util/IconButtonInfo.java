package nlk.util;

import javax.swing.ImageIcon;

/**
 * One choice of an IconPickerButton: its icon, the value it stands for, and an optional text and
 * tool tip.
 */
public class IconButtonInfo {
  public ImageIcon buttonIcon;
  public Object value;
  public String text;
  public String toolTip;
}
