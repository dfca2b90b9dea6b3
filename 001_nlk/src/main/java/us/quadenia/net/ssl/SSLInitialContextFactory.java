/*
 * Wraps a named LDAP context factory so that connections are secured in one of two ways, chosen by
 * the mode fixed at construction. In ssl mode the provider is asked for SSL sockets from
 * LdapAuthSocketFactory, and in tls mode StartTLS is negotiated after connecting.
 * AuthenticatedSocketFactory creates this object, registers the directory URL through
 * addProviderURL and serves it through the JVM-wide builder. As a result, every InitialContext
 * created afterwards passes through getInitialContext.
 */
package us.quadenia.net.ssl;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.NoInitialContextException;
import javax.naming.ldap.LdapContext;
import javax.naming.ldap.StartTlsRequest;
import javax.naming.ldap.StartTlsResponse;
import javax.naming.spi.InitialContextFactory;

/**
 * A wrapper to the existing ldap InitialContextFactory implementation which
 * provides the means for setting the SocketFactory for the SSL connection,
 * or negotiates StartTLS in TLS mode.
 *
 * The provider URL is read from 'java.naming.provider.url' and compared
 * by prefix against the registered provider URLs (e.g. 'ldap://ldap.example:636').
 */
public class SSLInitialContextFactory implements InitialContextFactory {

    public SSLInitialContextFactory(String privateCert, String privateCertPassword, String caCert, String mode) throws IOException, GeneralSecurityException {
        _urls = new Vector();
        _mode = mode;
        // The StartTLS socket factory is built from the same key store, password and CA file, so a
        // bad file also fails construction here.
        _ldapSocketFactory = new LdapAuthSocketFactory(privateCert, privateCertPassword, caCert);
    }

    public Context getInitialContext(Hashtable environment) throws NamingException {
        boolean isSSL = false;
        if (environment != null) {
            if (_debug) {
                System.out.println("InitialContext Environment:");
                Enumeration keys = environment.keys();
                while (keys.hasMoreElements()) {
                    Object key = keys.nextElement();
                    System.out.println(new StringBuffer().append(key.toString()).append(":").append(environment.get(key).toString()).toString());
                }
            }
            String providerURL = (String) environment.get(Context.PROVIDER_URL);
            if (providerURL != null) {
                isSSL = matches(providerURL);
                // Only ssl mode edits the environment, and only for URLs that match a registered
                // prefix; the caller's table is changed in place.
                if (isSSL && _mode.equals(PKIParams.LDAP_SSL_MODE)) {
                    if (_debug) System.out.println(new StringBuffer().append("Creating SSL context for: ").append(providerURL).toString());
                    environment.put(Context.SECURITY_PROTOCOL, "ssl");
                    // The LDAP provider loads this socket factory by class name, so the string
                    // must name the real class.
                    environment.put("java.naming.ldap.factory.socket", "us.quadenia.net.ssl.LdapAuthSocketFactory");
                }
            }
        } else if (_debug) {
            System.out.println("Environment is null.");
        }

        return getContext(environment);
    }

    public void addProviderURL(String url) {
        if (!_urls.contains(url)) _urls.addElement(url);
    }

    public void removeProviderURL(String url) {
        _urls.remove(url);
    }

    public void removeAll() {
        _urls.clear();
    }

    private Context getContext(Hashtable environment) throws NamingException {
        String clsname = environment != null ? (String) environment.get(Context.INITIAL_CONTEXT_FACTORY) : null;
        if (clsname == null) {
            throw new NoInitialContextException(
                "Need to specify class name in environment or system "+
                "property, or as an applet parameter, or in an application "+
                "resource file:  " + Context.INITIAL_CONTEXT_FACTORY);
        }
        try {
            // The wrapped factory is created straight from its class name instead of through
            // NamingManager, which would route back here through the installed builder.
            LdapContext initctx = (LdapContext)((InitialContextFactory)
                        Class.forName(clsname).newInstance()).getInitialContext(
                            environment);
            // In tls mode, StartTLS is negotiated on every context returned, whether or not its
            // URL matched a registered prefix.
            if (_mode.equals(PKIParams.LDAP_TLS_MODE)) {
                try {
                    StartTlsResponse response = (StartTlsResponse) initctx.extendedOperation(new StartTlsRequest());
                    response.setHostnameVerifier(new CustomHostnameVerifier());
                    response.negotiate(_ldapSocketFactory);
                } catch (Exception tlsError) {
                    // A failed negotiation closes the opened connection before rethrowing; the
                    // outer catch then reports it as a NoInitialContextException with the TLS
                    // error as root cause.
                    try {
                        initctx.close();
                    } catch (NamingException ignore) {
                    }
                    throw tlsError;
                }
            }
            return initctx;
        } catch (Exception e) {
            NoInitialContextException ne =
                new NoInitialContextException(
                    "Cannot instantiate class: " + clsname);
            ne.setRootCause(e);
            throw ne;
        }
    }

    private boolean matches(String url) {
        Enumeration urlenum = _urls.elements();
        String currentURL;
        while (urlenum.hasMoreElements()) {
            currentURL = (String) urlenum.nextElement();
            if (url.startsWith(currentURL)) return true;
        }
        return false;
    }

    private boolean _debug = false;

    /**
     * Registered URL prefixes; addProviderURL skips duplicates, and removeAll empties the list
     * before AuthenticatedSocketFactory adds the current one.
     */
    private Vector _urls;
    private String _mode;
    private LdapAuthSocketFactory _ldapSocketFactory;


}
