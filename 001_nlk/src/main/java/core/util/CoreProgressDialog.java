package core.util;

import core.base.CoreDialog;
import core.base.CoreWnd;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;

/**
 * Shows that a task is running: a message, a lower message the task updates, a running bar and,
 * when cancellable, a Cancel button after which checkAbort is true. showDialog returns at once,
 * also for a modal dialog; the dialog appears after the delay unless it was disposed first, and
 * waits while delayed dialogs are disabled (around other prompts).
 */
public class CoreProgressDialog extends CoreDialog implements ProgressReporter {

  public CoreProgressDialog(String title, String message, String lowerMessage, int style, CoreWnd parent,
                            boolean cancellable) {
    super(parent, title, false);
    _lowerLabel = new JLabel((lowerMessage == null || lowerMessage.length() == 0) ? " " : lowerMessage);
    JProgressBar bar = new JProgressBar();
    bar.setIndeterminate(true);
    JPanel center = new JPanel(new BorderLayout(5, 5));
    center.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    center.add(new JLabel(message), BorderLayout.NORTH);
    center.add(bar, BorderLayout.CENTER);
    center.add(_lowerLabel, BorderLayout.SOUTH);
    getContentPane().add(center, BorderLayout.CENTER);
    if (cancellable) {
      JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
      _cancelButton = new JButton(UIManager.getString("OptionPane.cancelButtonText"));
      addCancelActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          _aborted = true;
        }
      });
      buttons.add(_cancelButton);
      getContentPane().add(buttons, BorderLayout.SOUTH);
    }
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    JComponent content = (JComponent) getContentPane();
    content.setPreferredSize(new Dimension(Math.max(content.getPreferredSize().width, 350),
                                           content.getPreferredSize().height));
    pack();
  }

  public void showDialog(int delaySeconds, boolean modal) {
    setModal(modal);
    _timer = new Timer(delaySeconds * 1000, new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if (_disposed)
          return;
        if (!_delayedDialogsEnabled) {
          _timer.setInitialDelay(200);
          _timer.restart();
          return;
        }
        centerOnCoreWnd();
        setVisible(true);
      }
    });
    _timer.setRepeats(false);
    _timer.start();
  }

  /** As showDialog(delaySeconds, modal); the last argument is not used. */
  public void showDialog(int delaySeconds, boolean modal, int unused) {
    showDialog(delaySeconds, modal);
  }

  public void updateLowerMessage(final String msg) {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        _lowerLabel.setText(msg);
      }
    });
  }

  public void addCancelActionListener(ActionListener listener) {
    if (_cancelButton != null)
      _cancelButton.addActionListener(listener);
  }

  public boolean checkAbort() {
    return _aborted;
  }

  /** Closes the dialog, or keeps it from appearing; may be called from any thread. */
  public void dispose() {
    _disposed = true;
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        if (_timer != null)
          _timer.stop();
        CoreProgressDialog.super.dispose();
      }
    });
  }

  public static void setEnableDelayedDialogs(boolean enable) {
    _delayedDialogsEnabled = enable;
  }

  private final JLabel _lowerLabel;
  private JButton _cancelButton;
  private Timer _timer;
  private volatile boolean _aborted, _disposed;
  private static volatile boolean _delayedDialogsEnabled = true;
}
