package nlk.base;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Base64;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

/**
 * An image (a node's background, for example) kept with the bytes of its file, so that it can be
 * stored and sent as those bytes. Its text form is the bytes in Base64.
 */
public class ExtIcon extends ImageIcon
{
    private static final long serialVersionUID = 4385051729311917646L;

    private transient byte[] _bytes;

    public ExtIcon(byte[] bytes)
    {
        super(bytes);
        _bytes = bytes;
    }

    public ExtIcon(String base64)
    {
        this(Base64.getDecoder().decode(base64));
    }

    public byte[] getBytes()
    {
        return _bytes;
    }

    /** True when Java could read the image from its bytes. */
    public boolean isImageSupportedByJava()
    {
        return getIconWidth() > 0 && getIconHeight() > 0;
    }

    public boolean equals(Object o)
    {
        return (o instanceof ExtIcon) && java.util.Arrays.equals(_bytes, ((ExtIcon) o)._bytes);
    }

    public int hashCode()
    {
        return java.util.Arrays.hashCode(_bytes);
    }

    public String toString()
    {
        return Base64.getEncoder().encodeToString(_bytes);
    }

    private void writeObject(ObjectOutputStream out) throws IOException
    {
        out.writeObject(_bytes);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        _bytes = (byte[]) in.readObject();
        setImage(java.awt.Toolkit.getDefaultToolkit().createImage(_bytes));
    }
}
