package us.quadenia.net.ssl;

import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;

/**
 * Consulted when the built-in host name check of a StartTLS session fails. The server's
 * certificate is already trusted through the CA file, so the host is accepted when it equals the
 * common name (CN) of that certificate, ignoring case, also for an address.
 */
public class CustomHostnameVerifier implements HostnameVerifier {

    public boolean verify(String host, SSLSession session) {
        try {
            Certificate[] chain = session.getPeerCertificates();
            if (chain.length == 0 || !(chain[0] instanceof X509Certificate)) return false;
            String dn = ((X509Certificate) chain[0]).getSubjectX500Principal().getName();
            for (Rdn rdn : new LdapName(dn).getRdns()) {
                if (rdn.getType().equalsIgnoreCase("CN") && host.equalsIgnoreCase(rdn.getValue().toString())) return true;
            }
        } catch (SSLPeerUnverifiedException | InvalidNameException e) {
            e.printStackTrace();
        }
        return false;
    }
}
