package core.base;

/** How a menu looks: its label, its position among its siblings (ascending) and its mnemonic key code. */
public class MenuParams extends MenuItemParams {

  public MenuParams(String label, int position, int mnemonic) {
    super(label, position, mnemonic);
  }
}
