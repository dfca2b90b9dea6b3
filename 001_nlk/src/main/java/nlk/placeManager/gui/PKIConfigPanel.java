package nlk.placeManager.gui;

import java.awt.Component;
import java.awt.Container;
import java.security.cert.CertPathValidatorException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;

/**
 * Helpers of the places dialogs for connections that use certificates.
 */
public class PKIConfigPanel {

  /** A short reason why a certificate was refused. */
  public static String getReasonForCertException(CertificateException e) {
    for (Throwable t = e; t != null; t = t.getCause()) {
      if (t instanceof CertificateExpiredException)
        return "the certificate has expired";
      if (t instanceof CertificateNotYetValidException)
        return "the certificate is not yet valid";
      if (t instanceof CertPathValidatorException)
        return "the certificate path is not valid (" + ((CertPathValidatorException) t).getReason() + ")";
    }
    return e.getMessage() == null ? e.toString() : e.getMessage();
  }

  /** Enables or disables a container and every component inside it. */
  public static void setChildrenEnabled(Container container, boolean enabled) {
    for (Component c : container.getComponents()) {
      c.setEnabled(enabled);
      if (c instanceof Container)
        setChildrenEnabled((Container) c, enabled);
    }
  }
}
