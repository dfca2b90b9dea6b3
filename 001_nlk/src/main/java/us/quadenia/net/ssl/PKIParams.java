package us.quadenia.net.ssl;

import edu.uwf.utils.AppSettings;

import java.io.Serializable;

import javax.crypto.SecretKey;

import us.quadenia.util.Base64Transcoders;
import us.quadenia.util.crypto.CryptoUtils;

/**
 * Parameters associated with Public Key Infrastructure (PKI). PKI includes the
 * ability to use a PKCS#12 key store and an X.509 CA certificate. It
 * also ties into an LDAP directory used as a certificate store.
 * The parameters below dictate what data should be associated with the PKI.
 * These fields are saved to a user's application settings. The password
 * is saved encrypted with a fixed application key and Base64 encoded.
 */
public class PKIParams implements Serializable {

    public static final String PKI_ENABLE_KEY = "pki.enable";

    public static final String PKI_KEYSTORE_KEY = "pki.keystore";

    public static final String PKI_KEYSTORE_PASSWORD_KEY = "pki.keystore.password";

    public static final String PKI_CA_CERT_KEY = "pki.ca.certificate";

    public static final String PKI_LDAP_HOST_KEY = "pki.ldap.host";

    public static final String PKI_LDAP_PORT_KEY = "pki.ldap.port";

    public static final String PKI_LDAP_MODE_KEY = "pki.ldap.mode";

    public static final String ENCRYPTED_PREFIX = "encrypted_";

    public static final String LDAP_TLS_MODE = "tls";
    public static final String LDAP_SSL_MODE = "ssl";

    public String _privateCert;

    public String _privateCertPassword;

    public String _caCert;

    public String _ldapHost;

    public int _ldapPort;

    public String _ldapMode;

    public PKIParams() {
    }



    /**
     * Gets the PKI parameters from the application settings (if available).
     * If PKI is not enabled, then null is returned.
     *
     * @return us.quadenia.net.ssl.PKIParams The PKIParams read from the settings, or null.
     */
    public static PKIParams getPKIParams(AppSettings aSettings) {
        // A missing value, or anything other than "true" ignoring case, means PKI is disabled and
        // null is returned.
        if (Boolean.valueOf((String) aSettings.get(PKI_ENABLE_KEY)).booleanValue()) {
            PKIParams params = new PKIParams();
            params._privateCert = (String) aSettings.get(PKI_KEYSTORE_KEY);
            // The stored password may be plain or prefixed-encrypted, and decryptPassword accepts
            // both.
            params._privateCertPassword = decryptPassword((String) aSettings.get(PKI_KEYSTORE_PASSWORD_KEY));
            params._caCert = (String) aSettings.get(PKI_CA_CERT_KEY);
            params._ldapHost = (String) aSettings.get(PKI_LDAP_HOST_KEY);
            // An empty host becomes null, so the socket factory skips LDAP.
            if (params._ldapHost != null && params._ldapHost.length() == 0) params._ldapHost = null;
            try {
                String port = (String) aSettings.get(PKI_LDAP_PORT_KEY);
                // The default is 389. An unparsable port is printed and leaves _ldapPort at 0.
                if (port == null) port = "389";
                params._ldapPort = Integer.valueOf(port).intValue();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            params._ldapMode = (String) aSettings.get(PKI_LDAP_MODE_KEY);
            return params;
        } else {
            return null;
        }
    }



    /**
     * Saves the PKI parameters to the application settings.
     */
    public static void putPKIParams(PKIParams params, AppSettings aSettings) {
        if (params == null) {
            // Null params disables PKI and removes every PKI key.
            aSettings.put(PKI_ENABLE_KEY, "false");
            aSettings.remove(PKI_KEYSTORE_KEY);
            aSettings.remove(PKI_KEYSTORE_PASSWORD_KEY);
            aSettings.remove(PKI_CA_CERT_KEY);
            aSettings.remove(PKI_LDAP_HOST_KEY);
            aSettings.remove(PKI_LDAP_PORT_KEY);
            aSettings.remove(PKI_LDAP_MODE_KEY);
        } else {
            aSettings.put(PKI_ENABLE_KEY, "true");
            aSettings.put(PKI_KEYSTORE_KEY, params._privateCert);
            // Written with ENCRYPTED_PREFIX. If encryption fails, null is stored.
            aSettings.put(PKI_KEYSTORE_PASSWORD_KEY, encryptPassword(params._privateCertPassword));
            aSettings.put(PKI_CA_CERT_KEY, params._caCert);
            if (params._ldapHost == null) aSettings.remove(PKI_LDAP_HOST_KEY);
            else aSettings.put(PKI_LDAP_HOST_KEY, params._ldapHost);
            // The port is always written, even with no host.
            aSettings.put(PKI_LDAP_PORT_KEY, String.valueOf(params._ldapPort));
            aSettings.put(PKI_LDAP_MODE_KEY, params._ldapMode);
        }
    }

    /**
     * The same key is derived on every run, so values saved in one run decrypt in the next.
     */
    private static final SecretKey _secretKey = CryptoUtils.generateSecretKey("us.quadenia");

    public static String encryptPassword(String password) {
        try {
            byte[] encrypted = CryptoUtils.encryptStringUsingSecretKey(_secretKey, password);
            return new StringBuffer().append(ENCRYPTED_PREFIX).append(Base64Transcoders.convertByteArrayToB64String(encrypted)).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String decryptPassword(String password) {
        if (password == null) return null;
        // Values without the prefix are returned unchanged. If decoding or decryption fails, the
        // value with the prefix removed is returned.
        if (password.startsWith(ENCRYPTED_PREFIX)) {
            password = password.substring(ENCRYPTED_PREFIX.length());
            try {
                byte[] encrypted = Base64Transcoders.convertB64StringToByteArray(password);
                return CryptoUtils.decryptStringUsingSecretKey(_secretKey, encrypted);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // assume it is not encrypted
        return password;
    }
}
