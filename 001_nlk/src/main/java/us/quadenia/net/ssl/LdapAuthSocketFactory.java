package us.quadenia.net.ssl;

import java.io.IOException;
import java.security.GeneralSecurityException;

import javax.net.SocketFactory;

/**
 * The socket factory that the JDK's LDAP provider uses for LDAP over SSL: it names this class in
 * 'java.naming.ldap.factory.socket' and asks its static getDefault() for an instance. That is the
 * factory made last, so LDAP connections present the same client certificate.
 */
public class LdapAuthSocketFactory extends AuthenticatedSocketFactory {

    private static LdapAuthSocketFactory _default;

    public LdapAuthSocketFactory(String privateCert, String privateCertPassword, String caCert) throws IOException, GeneralSecurityException {
        super(privateCert, privateCertPassword, caCert);
        _default = this;
    }

    public static SocketFactory getDefault() {
        return _default;
    }
}
