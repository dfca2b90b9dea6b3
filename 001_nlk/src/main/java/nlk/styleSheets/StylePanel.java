package nlk.styleSheets;

import core.util.I18N;

import java.awt.Component;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * A page of the style palette. Its controls report to commitStyleChange through _actionListener
 * (and _itemListener for combo boxes), except while bIgnoreChanges is set, that is while
 * setAttributes shows the values of the selection in them.
 */
public abstract class StylePanel extends JPanel {

  public StylePanel(StyleSheetMod mod) {
    _styleMod = mod;
    _i18n = mod._i18n;
  }

  public abstract void commitStyleChange(Object source, int mode);

  protected Component createExpandingVerticalSpace() {
    return Box.createVerticalGlue();
  }

  protected Component createExpandingHorizontalSpace() {
    return Box.createHorizontalGlue();
  }

  protected Component createStaticHorizontalSpace(int width) {
    return Box.createHorizontalStrut(width);
  }

  /** Gives the button its tool tip and a small margin, and makes it report to commitStyleChange. */
  protected void fixUpButton(AbstractButton b, String toolTip) {
    b.setToolTipText(toolTip);
    b.setMargin(new Insets(1, 1, 1, 1));
    b.setFocusable(false);
    b.addActionListener(_actionListener);
  }

  /** Shows the button pressed in while it is selected. */
  protected void updateToggleBtn(AbstractButton b) {
    b.setBorder(b.isSelected() ? BorderFactory.createLoweredBevelBorder() : UIManager.getBorder("Button.border"));
  }

  protected void setCompDisabled(JComponent c) {
    c.setEnabled(false);
    c.repaint();
  }

  /** The panel's own enabled state, which subclasses' setEnabled leaves to their controls. */
  protected void superSetEnabled(boolean b) {
    super.setEnabled(b);
  }

  protected StyleSheetMod _styleMod;
  protected I18N _i18n;
  protected Font _dlgFont = new Font("SansSerif", Font.PLAIN, 10);
  protected boolean bIgnoreChanges;
  protected ActionListener _actionListener = new ActionListener() {
    public void actionPerformed(ActionEvent e) {
      if (!bIgnoreChanges)
        commitStyleChange(e.getSource(), 0);
    }
  };
  protected ItemListener _itemListener = new ItemListener() {
    public void itemStateChanged(ItemEvent e) {
      if (!bIgnoreChanges && e.getStateChange() == ItemEvent.SELECTED)
        commitStyleChange(e.getSource(), 0);
    }
  };
}
