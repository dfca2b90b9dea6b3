/*
 * Builds an SSL socket factory and forwards every socket and cipher-suite call to it. The factory
 * presents the client key from a PKCS#12 file and trusts the CA certificates read from a
 * certificate file. All setup runs once, in the constructor: key managers come from the key store,
 * trust managers come from the CA file (optionally with an LDAP certificate store and revocation
 * checking), and then the client's own chain is checked against them. When an LDAP host is given,
 * a shared static SSLInitialContextFactory is rebuilt, and the first time it is also installed as
 * the JVM-wide JNDI factory builder.
 */
package us.quadenia.net.ssl;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.net.InetAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.LDAPCertStoreParameters;
import java.security.cert.PKIXBuilderParameters;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;
import javax.naming.spi.InitialContextFactoryBuilder;
import javax.naming.spi.NamingManager;
import javax.net.SocketFactory;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.ManagerFactoryParameters;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * A Socket factory that uses X509 authentication.
 * <P>
 * The private key and certificate are read from a PKCS#12 key store, the trusted
 * CA certificates from an X509 certificate file. Optionally an LDAP directory is
 * used as a certificate store with revocation checking enabled.
 */
public class AuthenticatedSocketFactory extends SSLSocketFactory {
    // - X 5 0 9   A U T H E N T I C A T I O N   S T U F F -

    private SSLSocketFactory _factory;

    /**
     * No LDAP store is used here, so trust rests on the CA file alone; any setup failure
     * propagates and no factory is kept.
     */
    public AuthenticatedSocketFactory(String privateCert, String privateCertPassword, String caCert) throws IOException, GeneralSecurityException {
        _factory = getSSLContext(privateCert, privateCertPassword, caCert).getSocketFactory();
    }

    /**
     * A null _ldapHost in the parameters selects the plain CA-file trust path in getTrustManagers.
     */
    public AuthenticatedSocketFactory(PKIParams params) throws IOException, GeneralSecurityException {
        this(params._privateCert, params._privateCertPassword, params._caCert,
             params._ldapHost, params._ldapPort, params._ldapMode);
    }

    public AuthenticatedSocketFactory(String privateCert, String privateCertPassword, String caCert, String ldapHost, int ldapPort, String ldapMode) throws IOException, GeneralSecurityException {
        _factory = getSSLContext(privateCert, privateCertPassword, caCert, ldapHost, ldapPort, ldapMode).getSocketFactory();
    }

    /**
     * Returns a default instance of a SSLSocketFactory.
     * @return null
     */
    public static SocketFactory getDefault() {
        return null;
    }

    /**
     * Creates a socket used by this Authentication System.
     * @return java.net.Socket
     */
    public Socket createSocket() throws IOException {
        return _factory.createSocket();
    }

    /**
     * Layers a socket over an existing socket.
     * @return java.net.Socket
     */
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        return _factory.createSocket(socket, host, port, autoClose);
    }

    public Socket createSocket(InetAddress address, int port) throws IOException {
        return _factory.createSocket(address, port);
    }

    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return _factory.createSocket(address, port, localAddress, localPort);
    }

    public Socket createSocket(String host, int port) throws IOException {
        return _factory.createSocket(host, port);
    }

    public Socket createSocket(String host, int port, InetAddress localAddress, int localPort) throws IOException {
        return _factory.createSocket(host, port, localAddress, localPort);
    }

    public String [] getDefaultCipherSuites() {
        return _factory.getDefaultCipherSuites();
    }

    public String [] getSupportedCipherSuites() {
        return _factory.getSupportedCipherSuites();
    }

    protected static SSLContext getSSLContext(String privateCert, String privateCertPassword, String caCert) throws IOException, GeneralSecurityException {
        // A null ldapHost makes getTrustManagers skip the LDAP branch entirely, so the port value
        // 0 is never used.
        return getSSLContext(privateCert, privateCertPassword, caCert, null/*ldapHost*/, 0/*ldapPort*/, null/*ldapMode*/);
    }

    protected static SSLContext getSSLContext(String privateCert, String privateCertPassword, String caCert, String ldapHost, int ldapPort, String ldapMode) throws IOException, GeneralSecurityException {
        SSLContext result = SSLContext.getInstance("SSL");
        // The privateCert file is read twice: here for the key managers, and again inside
        // getTrustManagers to validate its chain. The store password passed there is null, so the
        // CA store is unprotected, and the null SecureRandom lets the platform choose its default.
        result.init(getKeyManagers(new File(privateCert), privateCertPassword),
                    getTrustManagers(privateCert, privateCertPassword, caCert, null, ldapHost, ldapPort, ldapMode),
                    null);
        return result;
    }

    protected static KeyManager[] getKeyManagers(File keyStore, String password) throws IOException, GeneralSecurityException {
        KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        FileInputStream stream = new FileInputStream(keyStore);
        KeyStore clientCert = KeyStore.getInstance("PKCS12");
        char[] passwd = null;
        // One password unlocks both the PKCS#12 file and the keys in it; a null password is passed
        // on as null, not as an empty array.
        if (password != null) {
            passwd = password.toCharArray();
        }
        try {
            clientCert.load(stream, passwd);
        } finally {
            stream.close();
        }
        keyManagerFactory.init(clientCert, passwd);
        return keyManagerFactory.getKeyManagers();
    }

    public static TrustManager[] getTrustManagers(String privateCert, String privateCertPassword, String caCert, String password, String ldapHost, int ldapPort, String ldapMode) throws IOException, GeneralSecurityException {

        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());

        FileInputStream stream = new FileInputStream(caCert);
        CertificateFactory cf =  CertificateFactory.getInstance("X509");
        Collection c;
        try {
            // Every certificate in the CA file is read, so one file can supply a whole chain of
            // trusted certificates.
            c = cf.generateCertificates(stream);
        } finally {
            stream.close();
        }


        KeyStore clientCert = KeyStore.getInstance(KeyStore.getDefaultType());

        char[] passwd = null;
        if (password != null) {
            passwd = password.toCharArray();
        }
        // Loading from a null stream creates an empty in-memory store that will hold the CA
        // certificates as trusted entries.
        clientCert.load(null, passwd);


        Iterator i = c.iterator();
        X509Certificate trustedCert = null;
        String entry = "root";
        int level = 0;

        try {
            while (i.hasNext()) {
                trustedCert = (X509Certificate) i.next();
                // if exception, invalid certificate
                trustedCert.checkValidity();
                clientCert.setCertificateEntry(entry, trustedCert);
                // Aliases traced: the first certificate is stored as "root", then entry becomes
                // "level"+0+1 = "level01" for the second, "level11" for the third, and so on.
                entry = new StringBuffer().append("level").append(level).append(1).toString();
                level++;
            }
        } catch (Exception e) {
            // An expired or not-yet-valid certificate, or a non-X509 one, ends here, wrapped so
            // that callers see one exception type with the cause attached.
            CACertificateXcp xcp = new CACertificateXcp();
            xcp.initCause(e);
            throw xcp;
        }
        if (ldapHost != null) {
            // The class lock keeps the rebuild of the shared context factory and the reset of its
            // URL together; checkInitialContextFactory locks the same class object.
            synchronized (AuthenticatedSocketFactory.class) {
                checkInitialContextFactory(privateCert, privateCertPassword, caCert, ldapMode);
                _sslInitialContextFactory.removeAll();
                _sslInitialContextFactory.addProviderURL(new StringBuffer().append("ldap://").append(ldapHost).append(":").append(ldapPort).toString());
            }
            // The trusted entries of the store become the trust anchors; PKIXBuilderParameters
            // rejects a store that holds none.
            PKIXBuilderParameters parameters = new PKIXBuilderParameters(clientCert, new X509CertSelector());
            parameters.addCertStore(CertStore.getInstance("LDAP", new LDAPCertStoreParameters(ldapHost, ldapPort)));
            parameters.setRevocationEnabled(true);
            try {
                // CertPathTrustManagerParameters is looked up by name, and its first public
                // constructor is given the PKIX parameters.
                Class paramClass = Class.forName("javax.net.ssl.CertPathTrustManagerParameters");
                Constructor trustManagerParamsConstructor = paramClass.getConstructors()[0];
                trustManagerFactory.init((ManagerFactoryParameters) trustManagerParamsConstructor.newInstance(parameters));
            } catch (GeneralSecurityException e) {
                throw e;
            } catch (Exception e) {
                GeneralSecurityException gse = new GeneralSecurityException("Cannot initialize the certificate path trust manager.");
                gse.initCause(e);
                throw gse;
            }
        } else {
            trustManagerFactory.init(clientCert);
        }

        TrustManager[] result = trustManagerFactory.getTrustManagers();

        // validate the private certificate against the first X509 trust manager
        X509TrustManager trustManager = null;
        // Only the first X509TrustManager checks the client chain; if there is none, no check is
        // made and the managers are returned as they are.
        for (int i1 = 0; i1 < result.length; i1++) {
            if (result[i1] instanceof X509TrustManager) {
                trustManager = (X509TrustManager) result[i1];
                validatePrivateCert(privateCert, privateCertPassword, trustManager);
                break;
            }
        }


        return result;
    }

    /**
     * Reloads the PKCS#12 file and checks the chain of its first alias with the given trust
     * manager; a chain not rooted in a trusted CA throws, which aborts construction.
     */
    private static void validatePrivateCert(String privateCert, String privateCertPassword, X509TrustManager trustManager) throws IOException, GeneralSecurityException {
        FileInputStream stream = new FileInputStream(privateCert);
        KeyStore clientCert = KeyStore.getInstance("PKCS12");
        char[] password = null;
        if (privateCertPassword != null) {
            password = privateCertPassword.toCharArray();
        }
        try {
            clientCert.load(stream, password);
        } finally {
            stream.close();
        }
        Enumeration names = clientCert.aliases();

        // An empty key store has no alias, so nothing is checked.
        if (names.hasMoreElements()) {
            String name = (String) names.nextElement();
            Certificate[] c = clientCert.getCertificateChain(name);
            X509Certificate[] chain = new X509Certificate[c.length];
            for (int i = 0; i < c.length; i++) {
                chain[i] = (X509Certificate) c[i];
            }
            // The auth type is fixed to RSA, whatever the key algorithm in the store.
            trustManager.checkClientTrusted(chain, "RSA");
        }
    }

    /**
     * Each call replaces the shared factory with one built from the current files and mode. The
     * JNDI builder is installed only when no factory existed before, because the platform accepts
     * that builder once per JVM.
     */
    private static synchronized void checkInitialContextFactory(String privateCert, String privateCertPassword, String caCert, String mode) throws GeneralSecurityException, IOException {
        boolean install = (_sslInitialContextFactory == null);
        try {
            _sslInitialContextFactory = new SSLInitialContextFactory(privateCert, privateCertPassword, caCert, mode);
            if (install) {
                if (_debug) System.out.println("Installing the SSL InitialContextFactory.");
                NamingManager.setInitialContextFactoryBuilder(new MyInitialContextFactoryBuilder());
            }
        } catch (NamingException e) {
            GeneralSecurityException gse = new GeneralSecurityException("Cannot set the InitialContextFactoryBuilder implementation to support LDAP over SSL.");
            gse.initCause(e);
            throw gse;
        }

    }

    /**
     * Shared by all instances, written under the class lock and read by the installed builder on
     * every lookup.
     */
    private static SSLInitialContextFactory _sslInitialContextFactory = null;

    private static class MyInitialContextFactoryBuilder implements InitialContextFactoryBuilder {
        public InitialContextFactory createInitialContextFactory(Hashtable environment) {
            // Returns the factory that is current at lookup time, so a replacement made later
            // takes effect without reinstalling the builder; the environment is ignored.
            return _sslInitialContextFactory;
        }
    }

    private static boolean _debug = false;

    public static void main(String args[]) {
        try {
            new AuthenticatedSocketFactory("c:\\develop\\clientCert.p12", "abcd", "c:\\develop\\cacert.pem");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
