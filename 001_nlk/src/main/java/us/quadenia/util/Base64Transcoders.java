package us.quadenia.util;

import java.util.Base64;

/**
 * Converts between byte arrays and their Base64 text form.
 */
public class Base64Transcoders {

    public static String convertByteArrayToB64String(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }

    /**
     * @throws IllegalArgumentException when the text is not Base64.
     */
    public static byte[] convertB64StringToByteArray(String b64) {
        return Base64.getDecoder().decode(b64);
    }
}
