package nlk.util;

import java.io.File;
import java.util.Vector;

import nlk.base.MIMEType;

/**
 * Knows the file extensions of the MIME types the program deals with.
 */
public class MIMETypeFileInfoMapper
{
    /** The type of folders. */
    private static final MIMEType FOLDER_MIMETYPE = new MIMEType("x-nlk-project", "x-nlk-folder");

    /** The type of files whose type is not known. */
    private static final MIMEType UNKNOWN_MIMETYPE = new MIMEType("x-unknown", "x-unknown");

    /** Each row: a type, then its extensions, the usual one first. */
    private static final String[][] TYPES = {
        {"x-cmap/x-storable", ".cmap"},
        {"x-nlk-alias/x-storable", ".alias"},
        {"x-nlk-dt/x-discussion-thread", ".dt"},
        {"text/x-url", ".url"},
        {"text/plain", ".txt", ".text"},
        {"text/html", ".html", ".htm"},
        {"text/xml", ".xml", ".cxl"},
        {"text/csv", ".csv"},
        {"image/gif", ".gif"},
        {"image/jpeg", ".jpg", ".jpeg", ".jpe"},
        {"image/png", ".png"},
        {"image/bmp", ".bmp"},
        {"image/tiff", ".tif", ".tiff"},
        {"audio/x-wav", ".wav"},
        {"audio/basic", ".au"},
        {"audio/mpeg", ".mp3"},
        {"video/mpeg", ".mpg", ".mpeg"},
        {"video/quicktime", ".mov", ".qt"},
        {"video/x-msvideo", ".avi"},
        {"application/pdf", ".pdf"},
        {"application/msword", ".doc"},
        {"application/vnd.ms-excel", ".xls"},
        {"application/vnd.ms-powerpoint", ".ppt"},
        {"application/zip", ".zip"},
    };

    private static String[] row(MIMEType type)
    {
        for (int i = 0; i < TYPES.length; i++)
            if (TYPES[i][0].equalsIgnoreCase(type.toString()))
                return TYPES[i];
        return null;
    }

    /** The extensions of files of this type, each with its dot; null for a type not known. */
    public static Vector getFileExtensions(MIMEType type)
    {
        String[] row = row(type);
        if (null == row)
            return null;
        Vector exts = new Vector(row.length - 1);
        for (int i = 1; i < row.length; i++)
            exts.addElement(row[i]);
        return exts;
    }

    /** The usual extension of files of this type, with its dot; "" when there is none. */
    public static String getFileExtension(MIMEType type)
    {
        String[] row = row(type);
        return (null == row) ? "" : row[1];
    }

    /** The type of a file, by its extension; folders have FOLDER_MIMETYPE. */
    public static MIMEType getMIMEType(File file)
    {
        if (file.isDirectory())
            return FOLDER_MIMETYPE;
        String ext = TextUtils.getFileExtension(file.getName());
        for (int i = 0; i < TYPES.length; i++)
            for (int j = 1; j < TYPES[i].length; j++)
                if (TYPES[i][j].equalsIgnoreCase(ext)) {
                    int slash = TYPES[i][0].indexOf('/');
                    return new MIMEType(TYPES[i][0].substring(0, slash), TYPES[i][0].substring(slash + 1));
                }
        return UNKNOWN_MIMETYPE;
    }

    /** The name of a resource made from a file: the file name less an extension of its type. */
    public static String getResourceName(String filename, MIMEType type)
    {
        String ext = TextUtils.getFileExtension(filename);
        Vector exts = getFileExtensions(type);
        if (ext.length() > 0 && null != exts) {
            for (int i = 0; i < exts.size(); i++)
                if (ext.equalsIgnoreCase((String) exts.elementAt(i)))
                    return filename.substring(0, filename.length() - ext.length());
        }
        return filename;
    }
}
