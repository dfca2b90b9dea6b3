package nlk.util;

/**
 * Small helpers for text.
 */
public class TextUtils
{
    /**
     * The extension of a file name with its dot (".txt"), "" when it has none, null for null.
     */
    public static String getFileExtension(String filename)
    {
        if (null == filename)
            return null;
        int dot = filename.lastIndexOf('.');
        if (dot < 0 || filename.indexOf('/', dot) >= 0 || filename.indexOf('\\', dot) >= 0)
            return "";
        return filename.substring(dot);
    }

    /** The text in double quotes. */
    public static String quote(String s)
    {
        return "\"" + s + "\"";
    }
}
