package core.util;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The texts of one bundle: I18N("a.b.encodings.X") reads a/b/encodings/X.properties from the class
 * path. A missing bundle or key is printed and the key itself is used as the text.
 */
public class I18N {

  public I18N(String bundleName) {
    try {
      _bundle = ResourceBundle.getBundle(bundleName);
    }
    catch (MissingResourceException e) {
      System.err.println("I18N: no bundle " + bundleName);
    }
    _bundleName = bundleName;
  }

  public String getString(String key) {
    try {
      return _bundle.getString(key);
    }
    catch (RuntimeException e) {
      System.err.println("I18N: no key " + key + " in " + _bundleName);
      return key;
    }
  }

  /** The text with {0}, {1}, ... replaced by args (MessageFormat: a quote is written as two). */
  public String getString(String key, Object[] args) {
    return MessageFormat.format(getString(key), args);
  }

  private ResourceBundle _bundle;
  private final String _bundleName;
}
