package nlk.synCollab.common;

import edu.uwf.io.CommHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import nlk.exception.SerByteArrayDeserializationXcp;

/**
 * The envelope of a collaboration message on the wire: the bytes of the serialized message, plus
 * the ids of its client and map as text, which a service can read without rebuilding the message.
 */
public class ExtSerByteArray implements Serializable
{
    private static final long serialVersionUID = -2268616112759991421L;

    public ExtSerByteArray(Serializable obj) throws IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(obj);
        out.close();
        _bytes = bytes.toByteArray();
    }

    public void setClientId(String clientId)
    {
        _clientId = clientId;
    }

    public void setMapId(String mapId)
    {
        _mapId = mapId;
    }

    public String getClientId()
    {
        return _clientId;
    }

    public String getMapId()
    {
        return _mapId;
    }

    /** The number of bytes of the serialized object. */
    public int getSize()
    {
        return _bytes.length;
    }

    /** Rebuilds the object, of the classes that messages are made of; a new one on each call. */
    public Object getDeserializedObject() throws SerByteArrayDeserializationXcp
    {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(_bytes)))
        {
            in.setObjectInputFilter(ObjectInputFilter.Config.createFilter(CommHelper.ALLOWED_CLASSES));
            return in.readObject();
        }
        catch (IOException | ClassNotFoundException e)
        {
            throw new SerByteArrayDeserializationXcp(e);
        }
    }

    private final byte[] _bytes;
    private String _clientId;
    private String _mapId;
}
