package nlk.util;

import nlk.base.MIMEType;

/**
 * Maps MIME types to file names.
 */
public class Mapper
{
    /** The usual extension of files of this type, with its dot; "" when there is none. */
    public static String getFileExtension(MIMEType type)
    {
        return MIMETypeFileInfoMapper.getFileExtension(type);
    }
}
