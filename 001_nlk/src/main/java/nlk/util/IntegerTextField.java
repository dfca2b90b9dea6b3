package nlk.util;

import core.util.I18N;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * A text field that takes digits only, for numbers such as port numbers.
 */
public class IntegerTextField extends JTextField {

  /** A field showing value (left empty when it is 0) with the given number of columns. */
  public IntegerTextField(I18N i18n, int value, int columns) {
    super(columns);
    setDocument(new PlainDocument() {
      public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
        if (str != null && str.matches("\\d*"))
          super.insertString(offs, str, a);
      }
    });
    if (value != 0)
      setValue(value);
  }

  /** The number typed, 0 when the field is empty or too long. */
  public int getValue() {
    try {
      return Integer.parseInt(getText());
    } catch (NumberFormatException e) {
      return 0;
    }
  }

  public void setValue(int value) {
    setText(String.valueOf(value));
  }
}
