package core.base;

/** How a menu item looks: its label, its position among its siblings (ascending) and its mnemonic key code. */
public class MenuItemParams {

  public MenuItemParams(String label, int position) {
    this(label, position, 0);
  }

  public MenuItemParams(String label, int position, int mnemonic) {
    _label = label;
    _position = position;
    _mnemonic = mnemonic;
  }

  final String _label;
  final int _position;
  final int _mnemonic;
}
