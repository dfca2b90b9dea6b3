package core.util;

import core.base.CoreDialog;

import java.awt.Component;
import java.util.concurrent.Callable;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Modal prompts that may be called from any thread; they run on the event thread and the caller
 * waits for the answer. The message types are JOptionPane's (0 error, 1 information, 2 warning).
 * A prompt with options returns the index of the chosen option, or -1 when it was closed; an
 * initial option that is not among the options preselects none.
 */
public class CoreOptionPane extends JOptionPane {

  public CoreOptionPane(String title, String msg, String[] options, String initial) {
    this(title, msg, null, options, initial);
  }

  public CoreOptionPane(String title, String msg, CoreDialog parent, String[] options, String initial) {
    _title = title;
    _msg = msg;
    _parent = parent;
    _options = options;
    _initial = initial;
  }

  /** Shows this prompt and returns the index of the chosen option, or -1. */
  public int showMessage() {
    return showMessage(_parent, _title, _msg, _options, _initial, QUESTION_MESSAGE);
  }

  public static void showMessage(String title, String msg, int messageType) {
    showMessage(null, title, msg, messageType);
  }

  public static void showMessage(final Component parent, final String title, final String msg,
                                 final int messageType) {
    onEventThread(new Callable() {
      public Object call() {
        showMessageDialog(parent, msg, title, messageType);
        return null;
      }
    });
  }

  public static int showMessage(Component parent, String title, String msg, String[] options, String initial) {
    return showMessage(parent, title, msg, options, initial, QUESTION_MESSAGE);
  }

  public static int showMessage(Component parent, String title, String msg, String[] options, String initial,
                                int messageType) {
    return showMessage(parent, title, msg, options, initial, messageType, null);
  }

  /** As above, with extra (e.g. a check box) shown under the message. */
  public static int showMessage(final Component parent, final String title, final String msg,
                                final String[] options, final String initial, final int messageType,
                                final JComponent extra) {
    Object answer = onEventThread(new Callable() {
      public Object call() {
        Object message = (extra == null) ? (Object) msg : new Object[] {msg, extra};
        return Integer.valueOf(showOptionDialog(parent, message, title, DEFAULT_OPTION, messageType, null,
                                                options, initial));
      }
    });
    return (answer == null) ? -1 : ((Integer) answer).intValue();
  }

  private static Object onEventThread(final Callable prompt) {
    if (SwingUtilities.isEventDispatchThread()) {
      try {
        return prompt.call();
      }
      catch (Exception e) {
        throw new RuntimeException(e);
      }
    }
    final Object[] answer = new Object[1];
    try {
      SwingUtilities.invokeAndWait(new Runnable() {
        public void run() {
          try {
            answer[0] = prompt.call();
          }
          catch (Exception e) {
            throw new RuntimeException(e);
          }
        }
      });
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    return answer[0];
  }

  private String _title, _msg, _initial;
  private CoreDialog _parent;
  private String[] _options;
}
