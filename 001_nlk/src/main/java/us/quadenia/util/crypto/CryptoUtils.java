/*
 * Encrypts and decrypts strings with AES under a key made from a seed string. generateSecretKey
 * turns the seed into the key, and the same key must be passed to encryptStringUsingSecretKey and
 * decryptStringUsingSecretKey; the text is handled as UTF-8 bytes both ways.
 */
package us.quadenia.util.crypto;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Symmetric encryption of strings with AES.
 */
public class CryptoUtils {

    private static final String ALGORITHM = "AES";

    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    /**
     * Derives a 128-bit AES key from the seed, the same key for the same seed on every run.
     */
    public static SecretKey generateSecretKey(String seed) {
        try {
            // The seed's UTF-8 bytes are hashed with SHA-256; a null seed fails here with a
            // NullPointerException.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(seed.getBytes(StandardCharsets.UTF_8));
            // Keeps only the first 16 of the 32 digest bytes, which gives the 128-bit key.
            return new SecretKeySpec(Arrays.copyOf(digest, 16), ALGORITHM);
        } catch (NoSuchAlgorithmException e) {
            // Every Java runtime has SHA-256.
            throw new IllegalStateException(e);
        }
    }

    public static byte[] encryptStringUsingSecretKey(SecretKey key, String text) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, key);
        // With PKCS5 padding the output is the input length rounded up to the next multiple of 16:
        // a 5-byte text gives 16 bytes, and a 16-byte text gives 32.
        return cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
    }

    public static String decryptStringUsingSecretKey(SecretKey key, byte[] encrypted) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, key);
        // Throws a GeneralSecurityException when encrypted is not a whole number of 16-byte blocks
        // or its padding does not check out, as usually happens with a different key.
        return new String(cipher.doFinal(encrypted), StandardCharsets.UTF_8);
    }
}
