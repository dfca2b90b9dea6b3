/*
 * Before the tests run, builds a small PKI in a temporary directory with openssl and keytool, then
 * checks the TLS code against it. One test runs a map server in pki mode that requires a client
 * certificate issued by the test CA. Another checks that an expired CA certificate is refused. The
 * rest read the CA's revocation list from an in-memory LDAP directory that itself asks for a
 * client certificate, both over LDAPS and by StartTLS. Helpers start a one-shot TLS server that
 * echoes the client's subject and build client PKI settings; openssl and keytool must be on the
 * path.
 */
package us.quadenia.net.ssl;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import javax.naming.Context;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;

import org.junit.BeforeClass;
import org.junit.Test;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import edu.uwf.net.HostConnectionInfo;
import nlk.base.ObjectId;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.exception.resio.ResioXcp;
import nlk.resio.CMapServerSettings;
import nlk.resio.PrivServer;
import nlk.resio.ResourceServiceComm;
import nlk.serverManager.CmapPingClient;
import nlk.serverManager.ServerEntry;
import nlk.serverManager.ServerListManager;
import nlk.serverManager.SourceInfo;
import nlk.util.CMapSettings;
import nlk.util.ServerList;

/**
 * A test CA made with openssl, a client and a server certificate it issued (with a CRL), and a
 * CA certificate made with keytool that has expired.
 */
public class PKITest
{
    /**
     * Shared by all tests and set once in makeCertificates; every command and every path()
     * resolves in it.
     */
    static File dir;
    static final String PASSWORD = "changeit";

    /**
     * Runs a command in dir with stderr merged into stdout. The output is read to its end before
     * waiting, so the process cannot stall on a full pipe. The test fails, showing the output, if
     * the command does not exit within 60 seconds or exits nonzero.
     */
    static void run(String... cmd) throws Exception
    {
        Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        assertTrue("timed out: " + String.join(" ", cmd), p.waitFor(60, TimeUnit.SECONDS));
        assertEquals(String.join(" ", cmd) + "\n" + out, 0, p.exitValue());
    }

    static String path(String name)
    {
        return new File(dir, name).getPath();
    }

    @BeforeClass
    public static void makeCertificates() throws Exception
    {
        dir = Files.createTempDirectory("pki").toFile();
        Files.writeString(new File(dir, "x.cnf").toPath(), String.join("\n",
            "[req]", "distinguished_name=dn", "prompt=no", "[dn]",
            "[ca_ext]", "basicConstraints=critical,CA:TRUE", "keyUsage=critical,keyCertSign,cRLSign",
            "[server_ext]", "subjectAltName=DNS:localhost,IP:127.0.0.1",
            "[ca]", "default_ca=CA", "[CA]", "database=index.txt", "default_md=sha256", "default_crl_days=2", ""));
        Files.writeString(new File(dir, "index.txt").toPath(), "");
        // A self-signed CA valid for two days, with an unencrypted key.
        run("openssl", "req", "-x509", "-config", "x.cnf", "-extensions", "ca_ext", "-newkey", "rsa:2048", "-nodes",
            "-keyout", "ca.key", "-out", "ca.pem", "-days", "2", "-subj", "/O=Test/CN=Test CA");
        for (String name : new String[] { "client", "server" }) {
            run("openssl", "req", "-config", "x.cnf", "-newkey", "rsa:2048", "-nodes", "-keyout", name + ".key",
                "-out", name + ".csr", "-subj", "/O=Test/CN=" + name);
            // Client and server certificates both get server_ext, so each carries the localhost
            // names; -CAcreateserial writes the serial file on first use.
            run("openssl", "x509", "-req", "-in", name + ".csr", "-CA", "ca.pem", "-CAkey", "ca.key", "-CAcreateserial",
                "-days", "2", "-out", name + ".pem", "-extfile", "x.cnf", "-extensions", "server_ext");
            // Each PKCS12 bundle holds the key, its certificate and the CA certificate, under the
            // shared password.
            run("openssl", "pkcs12", "-export", "-in", name + ".pem", "-inkey", name + ".key", "-certfile", "ca.pem",
                "-name", name, "-out", name + ".p12", "-passout", "pass:" + PASSWORD);
        }
        // The index is empty, so the CRL revokes no certificate; its DER form is what the
        // directory stores below.
        run("openssl", "ca", "-config", "x.cnf", "-gencrl", "-keyfile", "ca.key", "-cert", "ca.pem", "-out", "crl.pem");
        run("openssl", "crl", "-in", "crl.pem", "-outform", "DER", "-out", "crl.der");
        // Starts 10 days back and is valid for 1 day, so it expired 9 days before the run; bc:c
        // marks it as a CA.
        run("keytool", "-genkeypair", "-keystore", "old.p12", "-storepass", PASSWORD, "-alias", "old", "-keyalg", "RSA",
            "-dname", "CN=Old CA,O=Test", "-startdate", "-10d", "-validity", "1", "-ext", "bc:c");
        run("keytool", "-exportcert", "-rfc", "-keystore", "old.p12", "-storepass", PASSWORD, "-alias", "old", "-file", "expired.pem");
    }

    /** The server's SSL context: its own key, trusting the test CA. */
    static SSLContext serverContext() throws Exception
    {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(path("server.p12"))) {
            ks.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD.toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        // Trust comes from AuthenticatedSocketFactory.getTrustManagers with the key store and
        // ca.pem, the other arguments null or 0. The null random lets the provider use its
        // default.
        ctx.init(kmf.getKeyManagers(),
                 AuthenticatedSocketFactory.getTrustManagers(path("server.p12"), PASSWORD, path("ca.pem"), null, null, 0, null),
                 null);
        return ctx;
    }

    /** Accepts one client that must present a certificate, and answers with its subject. */
    static int serveOnce() throws Exception
    {
        // Port 0 picks a free port, the backlog is 1, and only the loopback address is bound.
        SSLServerSocket ss = (SSLServerSocket) serverContext().getServerSocketFactory().createServerSocket(0, 1, InetAddress.getLoopbackAddress());
        // A client without a certificate the server trusts fails the handshake.
        ss.setNeedClientAuth(true);
        // The accept times out after 20 seconds, so a client that never comes does not hold the
        // thread.
        ss.setSoTimeout(20000);
        Thread t = new Thread(() -> {
            // Both the server socket and the accepted socket are closed after the one client.
            try (ss; SSLSocket s = (SSLSocket) ss.accept()) {
                s.setSoTimeout(20000);
                // getSession completes the handshake, so the subject sent back is the one the
                // client certificate proved; the writer flushes on println.
                new PrintWriter(s.getOutputStream(), true).println(s.getSession().getPeerPrincipal().getName());
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        // A daemon thread does not keep the JVM alive if no client connects.
        t.setDaemon(true);
        t.start();
        return ss.getLocalPort();
    }

    static String talk(AuthenticatedSocketFactory f, int port) throws Exception
    {
        // Connects to localhost, a name the server certificate carries; the read waits up to 20
        // seconds for the single line.
        try (Socket s = f.createSocket("localhost", port)) {
            s.setSoTimeout(20000);
            return new BufferedReader(new InputStreamReader(s.getInputStream())).readLine();
        }
    }

    static PKIParams params(String p12, String ca)
    {
        // Client PKI settings for a key store and a CA file in dir, with LDAP in SSL mode.
        PKIParams params = new PKIParams();
        params._privateCert = path(p12);
        params._privateCertPassword = PASSWORD;
        params._caCert = path(ca);
        params._ldapMode = PKIParams.LDAP_SSL_MODE;
        return params;
    }

    /**
     * A map server in pki mode with the server's key store, reached by the client's pings and
     * requests with the client certificate of its PKI settings (saved with the password
     * encrypted); a self-signed client certificate, which the client itself trusts, is refused by
     * the server.
     */
    @Test
    public void aPlaceInPkiModeServesOnlyClientsWithACertificateOfItsCa() throws Exception
    {
        // Placed under target so the server settings path can be given relative to the working
        // directory.
        File place = Files.createTempDirectory(new File("target").toPath(), "pki").toFile();
        CMapServerSettings settings = new CMapServerSettings("target/" + place.getName() + "/serverconfig.txt");
        settings.putTransient("server.rootfolder", new File(place, "cmaps").getPath());
        // Port 0 lets the server pick a free port, read back later through getServiceHost(). Pki
        // mode is set with the server's key store and the CA it trusts.
        for (String[] kv : new String[][] { { "server.port", "0" }, { "server.bind.address", "127.0.0.1" },
                { "server.ip.address", "127.0.0.1" }, { "server.connection.mode", "pki" }, { "pki.enable", "true" },
                { "pki.keystore", path("server.p12") }, { "pki.keystore.password", PASSWORD }, { "pki.ca.certificate", path("ca.pem") } })
            settings.put(kv[0], kv[1]);
        PrivServer server = new PrivServer(settings, place.getPath(), true);
        server.startServices();
        try {
            CMapSettings client = new CMapSettings(place.getPath());
            // Saves the client's PKI settings to clientconfig.txt in place.
            PKIParams.putPKIParams(params("client.p12", "ca.pem"), client);
            String saved = Files.readString(new File(place, "clientconfig.txt").toPath());
            // The stored password carries an encrypted_ prefix, and the plain password does not
            // end any line.
            assertTrue(saved, saved.contains("pki.keystore.password=encrypted_"));
            assertFalse(saved, saved.contains(PASSWORD + "\n"));
            ServerListManager slm = new ServerListManager(client);
            HostConnectionInfo hci = new HostConnectionInfo("127.0.0.1", server.getServiceHost().getPort(), 8001, "pki");
            // The ping answers with a vector whose first element describes the server, which
            // reports pki as its connection mode.
            ServerInfo si = (ServerInfo) ((Vector) CmapPingClient.sendPing("cmapV3", hci, 20000)).get(0);
            assertEquals("pki", si.get("serverConnectionMode"));
            // Registering the server in the global server list lets ResourceServiceComm find it by
            // id.
            slm.addServerEntry(new ServerEntry(si, new SourceInfo()));
            ServerList.getServerList().setServerListManager(slm);
            ObjectId serverId = new ObjectId(si.getServerId());
            // A folder listing works over the certificate-checked connection.
            assertNotNull(ResourceServiceComm.getFolderTOC(serverId, ResourceServiceComm.getRootFolderId(serverId)));

            // A certificate that the test CA did not issue.
            run("keytool", "-genkeypair", "-keystore", "self.p12", "-storepass", PASSWORD, "-alias", "self", "-keyalg", "RSA",
                "-dname", "CN=self,O=Test", "-validity", "2");
            run("keytool", "-exportcert", "-rfc", "-keystore", "self.p12", "-storepass", PASSWORD, "-alias", "self", "-file", "self.pem");
            // both.pem makes the client trust its own self-signed certificate as well as the CA,
            // so only the server side can refuse the connection.
            Files.writeString(new File(dir, "both.pem").toPath(), Files.readString(new File(dir, "ca.pem").toPath())
                              + Files.readString(new File(dir, "self.pem").toPath()));
            PKIParams.putPKIParams(params("self.p12", "both.pem"), client);
            // With the handshake refused, the ping returns null.
            assertNull(CmapPingClient.sendPing("cmapV3", hci, 20000));
            try {
                ResourceServiceComm.getFolderTOC(serverId, ResourceServiceComm.getRootFolderId(serverId));
                fail("served a client without a certificate of the CA");
            } catch (ResioXcp e) {
                // The refused connection comes back as COMM_FAILURE and not as another ResioXcp
                // code.
                assertEquals(ResioXcp.COMM_FAILURE, e.getCode());
            }
        } finally {
            // Stopped even when an assertion fails, so the server's services do not outlive the
            // test.
            server.stopServices();
        }
    }

    @Test(expected = CACertificateXcp.class)
    public void anExpiredCaCertificateIsRefused() throws Exception
    {
        // The constructor itself rejects the CA certificate that expired 9 days before the run.
        new AuthenticatedSocketFactory(path("client.p12"), PASSWORD, path("expired.pem"));
    }

    /** A directory over LDAPS that wants client certificates and holds the CA's revocation list. */
    static InMemoryDirectoryServer crlDirectory(boolean ldaps) throws Exception
    {
        // Same context as the one-shot server, so the directory presents the server certificate
        // and trusts clients of the test CA.
        SSLContext ctx = serverContext();
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("o=Test");
        // The two true flags ask for and require a client certificate. The LDAPS listener uses TLS
        // from the start, while the plain listener uses the context only for StartTLS.
        config.setListenerConfigs(ldaps
            ? InMemoryListenerConfig.createLDAPSConfig("ldaps", InetAddress.getLoopbackAddress(), 0,
                  ctx.getServerSocketFactory(), ctx.getSocketFactory(), true, true)
            : InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getLoopbackAddress(), 0,
                  ctx.getSocketFactory(), true, true));
        // With no schema, the entries below are stored without schema checks.
        config.setSchema(null);
        InMemoryDirectoryServer ds = new InMemoryDirectoryServer(config);
        ds.add("dn: o=Test", "objectClass: organization", "o: Test");
        // The CA entry, named after the CA's subject, holds the DER CRL made in makeCertificates.
        ds.add(new com.unboundid.ldap.sdk.Entry("cn=Test CA,o=Test",
            new com.unboundid.ldap.sdk.Attribute("objectClass", "top", "applicationProcess", "certificationAuthority"),
            new com.unboundid.ldap.sdk.Attribute("cn", "Test CA"),
            new com.unboundid.ldap.sdk.Attribute("certificateRevocationList;binary", Files.readAllBytes(new File(dir, "crl.der").toPath()))));
        ds.startListening();
        return ds;
    }

    @Test
    public void revocationListsAreReadFromTheDirectoryOverLdaps() throws Exception
    {
        InMemoryDirectoryServer ds = crlDirectory(true);
        try {
            // The factory is also given the directory's host and port, reached in SSL mode, for
            // revocation lists.
            AuthenticatedSocketFactory f = new AuthenticatedSocketFactory(path("client.p12"), PASSWORD, path("ca.pem"),
                                                                          "localhost", ds.getListenPort(), PKIParams.LDAP_SSL_MODE);
            // The server reports the client's subject, so the connection was made with the
            // CA-issued client certificate while the directory was in use.
            assertEquals("CN=client,O=Test", talk(f, serveOnce()));
        } finally {
            // true also closes any client connections still open.
            ds.shutDown(true);
        }
    }

    @Test
    public void startTlsPresentsTheClientCertificate() throws Exception
    {
        InMemoryDirectoryServer ds = crlDirectory(false);
        try {
            Hashtable env = new Hashtable();
            // The JDK's LDAP provider, with a plain ldap URL to the directory's port.
            env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
            env.put(Context.PROVIDER_URL, "ldap://127.0.0.1:" + ds.getListenPort());
            // In TLS mode the context is expected to secure the plain connection with StartTLS,
            // where the listener requires a client certificate.
            DirContext ctx = (DirContext) new SSLInitialContextFactory(path("client.p12"), PASSWORD, path("ca.pem"),
                                                                      PKIParams.LDAP_TLS_MODE).getInitialContext(env);
            assertNotNull(ctx.getAttributes("cn=Test CA,o=Test").get("cn"));
            ctx.close();
        } finally {
            ds.shutDown(true);
        }
    }
}
