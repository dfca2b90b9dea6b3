package nlk.base;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

/**
 * Writes objects to a stream with Java serialization, as resources are stored and sent.
 */
public class SerializingObjectFreezer {

  public SerializingObjectFreezer(OutputStream out) {
    _out = out;
  }

  /** Writes the object and everything it refers to, as a stream of its own, and flushes. */
  public void saveObjectAsNew(Object obj) throws IOException {
    ObjectOutputStream oos = new ObjectOutputStream(_out);
    oos.writeObject(obj);
    oos.flush();
  }

  private final OutputStream _out;
}
