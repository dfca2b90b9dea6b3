package nlk.dtservice.data.message;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;

import javax.activation.DataSource;

/**
 * A read-only <code>DataSource</code> giving the Java serialization of an
 * object, so that the object can travel as a MIME body part.
 */
public class ObjectDataSource implements DataSource {
  private Serializable _object;
  private String _contentType;

  public ObjectDataSource(Serializable object, String contentType) {
    _object = object;
    _contentType = contentType;
  }

  public String getContentType() {
    return _contentType;
  }

  public InputStream getInputStream() throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    ObjectOutputStream out = new ObjectOutputStream(bytes);
    out.writeObject(_object);
    out.close();
    return new ByteArrayInputStream(bytes.toByteArray());
  }

  public String getName() {
    return _object.getClass().getName();
  }

  public OutputStream getOutputStream() throws IOException {
    throw new IOException("ObjectDataSource is read-only");
  }
}
