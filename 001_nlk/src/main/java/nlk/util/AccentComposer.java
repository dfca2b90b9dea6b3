package nlk.util;

import java.text.Normalizer;

/**
 * Composes accents: a letter followed by a combining accent becomes the one accented letter, so
 * names typed or stored either way compare equal.
 */
public class AccentComposer
{
    public static String composeAccents(String s)
    {
        return Normalizer.normalize(s, Normalizer.Form.NFC);
    }
}
