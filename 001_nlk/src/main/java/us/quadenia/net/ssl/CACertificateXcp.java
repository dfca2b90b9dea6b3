package us.quadenia.net.ssl;

import java.security.cert.CertificateException;

/**
 * Thrown when a certificate of the CA file cannot be trusted, for example because it has expired.
 * The reason is the cause.
 */
public class CACertificateXcp extends CertificateException {
}
